/*
 * An image view whose height is always 0.56 of the width its parent offers: 1000 px wide gives 560
 * px tall.
 */
package com.dorsarex.music.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 高度固定为宽度 0.56 倍的图片
 */
public class LoginImageView extends AppCompatImageView {
	public LoginImageView(Context context) {
		super(context);
	}
	
	public LoginImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LoginImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width size is used whatever the spec mode, and super.onMeasure is skipped, so the
		// image's own size does not affect the result.
		int sw = MeasureSpec.getSize(widthMeasureSpec);
		int sh = (int) (sw * 0.56);
		setMeasuredDimension(sw, sh);
	}
	
}
