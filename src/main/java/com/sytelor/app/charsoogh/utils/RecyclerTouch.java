/*
 * Adds no behaviour of its own to RecyclerView: each of its three constructors passes its
 * arguments straight to the matching superclass constructor, so it can be built in code or
 * inflated from a layout.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** The home feed's list. */
public class RecyclerTouch extends RecyclerView {
    public RecyclerTouch(Context context) {
        super(context);
    }

    public RecyclerTouch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerTouch(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
