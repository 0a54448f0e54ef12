/*
 * Supplies a GridView as the pull-to-refresh content, passes this view's layout attributes on to
 * it, and forwards the adapter and item-click setters to it.
 */
package com.dorsarex.music.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新的GridView: 布局中的GridView属性 (numColumns等) 交给内部的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs are shared with the outer view, so the inner grid would also receive its id;
        // that is why the id is reset.
        GridView gridView = new GridView(context, attrs);
        // id留给外层的PullToRefreshGridView
        gridView.setId(NO_ID);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = mRefreshableView;
        // An empty grid counts as being at the top. Otherwise the first item must be visible and
        // its top must not sit above the top padding, which means the grid is not scrolled.
        return grid.getChildCount() == 0
                || (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }
}
