/*
 * Stand-in for the material refresh library's com.cjj.MaterialRefreshLayout (not served): a
 * FrameLayout around a list. The app's network calls end a pull-to-refresh and a load-more with
 * finishRefresh() and finishRefreshLoadMore(); this layout shows no refresh indicator, so there is
 * nothing for them to stop.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void finishRefresh() {
    }

    public void finishRefreshLoadMore() {
    }
}
