/*
 * Builds the home feed: a list with a slider header, a horizontal top-navigation row, endless
 * paging, pull-to-refresh and an optional fixed search bar. Page 1 comes from the feed cached in
 * the session, with no network call. Later pages and refreshes post "getHomePosts" with the page
 * number and city to the site URL. defPage, isLoadingInProgress and loadEnded are shared with the
 * Paginate callbacks: they decide when the next page is requested, and a reply with fewer than 10
 * items stops paging. getDataFromWeb(1) calls makePaginate, which creates the paginate field that
 * getDataFromWebRefresh uses, so that setup must run before a refresh.
 */
package com.sytelor.app.charsoogh.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.baoyz.widget.PullRefreshLayout;
import com.paginate.Paginate;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SearchActivity;
import com.sytelor.app.charsoogh.adapters.RecyclerItemsWithSlider;
import com.sytelor.app.charsoogh.adapters.TopNavAdapter;
import com.sytelor.app.charsoogh.data.SliderData;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.RecyclerTouch;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static int myNowY;
    public RecyclerItemsWithSlider adapter;
    Session session;
    RecyclerView top_home_recycler;
    boolean loadingInProgress = false;
    RecyclerTouch recyclerView;
    LinearLayout parent_layout, ll_fix_search;
    private View no_item;
    /**
     * Holds the last page requested. It starts at 1, which is served from the session cache.
     */
    private int defPage = 1;
    /**
     * Reported to Paginate through isLoading() so that no new load is triggered while a request is
     * in flight.
     */
    private boolean isLoadingInProgress = false;
    /**
     * Reported through hasLoadedAllItems(). It is set once a page comes back shorter than 10
     * items.
     */
    private boolean loadEnded = false;

    PullRefreshLayout swipeRefreshLayout;
    private Paginate paginate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        session = new Session(getActivity());


        {
            // Sets the shared resources' locale and layout direction to English or "fa" from
            // default_lang before inflating, so the inflated layout follows that choice.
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

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        recyclerView = view.findViewById(R.id.recycler_main);
        ll_fix_search = view.findViewById(R.id.ll_fix_search);
        top_home_recycler = view.findViewById(R.id.top_home_recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        no_item = view.findViewById(R.id.ll_no_item);

        parent_layout = view.findViewById(R.id.parent_layout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        session = new Session(getActivity());
        try {
            // Reads the cached index response; its feed array fills page 1 without a network call.
            // A missing or unparsable index gives an empty feed, so the list and paging still exist
            // for a refresh.
            JSONArray items = session.getFeed();

            // Keeps only slider entries whose image is neither empty nor "false",
            // case-insensitively. If parsing fails partway, the entries read before the failure
            // are kept.
            List<SliderData> slider = new ArrayList<>();
            try {
                JSONArray array_slider = new JSONArray(session.getSlider());
                for (int i = 0; i < array_slider.length(); i++) {
                    JSONObject object_slider = array_slider.getJSONObject(i);
                    String image = object_slider.get("image").toString();
                    if (!image.equalsIgnoreCase("") && !image.equalsIgnoreCase("false")) {
                        slider.add(new SliderData(object_slider.get("image").toString(),
                                object_slider.get("link").toString()));
                    }
                }
            } catch (Exception ignored) {

            }

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // The adapter starts with an empty item array plus the slider, and reload then fills
            // in the cached items. If an exception is thrown earlier in this block, adapter stays
            // null.
            adapter = new RecyclerItemsWithSlider(getActivity(), new JSONArray(), slider);
            recyclerView.setAdapter(adapter);
            // An empty cached feed hides the list and shows the empty-items view; a later refresh
            // that returns posts reverses this.
            if (items.length() > 0) {
                adapter.reload(items);
            } else {
                recyclerView.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pull-to-refresh resets paging to page 1 and asks the server for it, unlike the initial
        // page 1, which is read from the cache.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                defPage = 1;
                getDataFromWebRefresh(defPage);
            }
        });

        // With page 1 this only builds the top navigation and binds paging to the cached feed; no
        // request is made.
        getDataFromWeb(defPage);

        // The fixed search bar is shown only when the session setting equals "on",
        // case-insensitively; any other value hides it.
        if (session.getFixedSearch().equalsIgnoreCase("on")) {
            ll_fix_search.setVisibility(View.VISIBLE);

            // Lets the parent layout take focus before its children, so the search field is not
            // the first view to receive focus.
            parent_layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            EditText search_edt = ll_fix_search.findViewById(R.id.search_edt);
            CardView gotoSearch = ll_fix_search.findViewById(R.id.goForSearch);

            gotoSearch.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));

            ll_fix_search.findViewById(R.id.goForSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                    // Passes the typed term along with the string "true" as the "force" extra to
                    // the search screen.
                    searchIntent.putExtra("term", search_edt.getText().toString());
                    searchIntent.putExtra("force", "true");
                    startActivity(searchIntent);
                }
            });

            // The cast fails when the host is not MainActivity. The exception is caught and the
            // host's search button is left as it is.
            try {
                ((MainActivity) getContext()).hideSearchButton();
            } catch (Exception ignored) {

            }

            search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                    // The keyboard's search action goes through the same click handler, so both
                    // start an identical search intent.
                    if (action == EditorInfo.IME_ACTION_SEARCH) {
                        ll_fix_search.findViewById(R.id.goForSearch).callOnClick();
                        return true;
                    }
                    return false;
                }
            });

        } else {
            ll_fix_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the loading flag, re-enables paging and shows the refresh spinner before the request.
     * It reads paginate, so makePaginate must already have run.
     */
    void getDataFromWebRefresh(int page) {
        isLoadingInProgress = true;
        paginate.setHasMoreDataToLoad(true);
        loadEnded = false;

        swipeRefreshLayout.setRefreshing(true);

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoadingInProgress = false;
                swipeRefreshLayout.setRefreshing(false);
                JSONArray array;
                try {
                    // An unreadable reply becomes an empty array. That empties the adapter and, by
                    // the rule below, ends paging.
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    array = new JSONArray();
                    e.printStackTrace();
                }

                try {
                    // After a successful refresh, asks MainActivity to reload its stories; any
                    // other host skips this.
                    if (getActivity() instanceof MainActivity){
                        ((MainActivity) getActivity()).reloadStory(true);
                    }
                } catch (Exception ignored) {

                }

                try {
                    if (adapter != null) {
                        adapter.reload(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fewer than 10 items means this was the last page. For example, 7 items stop
                // further loads, while exactly 10 allow one more request, which ends paging if it
                // returns fewer.
                if (array.length() < 10) {
                    paginate.setHasMoreDataToLoad(false);
                    loadEnded = true;
                }

                // An empty feed had hidden the list and unbound paging; posts bring both back.
                if (array.length() > 0 && recyclerView.getVisibility() == View.GONE) {
                    no_item.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    makePaginate(array);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner stops, and the adapter keeps its previous items.
                Log.e("aaaa", error.toString());
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getHomePosts");
                params.put("page", "" + page);
                params.put("city", session.getCity());
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Page 1 never hits the network here; later pages are fetched and appended.
     */
    public void getDataFromWeb(int page) {
        if (page == 1) {
            setupTopHome();

            try {
                // Binds paging to the list. The cached feed only decides whether paging is unbound
                // when that feed is empty.
                makePaginate(session.getFeed());
            } catch (Exception ignored) {
            }
        } else {
            isLoadingInProgress = true;
            StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    isLoadingInProgress = false;
                    JSONArray array;
                    try {
                        array = new JSONArray(response);
                    } catch (JSONException e) {
                        array = new JSONArray();
                        e.printStackTrace();
                    }

                    try {
                        // Appends the new page after the existing items. An unreadable reply
                        // appends nothing and, being under 10 items, ends paging.
                        adapter.add(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Uses the same end-of-feed rule as the refresh: a page with fewer than 10
                    // items is the last one.
                    if (array.length() < 10) {
                        paginate.setHasMoreDataToLoad(false);
                        loadEnded = true;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aaaa", error.toString());
                    // Steps back to the failed page, so the next trigger asks for it again.
                    defPage--;
                    isLoadingInProgress = false;
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "getHomePosts");
                    params.put("page", "" + page);
                    params.put("city", session.getCity());
                    return params;
                }
            };
            request.setShouldCache(false);
            General.getInstance().addToRequestQueue(request);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds [label, action] pairs for the horizontal menu. Actions containing the full-map or
     * blog-archive markers get their label from an app string or the blog name instead of the menu
     * title. An exception stops the loop, and the pairs built so far are kept.
     */
    private void setupTopHome() {
        List<String[]> menus = new ArrayList<>();
        if (session.getTopNavMenus().length() > 0) {
            try {
                JSONArray jsonArray = session.getTopNavMenus();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = jsonArray.getJSONObject(i);
                    String text = jsonobject.get("title").toString();
                    String action = jsonobject.get("value").toString();
                    if (action.contains("chr_full_map://chr_internal")) {
                        menus.add(new String[]{getString(R.string.full_map), action});
                    } else if (action.contains("chr_blog_archive://")) {
                        menus.add(new String[]{session.getBlogName(), action});
                    } else {
                        menus.add(new String[]{text, action});
                    }
                }
            } catch (Exception ignored) {
            }
        }
        TopNavAdapter topNavAdapter = new TopNavAdapter(getActivity(), menus);
        top_home_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        top_home_recycler.setAdapter(topNavAdapter);
    }

    /**
     * Creates a new Paginate on each call and stores it in paginate. Loading starts when the list
     * is within 5 items of its end, and a loading row is shown at the bottom while a page is
     * fetched.
     */
    private void makePaginate(final JSONArray mainArray) {
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // The page number is incremented before the request; a failed request steps it
                // back, so the next trigger retries the same page.
                defPage++;
                isLoadingInProgress = true;
                getDataFromWeb(defPage);
            }

            @Override
            public boolean isLoading() {
                return isLoadingInProgress;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return loadEnded;
            }
        };
        paginate = Paginate.with(recyclerView, callbacks)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)
                .build();

        // An empty array unbinds paging so that no page 2 is requested, and hides the list
        // whatever the adapter's item count.
        if (mainArray.length() == 0) {
            paginate.unbind();

            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }

            recyclerView.setVisibility(View.GONE);
        }
    }
}
