/*
 * Each search reads the field, shows the loading dialog and posts action getSearch with the term
 * and the stored city. The answer is parsed as an array of posts and handed to
 * MainRecyclerAdapter, and the empty view and the list swap visibility by its length. A failed
 * request opens the error dialog, whose retry runs search again.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.adapters.MainRecyclerAdapter;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Searches the site's posts for the term in its field: at once when started with extra force
 * "true", and again on the keyboard's search action.
 */
public class SearchActivity extends BaseActivity {
    private EditText searchEdt;
    private RecyclerView recyclerMain;
    private View noItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        searchEdt = findViewById(R.id.search_edt);
        recyclerMain = findViewById(R.id.recycler_main);
        noItem = findViewById(R.id.ll_no_item);
        recyclerMain.setLayoutManager(new LinearLayoutManager(this));

        // A missing term extra leaves the field empty.
        searchEdt.setText(getIntent().getStringExtra("term"));
        searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Returning true consumes the search action; other actions fall through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        // Comparing from the literal is null-safe, so without a force extra no search runs until
        // the keyboard action.
        if ("true".equals(getIntent().getStringExtra("force"))) {
            search();
        }
    }

    private void search() {
        // The term is read once here. A retry calls search again, so it sends whatever the field
        // holds at that moment, not this value.
        final String term = searchEdt.getText().toString();
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                JSONArray array;
                try {
                    array = new JSONArray(response);
                } catch (JSONException e) {
                    // An answer that is not a JSON array, such as an object or an HTML error page,
                    // counts as zero results.
                    array = new JSONArray();
                }
                // For example, an answer of [] gives length 0, so the empty view shows and the
                // list hides; an array of two posts shows two rows.
                noItem.setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                recyclerMain.setVisibility(array.length() == 0 ? View.GONE : View.VISIBLE);
                recyclerMain.setAdapter(new MainRecyclerAdapter(SearchActivity.this, array));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getSearch");
                params.put("term", term);
                params.put("city", new Session(SearchActivity.this).getCity());
                return params;
            }
        };
        // With caching off, Volley never serves an earlier answer for the same request.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
