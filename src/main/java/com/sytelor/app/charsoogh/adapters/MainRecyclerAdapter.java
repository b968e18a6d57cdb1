/*
 * Each row shows a post object's title and image, plus a bookmark icon whose state comes from the
 * saved ids in Session. Tapping the row opens the post's link in ActivityWebview; tapping the icon
 * toggles the id in the saved list and redraws the icon. PostHolder, openLink and loadImage are
 * package-level, and the home feed adapter reuses them for its own post rows and slides.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityWebview;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

/** The post rows: image, title and the bookmark control that saves or removes the post. */
public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.PostHolder> {
    private final Context context;
    private final JSONArray items;

    public MainRecyclerAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_main, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PostHolder holder, int position) {
        holder.bind(items.optJSONObject(position));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    /** Opens a post's or a slide's link in the in-app web page. */
    static void openLink(Context context, String link) {
        Intent intent = new Intent(context, ActivityWebview.class);
        intent.putExtra("url", link);
        context.startActivity(intent);
    }

    /**
     * Width and height of 0 ask Volley for the image at its full decoded size, and RGB_565 drops
     * alpha to use two bytes per pixel. With no error listener, a failed load leaves the view as
     * it was.
     */
    static void loadImage(final ImageView imageView, String url) {
        General.getInstance().addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }

    static class PostHolder extends RecyclerView.ViewHolder {
        final ImageView image, bookmark;
        final TextView title;

        PostHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_main);
            title = view.findViewById(R.id.title);
            bookmark = view.findViewById(R.id.bookmark_iv);
        }

        void bind(final JSONObject post) {
            final Context context = itemView.getContext();
            final String id = post.optString("id");
            title.setText(post.optString("title"));
            // The placeholder is set before loading because holders are reused; without it, a
            // recycled row would show the previous post's image until the new one arrives.
            image.setImageResource(R.drawable.no_image_available);
            loadImage(image, post.optString("image"));
            showBookmark(indexOf(new Session(context).getFavorite(), id) >= 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(context, post.optString("link"));
                }
            });
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Session session = new Session(context);
                    // The saved list is read again at click time rather than at bind time, so
                    // changes made from other rows are kept.
                    JSONArray ids = session.getFavorite();
                    int index = indexOf(ids, id);
                    if (index >= 0) {
                        ids.remove(index);
                    } else {
                        ids.put(id);
                    }
                    session.setFavorite(ids);
                    // A negative index means the id was just added. For example, with saved ["3",
                    // "6"], tapping post 6 finds index 1 and removes it, leaving ["3"], and the
                    // empty icon is shown.
                    showBookmark(index < 0);
                }
            });
        }

        private void showBookmark(boolean saved) {
            bookmark.setImageResource(saved ? R.drawable.bookmark_filled_ic : R.drawable.bookmark_empty_ic);
        }

        private static int indexOf(JSONArray ids, String id) {
            for (int i = 0; i < ids.length(); i++) {
                // optString turns a stored number into text, so an id saved as 3 still matches
                // "3". The search is linear and returns the first match, or -1 when there is none.
                if (ids.optString(i).equals(id)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
