/*
 * Lays the feed out as zero or one slider row followed by one row per post, so every post position
 * is shifted by sliderRows(). Post rows reuse MainRecyclerAdapter's PostHolder, and the slider row
 * holds one image per slide in a LinearLayout.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.data.SliderData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/** The home feed: a slider row first when there are slides, then the post rows. */
public class RecyclerItemsWithSlider extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SLIDER = 0;
    private static final int TYPE_POST = 1;
    private final Context context;
    private final List<SliderData> slider;
    private JSONArray items;

    public RecyclerItemsWithSlider(Context context, JSONArray items, List<SliderData> slider) {
        this.context = context;
        this.items = items;
        this.slider = slider;
    }

    private int sliderRows() {
        return slider.isEmpty() ? 0 : 1;
    }

    /** Replaces the posts with the given ones. */
    public void reload(JSONArray array) {
        items = array;
        notifyDataSetChanged();
    }

    /** Appends the given posts after the current ones. */
    public void add(JSONArray array) throws JSONException {
        // start includes the slider row, so the inserted range begins right after the last post.
        // With slides and 10 posts, start is 11, and adding 5 notifies positions 11 to 15.
        int start = getItemCount();
        for (int i = 0; i < array.length(); i++) {
            items.put(array.get(i));
        }
        notifyItemRangeInserted(start, array.length());
    }

    @Override
    public int getItemViewType(int position) {
        return position < sliderRows() ? TYPE_SLIDER : TYPE_POST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_SLIDER) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the slider layout.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.recycler_item_slider, parent, false)) {
            };
        }
        return new MainRecyclerAdapter.PostHolder(inflater.inflate(R.layout.recycler_item_main, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainRecyclerAdapter.PostHolder) {
            ((MainRecyclerAdapter.PostHolder) holder).bind(items.optJSONObject(position - sliderRows()));
            return;
        }
        LinearLayout row = holder.itemView.findViewById(R.id.slider);
        // A reused slider holder still holds the previous images, so the row is cleared before one
        // image per slide is added.
        row.removeAllViews();
        for (final SliderData slide : slider) {
            // Inflating with the row as parent but without attaching gives the image the row's
            // layout params; addView attaches it below.
            ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.image_slider_layout_item, row, false);
            MainRecyclerAdapter.loadImage(image, slide.getImage());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainRecyclerAdapter.openLink(context, slide.getLink());
                }
            });
            row.addView(image);
        }
    }

    @Override
    public int getItemCount() {
        return sliderRows() + items.length();
    }
}
