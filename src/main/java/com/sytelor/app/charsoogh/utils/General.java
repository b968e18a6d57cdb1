package com.sytelor.app.charsoogh.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sytelor.app.charsoogh.R;

/**
 * The application: gives the site's address and the one Volley queue that every screen sends its
 * requests through.
 */
public class General extends Application {
    /**
     * This is set in onCreate, which runs before any activity starts, so screens can read it.
     */
    private static General instance;
    private RequestQueue requestQueue;

    public static General getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getSiteUrl() {
        // Callers append paths such as "map/" to this, so host_address has to end with a slash.
        return getString(R.string.host_address);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is created on first use and then kept for the life of the process.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
