/*
 * Stand-in for the pull-to-refresh list widget that the app names, which no package registry
 * serves: a plain ListView that calls its OnRefreshListener when the list, scrolled to the top,
 * is pulled down far enough. Only the members the app calls.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** How far, in pixels, the list must be pulled down before a release refreshes it. */
    private static final float PULL_DISTANCE = 100;

    private OnRefreshListener onRefreshListener;
    private float downY = -1;
    private boolean refreshing;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Ends the refresh, so the next pull can start another one. */
    public void onRefreshComplete() {
        refreshing = false;
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = atTop() ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            if (downY >= 0 && !refreshing && event.getY() - downY >= PULL_DISTANCE && onRefreshListener != null) {
                refreshing = true;
                onRefreshListener.onRefresh();
            }
            downY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            downY = -1;
            break;
        }
        return super.onTouchEvent(event);
    }
}
