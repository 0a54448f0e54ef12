/*
 * Draws a large round play/pause button with a circular progress ring on top of a ProgressBar. The
 * constructor reads colours, stroke widths and radius from the CustomCircleProgress attributes and
 * builds the play triangle once. onMeasure sizes the view from that radius. onDraw paints a
 * background circle, an arc for the progress, then the triangle or two pause bars chosen by
 * mStatus, which setStatus changes before redrawing.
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
public class PlayProgressBarView extends ProgressBar {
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
	 * The defaults are already pixels via dp2px and serve as pixel fallbacks in the constructor;
	 * the 30dp radius is 60 px at density 2.
	 */
	private int mRadius = dp2px(PROGRESS_RADIUS);// 图标的半径
	private static final int PROGRESS_RADIUS = 30;
	private static final double PROGRESS_REACHED_HEIGHT = 3.5;
	private static final int PROGRESS_REACHED_COLOR = 0xff1e94d4;
	private static final double PROGRESS_DEFAULT_HEIGHT = 1.0;
	private static final int PROGRESS_DEFAULT_COLOR = 0xff1e94d4;

	private Path mPath;
	private int triangleLength;

	/**
	 * 定义状态
	 */
	public static enum Status {
		End, Starting

	}

	public PlayProgressBarView(Context context) {
		this(context, null);
	}

	public PlayProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// getDimension returns pixels, so dimension values given in XML arrive already scaled by
		// density.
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
		// The path uses onDraw's padding-translated space and the final mRadius. At density 1 with
		// r = 30, dp2px(5.5) truncates to 5, so beginX = -5 + 30 - 8.66 = 16.34 and addX = 24.51.
		// 5*30/12 is integer 12, so y spans 18 to 42. dp2px(1.5) is 1, so thirdX = 1 + 30 + 11.69
		// = 42.69. The triangle points right with its tip at (42.69, 30).
		float beginX = -dp2px(5.5) + (float) (mRadius - Math.sqrt(3) / 6 * mRadius);
		float addX = (float) (beginX + beginX * 0.5);
		float beginY = mRadius - 5 * triangleLength / 12;
		float secondX = addX;
		float secondY = mRadius + 5 * triangleLength / 12;
		float thirdX = dp2px(1.5) + (float) (mRadius + Math.sqrt(3) * 18 / 80 * mRadius);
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
			// Only a side that is not EXACTLY changes, to padding plus the diameter plus the wider
			// stroke. At density 2, the 30dp radius and 3.5dp stroke give 120 + 7 = 127 px.
			height = getPaddingTop() + getPaddingBottom() + mRadius * 2 + maxHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}

		if (widthMode != MeasureSpec.EXACTLY) {
			width = getPaddingLeft() + getPaddingRight() + mRadius * 2 + maxHeight;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		// The replaced specs are EXACTLY, so ProgressBar's measuring keeps these sizes.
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
		// These are reset on each draw because the End branch leaves mPaint filled.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mDefaultColor);
		mPaint.setStrokeWidth(mDefaultHeight);
		// The centre is fixed at 30dp and the radius is mRadius minus 1dp. The arc box from 2dp to
		// mRadius + 28dp is, at the default radius, a square around the same centre with a half
		// side of 28dp.
		canvas.drawCircle(dp2px(30), dp2px(30), mRadius - dp2px(1), mPaint);
		dp2px(2);
		RectF mRectF = new RectF(dp2px(2), dp2px(2), mRadius + dp2px(28), mRadius + dp2px(28));

		mPaint.setColor(mReachedColor);
		mPaint.setStrokeWidth(mReachedHeight);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		// The sweep is progress over max times 360, clockwise from the top; 50 of 200 gives 90.
		float sweepAngle = getProgress() * 1.0f / getMax() * 360;
		canvas.drawArc(mRectF, -90, sweepAngle, false, mPaint);
		if (mStatus == Status.End) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#1e94d4"));
			canvas.drawPath(mPath, mPaint);

		} else {
			Paint pp = new Paint();
			pp.setStyle(Paint.Style.STROKE);
			pp.setStrokeWidth(dp2px(2.8f));
			pp.setColor(Color.parseColor("#1e94d4"));
			pp.setStrokeCap(Paint.Cap.ROUND);
			// The bars at x 24dp and 36dp are 2.8dp wide. They start at y 20dp and extend two
			// thirds of mRadius in integer math, which is 40 px for a 60 px radius.
			canvas.drawLine(dp2px(24), dp2px(20), dp2px(24), dp2px(20) + mRadius * 2 / 3, pp);
			canvas.drawLine(dp2px(36), dp2px(20), dp2px(36), dp2px(20) + mRadius * 2 / 3, pp);
		}
		canvas.restore();
	}

	// 定义接口
	public static interface StateProgressListner {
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
		// Truncates toward zero: 3.5dp at density 1.5 is 5.25, returned as 5.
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
		// Redraws so the triangle or the bars match the new status.
		invalidate();
	}
}
