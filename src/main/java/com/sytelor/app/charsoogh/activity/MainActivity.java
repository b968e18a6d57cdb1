/*
 * Builds the tab bar and search card, then starts the first index fetch. The home feed is shown
 * only when that fetch succeeds, so the fragment area stays empty behind the loading dialog until
 * then. Each tap on a tab builds a new fragment and recolours both tabs. reloadStory is public
 * and, when silent, only refreshes the stored index.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.fragment.FavoriteFragment;
import com.sytelor.app.charsoogh.fragment.HomeFragment;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: fetches the site's index into the session and shows the home feed; the bottom bar
 * switches between the home feed and the favourites.
 */
public class MainActivity extends BaseActivity {
    private TextView home, favorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        home = findViewById(R.id.home_ll);
        favorite = findViewById(R.id.favorite_ll);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new HomeFragment(), home);
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new FavoriteFragment(), favorite);
            }
        });
        findViewById(R.id.card_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        // The start is not silent, so it waits behind the loading dialog, and a failure shows the
        // error dialog instead of an empty feed.
        reloadStory(false);
    }

    private void show(Fragment fragment, TextView tab) {
        home.setTextColor(getColor(tab == home ? R.color.colorPrimary : R.color.darker_grey));
        favorite.setTextColor(getColor(tab == favorite ? R.color.colorPrimary : R.color.darker_grey));
        // commitAllowingStateLoss lets the swap run even after the state has been saved, as when a
        // Volley answer arrives while the screen is in the background; a plain commit would throw
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    public void hideSearchButton() {
        findViewById(R.id.card_search).setVisibility(View.GONE);
    }

    /**
     * Fetches the site's index into the session. Silent, as after a refresh, it only stores it;
     * otherwise, as at the start, it runs behind the loading dialog and shows the home feed, or
     * the error dialog whose retry fetches again.
     */
    public void reloadStory(final boolean silent) {
        if (!silent) {
            showLoading();
        }
        // Volley calls both listeners on the main thread, so they can touch views and dialogs
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw answer is stored unparsed, and Session's readers fall back to an empty
                // object if it is not valid JSON.
                new Session(MainActivity.this).setIndex(response);
                if (!silent) {
                    dismissAll();
                    show(new HomeFragment(), home);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A silent failure is dropped, and the previously stored index stays in place.
                if (!silent) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            reloadStory(false);
                        }
                    });
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getIndex");
                // getParams runs when Volley builds the body, so the city sent is the one stored
                // at send time; an unset city goes as an empty string.
                params.put("city", new Session(MainActivity.this).getCity());
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
