/*
 * Draws a round play/pause button with a circular progress ring on top of a ProgressBar. The
 * constructor reads colours, stroke widths and radius from the CustomCircleProgress attributes and
 * builds the play triangle once. onMeasure sizes the view from that radius. onDraw paints a
 * background circle, an arc for the progress, then either the triangle or two pause bars depending
 * on mStatus, which setStatus changes before redrawing.
 */
package com.dorsarex.music.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.dorsarex.music.R;

/**
 * 自定义播放的按钮 圆形进度条
 */
public class DownProgressView extends ProgressBar {
	private Paint mPaint;
	/**
	 * End shows the play triangle and Starting shows the pause bars; a new view starts on End.
	 */
	private Status mStatus = Status.End;
	/**
	 * 当前进度的颜色(默认)
	 */
	private int mReachedColor = PROGRESS_REACHED_COLOR;
	/**
	 * 当前进度的宽度(默认)
	 */
	private int mReachedHeight = dp2px(PROGRESS_REACHED_HEIGHT);
	/**
	 * 该View背景的颜色(默认)
	 */
	private int mDefaultColor = PROGRESS_DEFAULT_COLOR;
	/**
	 * 该View背景的宽度(默认)
	 */
	private int mDefaultHeight = dp2px(PROGRESS_DEFAULT_HEIGHT);

	/**
	 * The field defaults are already pixels via dp2px, so the constructor uses them directly as
	 * pixel fallbacks; 15dp at density 2 is 30.
	 */
	private int mRadius = dp2px(PROGRESS_RADIUS);// 图标的半径
	private static final int PROGRESS_RADIUS = 15;
	private static final double PROGRESS_REACHED_HEIGHT = 2.5;
	private static final int PROGRESS_REACHED_COLOR = 0xff1e94d4;
	private static final double PROGRESS_DEFAULT_HEIGHT = 1.5;
	private static final int PROGRESS_DEFAULT_COLOR = 0xff1e94d4;

	private Path mPath;
	private int triangleLength;

	/**
	 * 定义状态
	 */
	public enum Status {
		End, Starting

	}

	public DownProgressView(Context context) {
		this(context, null);
	}

	public DownProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Colours fall back to the constants. getDimension returns pixels, so a radius of 20dp
		// given in XML arrives as 40 at density 2.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCircleProgress);
		mDefaultColor = ta.getColor(R.styleable.CustomCircleProgress_progress_default_color, PROGRESS_DEFAULT_COLOR);
		mReachedColor = ta.getColor(R.styleable.CustomCircleProgress_progress_reached_color, PROGRESS_REACHED_COLOR);
		mDefaultHeight = (int) ta.getDimension(R.styleable.CustomCircleProgress_progress_default_height, mDefaultHeight);
		mReachedHeight = (int) ta.getDimension(R.styleable.CustomCircleProgress_progress_reached_height, mReachedHeight);
		mRadius = (int) ta.getDimension(R.styleable.CustomCircleProgress_progress_radius, mRadius);
		ta.recycle();

