/*
 * Each entry is a string array: the first element is shown, and the second picks the action on
 * tap. The checks use contains, so a marker anywhere in the value counts, and the full-map marker
 * is tested first.
 */
package com.sytelor.app.charsoogh.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.activity.ActivityFullWidthMapWeb;
import com.sytelor.app.charsoogh.utils.General;

import java.util.List;

/**
 * The home top menu: one item an entry {title, value}. A tap opens the full map for
 * chr_full_map://chr_internal, the site's blog page for a chr_blog_archive:// value, and any other
 * value as a page.
 */
public class TopNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String[]> items;

    public TopNavAdapter(Context context, List<String[]> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the item layout, and the
        // title view is looked up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.top_nav_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String[] item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(item[0]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = item[1];
                if (value.contains("chr_full_map://chr_internal")) {
                    context.startActivity(new Intent(context, ActivityFullWidthMapWeb.class));
                } else if (value.contains("chr_blog_archive://")) {
                    MainRecyclerAdapter.openLink(context, General.getInstance().getSiteUrl() + "blog/");
                } else {
                    // Any other value, even an empty one, is passed as the url to the in-app web
                    // page.
                    MainRecyclerAdapter.openLink(context, value);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
