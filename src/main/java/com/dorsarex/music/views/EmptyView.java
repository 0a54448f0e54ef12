/*
 * Holds an empty-state layout and its message view, both found by id under a view or an activity.
 * setNotify shows the layout with text, and setEmptyViewGone hides it.
 */
package com.dorsarex.music.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.utils.Utils;

public class EmptyView {
	private LinearLayout empty_layout;
	private TextView tv_notify;

	public EmptyView(View view) {
		empty_layout = Utils.findViewsById(view, R.id.empty_layout);
		tv_notify = Utils.findViewsById(view, R.id.empty_iv_notify);
	}

	public EmptyView(Activity activity) {
		empty_layout = Utils.findViewsById(activity, R.id.empty_layout);
		tv_notify = Utils.findViewsById(activity, R.id.empty_iv_notify);
	}

	public void setEmptyViewGone() {
		empty_layout.setVisibility(View.GONE);
	}

	public void setNotify(String nofity) {
		// Visibility is set first, so each setNotify call also re-shows a layout hidden earlier.
		empty_layout.setVisibility(View.VISIBLE);
		tv_notify.setText(nofity);
	}
}