		setPaint();
		// 播放三角形的路径
		mPath = new Path();
		triangleLength = mRadius;
		// Triangle coordinates use onDraw's padding-translated space and depend on the final
		// mRadius. At density 1 with r = 15, dp2px(3.5) truncates to 3, so beginX = -3 + 15 - 4.33
		// = 7.67 and addX = 11.5. 5*15/12 is integer 6, so y spans 9 to 21, and thirdX = 15 + 5.85
		// = 20.85. The triangle has a vertical left edge at x 11.5 and its tip at (20.85, 15).
		float beginX = -dp2px(3.5) + (float) (mRadius - Math.sqrt(3) / 6 * mRadius);
		float addX = (float) (beginX + beginX * 0.5);
		float beginY = mRadius - 5 * triangleLength / 12;
		float secondX = addX;
		float secondY = mRadius + 5 * triangleLength / 12;
		float thirdX = -dp2px(0.5) + (float) (mRadius + Math.sqrt(3) * 18 / 80 * mRadius);
		float thirdY = mRadius;
		mPath.moveTo(addX, beginY);
		mPath.lineTo(secondX, secondY);
		mPath.lineTo(thirdX, thirdY);
		mPath.lineTo(addX, beginY);

	}

	/**
	 * 初始化画笔
	 */
	private void setPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);

	}

	/**
	 * 确定view的宽和高
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = Math.max(mReachedHeight, mDefaultHeight);

		// 非精确模式时，按照自己设置的半径为准设置宽和高
		if (heightMode != MeasureSpec.EXACTLY) {
			// Only a side that is not EXACTLY is replaced, using padding plus the diameter plus
			// the wider stroke. A 15dp radius with 2.5dp and 1.5dp strokes at density 2 gives 60 +
			// 5 = 65 px.
			height = getPaddingTop() + getPaddingBottom() + mRadius * 2 + maxHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}

		if (widthMode != MeasureSpec.EXACTLY) {
			width = getPaddingLeft() + getPaddingRight() + mRadius * 2 + maxHeight;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		// The replaced specs are EXACTLY, so ProgressBar's own measuring keeps these sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * onDraw方法
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The restore at the end undoes the padding translate.
		canvas.save(); // 保存canvas状态
		// 按内边距平移画布
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// These are reset on each draw because the End branch leaves mPaint in FILL with the play
		// colour.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mDefaultColor);
		mPaint.setStrokeWidth(mDefaultHeight);
		// The circle centre is fixed at 15dp and its radius is mRadius minus 1dp. The arc box from
		// 2dp to mRadius + 13dp is, at the default radius, a square around that same centre.
		canvas.drawCircle(dp2px(15), dp2px(15), mRadius - dp2px(1), mPaint);
		dp2px(2);
		RectF mRectF = new RectF(dp2px(2), dp2px(2), mRadius + dp2px(13), mRadius + dp2px(13));

		mPaint.setColor(mReachedColor);
		mPaint.setStrokeWidth(mReachedHeight);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		// The sweep is progress over max times 360, drawn clockwise from -90, the top. Progress 25
		// of max 100 sweeps 90, a quarter ring.
		float sweepAngle = getProgress() * 1.0f / getMax() * 360;
		canvas.drawArc(mRectF, -90, sweepAngle, false, mPaint);
		if (mStatus == Status.End) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#1e94d4"));
			canvas.drawPath(mPath, mPaint);

		} else {
			Paint pp = new Paint();
			pp.setStyle(Paint.Style.STROKE);
			pp.setStrokeWidth(dp2px(2));
			pp.setColor(Color.parseColor("#1e94d4"));
			pp.setStrokeCap(Paint.Cap.ROUND);
			// The pause bars at x 12dp and 18dp run down from y 10dp by two thirds of mRadius in
			// integer math, which is 20 px for a 30 px radius.
			canvas.drawLine(dp2px(12), dp2px(10), dp2px(12), dp2px(10) + mRadius * 2 / 3, pp);
			canvas.drawLine(dp2px(18), dp2px(10), dp2px(18), dp2px(10) + mRadius * 2 / 3, pp);
		}
		canvas.restore();
	}

	// 定义接口
	public interface StateProgressListner {
		void onstart();

		void onfinish();

		void onstop();
	}

	private StateProgressListner listner;

	// 设置状态监听
	public void setListner(StateProgressListner listner) {
		this.listner = listner;
	}

	/**
	 * dp 2 px 单位转换
	 */
	protected int dp2px(double dpVal) {
		// Truncates the result: 2.5dp at density 1.5 is 3.75, returned as 3.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dpVal,
				getResources().getDisplayMetrics());
	}

	protected int sp2px(int spVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
	}

	public Status getStatus() {
		return mStatus;
	}

	// 设置状态
	public void setStatus(Status status) {
		this.mStatus = status;
		// invalidate schedules onDraw, so the icon swaps on the next frame.
		invalidate();
	}
}
