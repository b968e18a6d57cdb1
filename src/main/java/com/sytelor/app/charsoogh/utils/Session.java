package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored state: the site's index as fetched at start, the values read out of it, and the
 * ids of the saved posts.
 */
public class Session {
    /**
     * The default is hex without a '#', in the same form the index gives.
     */
    private static final String DEFAULT_PRIMARY_COLOR = "1E88E5";
    private final SharedPreferences preferences;

    public Session(Context context) {
        // Every instance reads the same "session" file, so one created per use sees the same state
        // as any other.
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getIndex() {
        // Before the first fetch this returns "{}", so readers see an empty index.
        return preferences.getString("index", "{}");
    }

    public void setIndex(String index) {
        // apply writes to disk later but updates memory at once, so a read right after sees the
        // new index.
        preferences.edit().putString("index", index).apply();
    }

    /**
     * The index is parsed afresh on each call. If it cannot be parsed, it acts as an empty index.
     */
    private JSONObject index() {
        try {
            return new JSONObject(getIndex());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The feed's first page; empty when the index is missing, unreadable or has none. */
    public JSONArray getFeed() {
        JSONArray feed = index().optJSONArray("feed");
        return feed == null ? new JSONArray() : feed;
    }

    /** The slides as JSON text, each {image, link}. */
    public String getSlider() {
        JSONArray slider = index().optJSONArray("slider");
        return slider == null ? "[]" : slider.toString();
    }

    /** The top menu's entries, each {title, value}. */
    public JSONArray getTopNavMenus() {
        JSONArray menus = index().optJSONArray("top_nav");
        return menus == null ? new JSONArray() : menus;
    }

    public String getFixedSearch() {
        return index().optString("fixed_search");
    }

    /** The site's colour as hex without '#'; the app's own when the index gives none that parses. */
    public String getPrimaryColor() {
        String color = index().optString("primary_color");
        // For example, "1e88e5" passes, but "#1E88E5" fails because of the '#' and gives the
        // default.
        return color.matches("[0-9a-fA-F]{6}") ? color : DEFAULT_PRIMARY_COLOR;
    }

    public String getBlogName() {
        return index().optString("blog_name");
    }

    /** The chosen city; "" for all cities. */
    public String getCity() {
        return preferences.getString("city", "");
    }

    /** The ids of the saved posts. */
    public JSONArray getFavorite() {
        try {
            // A stored value that cannot be parsed gives an empty list, and the next setFavorite
            // overwrites it.
            return new JSONArray(preferences.getString("favorite", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setFavorite(JSONArray ids) {
        preferences.edit().putString("favorite", ids.toString()).apply();
    }
}
