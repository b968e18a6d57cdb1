package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stand-in for the pull-to-refresh library, which is not served here: hands on to androidx's
 * SwipeRefreshLayout, whose setOnRefreshListener and setRefreshing it keeps.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {
    /**
     * Unlike the library's, this listener is SwipeRefreshLayout's.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
