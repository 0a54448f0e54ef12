/*
 * Lays out a hidden header text view above a content view that a subclass supplies, and turns a
 * downward drag that starts with that content at its top into a refresh request.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved down past
 * the touch slop. onTouchEvent then updates the header text and, on a release past the release
 * distance, marks the view refreshing and calls the listener. The refreshing flag blocks further
 * pulls until the caller invokes onRefreshComplete().
 */
package com.dorsarex.music.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局: 顶部提示文字 + 可刷新的内容view。内容在顶部时向下拉过一定距离后松开，
 * 调用 OnRefreshListener2.onPullDownToRefresh，刷新完成后由调用方 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 从顶部下拉刷新 */
        PULL_FROM_START
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float RELEASE_DISTANCE_DP = 60;

    private final TextView mHeader;
    protected final T mRefreshableView;
    private final int mTouchSlop;
    private final float mReleaseDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts the dp constant to pixels: at density 3, 60 dp gives 180 px of downward travel
        // needed before a release triggers a refresh.
        mReleaseDistance = RELEASE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, mTouchSlop, 0, mTouchSlop);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called from this constructor before a subclass's own field initialisers have run, so
        // implementations must build the view from the arguments alone.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容是否已在顶部 (可以开始下拉)
     */
    protected abstract boolean isReadyForPullStart();

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private boolean canPull() {
        return !mRefreshing && mMode == Mode.PULL_FROM_START && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move. Once it turns true, this method returns true, Android
                // routes the rest of the gesture to onTouchEvent, and the child receives a cancel.
                mPulling = canPull() && ev.getY() - mDownY > mTouchSlop;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 手指下没有view接收时，由这里跟随下拉
                mDownY = event.getY();
                // Returning false when a pull is not possible declines the rest of this gesture.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reached this method from ACTION_DOWN rather than through
                // interception; these also start pulling only past the touch slop.
                if (!mPulling && distance > mTouchSlop && canPull()) {
                    mPulling = true;
                }
                if (mPulling) {
                    mHeader.setVisibility(VISIBLE);
                    mHeader.setText(distance >= mReleaseDistance ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a 180 px release distance, letting go after 200 px starts a
                // refresh and keeps the header showing. Letting go after 150 px hides the header
                // again.
                if (mPulling && distance >= mReleaseDistance) {
                    mRefreshing = true;
                    mHeader.setText("正在刷新...");
                    if (mListener != null) {
                        mListener.onPullDownToRefresh(this);
                    }
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                mPulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                mPulling = false;
                break;
        }
        return true;
    }
}
