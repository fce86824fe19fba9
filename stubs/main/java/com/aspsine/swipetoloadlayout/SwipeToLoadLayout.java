// Stand-in for the SwipeToLoadLayout library (not served here); see README.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SwipeToLoadLayout library (not served by the reachable registries), written
 * from the app's calls only. It holds one child, the list (id swipe_target in the app's layouts).
 * setRefreshing(true) / setLoadingMore(true) start the state and call the listener, false ends it;
 * a vertical pull down while the list is at its top refreshes, a pull up at its bottom loads more.
 * No header or footer is drawn.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private final int mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /** 按下时的 y 坐标 */
    private float mDownY;
    /** 当前拖动：1 下拉刷新，-1 上拉加载，0 无 */
    private int mPull;

    /**
     * Only the inflation constructor exists in this stub, unlike the library class, which also
     * offers a Context-only constructor and one taking defStyleAttr.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !mRefreshing;
        mRefreshing = refreshing;
        if (start && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        boolean start = loadingMore && !mLoadingMore;
        mLoadingMore = loadingMore;
        if (start && mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mPull == 1) {
                setRefreshing(true);
            } else if (mPull == -1) {
                setLoadingMore(true);
            }
        }
        return true;
    }

    /**
     * 跟踪拖动方向，返回是否正在下拉或上拉
     */
    private boolean trackPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0
                && !mRefreshing && !mLoadingMore && getChildCount() > 0) {
            float dy = ev.getY() - mDownY;
            int direction = dy > 0 ? 1 : -1;
            // 列表已到顶部时下拉、已到底部时上拉
            if (Math.abs(dy) > mTouchSlop && !getChildAt(0).canScrollVertically(-direction)) {
                mPull = direction;
            }
        }
        return mPull != 0;
    }
}
