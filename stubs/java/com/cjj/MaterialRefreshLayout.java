/*
 * Stand-in for the material refresh library's com.cjj.MaterialRefreshLayout (not served): a
 * FrameLayout around a list; the app's network calls end a pull-to-refresh and a load-more with
 * finishRefresh() and finishRefreshLoadMore(), each of which tells the listener it is over.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener refreshListener;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefresh() {
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }
}
