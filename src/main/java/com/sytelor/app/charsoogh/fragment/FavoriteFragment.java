/*
 * Shows the user's favorite posts in a vertical list, fetched again each time the fragment
 * resumes. onCreateView fixes the locale and looks up the views, onActivityCreated creates the
 * Session, and onResume then calls getDataFromWeb, which reads that Session. The fetch sends the
 * saved favorite ids and the city to the site URL and builds a new list adapter from the returned
 * JSON array. The screen switches between a loading panel, an error panel with a retry button, an
 * empty-items view and the list. Both failure paths pass showError a Runnable that runs the same
 * fetch again.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.MainRecyclerAdapter;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoriteFragment extends Fragment {
    static int myNowY;
    View ll_no_item;
    LinearLayout error_ll, loading_ll;
    Session session;
    CardView retry;
    RecyclerView recycler_main;
    ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        {
            // Sets the shared resources' locale and layout direction to English or "fa" from the
            // default_lang string before inflating, so the layout picks up the matching strings
            // and direction.
            if (getResources().getString(R.string.default_lang).equalsIgnoreCase("en")) {
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(Locale.ENGLISH);
                config.setLocale(Locale.ENGLISH);
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            } else {
                Configuration config = getResources().getConfiguration();
                config.setLayoutDirection(new Locale("fa"));
                config.setLocale(new Locale("fa"));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }
        }

        // The view is not attached here (false); the fragment manager adds the returned view to
        // the container.
        View view = inflater.inflate(R.layout.fav_fragment, container, false);
        recycler_main = view.findViewById(R.id.recycler_main);
        error_ll = view.findViewById(R.id.error_ll);
        loading_ll = view.findViewById(R.id.loading_ll);
        retry = view.findViewById(R.id.retry);
        progressBar = view.findViewById(R.id.progressBar);
        ll_no_item = view.findViewById(R.id.ll_no_item);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session is created here, before onResume can run getDataFromWeb, showLoading or
        // showError, all of which read it.
        session = new Session(getActivity());
        recycler_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void getDataFromWeb() {
        // Any exception thrown while checking favorites or queuing the request is dropped, and the
        // panels stay as they were.
        try {
            // Only a non-empty favorites value reaches the network; an empty one shows the
            // empty-items view at once, with no loading panel.
            if (session.getFavorite().length() > 0) {
                showLoading();
                StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both panels are hidden before the result is shown, so a stale error or
                        // spinner never stays over the list.
                        dismissAll();
                        try {
                            JSONArray array = new JSONArray(response);
                            // An empty reply is treated as no favorites, for example when none of
                            // the saved ids match posts for the current city.
                            if (array.length() == 0) {
                                ll_no_item.setVisibility(View.VISIBLE);
                                recycler_main.setVisibility(View.GONE);
                            } else {
                                ll_no_item.setVisibility(View.GONE);
                                recycler_main.setVisibility(View.VISIBLE);
                                // Each response builds a new adapter, so the whole list is
                                // replaced rather than appended to.
                                recycler_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                recycler_main.setAdapter(new MainRecyclerAdapter(getActivity(), array));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An answer that is no list is a failed fetch: the retry asks again.
                            showError(new Runnable() {
                                @Override
                                public void run() {
                                    getDataFromWeb();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissAll();
                        showError(new Runnable() {
                            @Override
                            public void run() {
                                getDataFromWeb();
                            }
                        });
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "getFavorite");
                        params.put("city", session.getCity());
                        // If reading the favorites fails, the request still goes out without an
                        // "ids" entry.
                        try {
                            params.put("ids", session.getFavorite().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return params;
                    }
                };

                // Caching is off, so every resume gets a fresh server reply rather than an earlier
                // stored one.
                request.setShouldCache(false);
                General.getInstance().addToRequestQueue(request);
            } else {
                ll_no_item.setVisibility(View.VISIBLE);
                recycler_main.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The '#' prefix means the session stores the primary color as hex digits only. If parsing
     * fails, the exception is caught after the visibility change, so the spinner shows untinted.
     */
    public void showLoading() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.VISIBLE);

            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + session.getPrimaryColor())));
        } catch (Exception ignored) {

        }
    }

    public void dismissAll() {
        try {
            error_ll.setVisibility(View.GONE);
            loading_ll.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each call sets a new click listener that replaces the previous one, so a tap runs only the
     * latest Runnable.
     */
    public void showError(final Runnable runnable) {
        try {
            error_ll.setVisibility(View.VISIBLE);
            loading_ll.setVisibility(View.GONE);

            retry.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            });
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so the list reflects whatever favorites the session holds at
        // that moment.
        getDataFromWeb();
    }

}
