/*
 * 代替 AndBase 库的 com.ab.view.pullview.AbPullToRefreshView（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载更多：包着一个 ListView，上有头部、下有底部，空闲时隐藏。
 * 列表在顶部时下拉超过 60dp 松开则刷新；列表在底部时上拉超过 60dp 松开则加载更多。
 */
public class AbPullToRefreshView extends LinearLayout {

	/** 下拉刷新的回调 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	/** 上拉加载的回调 */
	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int STATE_IDLE = 0;

	private static final int STATE_PULL_DOWN = 1;

	private static final int STATE_PULL_UP = 2;

	private static final int STATE_REFRESHING = 3;

	private static final int STATE_LOADING = 4;

	private AbListViewHeader mHeaderView;

	private AbListViewFooter mFooterView;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	private OnFooterLoadListener mOnFooterLoadListener;

	private boolean mLoadMoreEnable = true;

	private int mState = STATE_IDLE;

	/** 按下时的 y */
	private float mDownY;

	/** 松开即触发的拖动距离（px） */
	private int mThreshold;

	private int mTouchSlop;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new AbListViewHeader(context);
		mHeaderView.setVisibility(View.GONE);
		addView(mHeaderView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterView = new AbListViewFooter(context);
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 底部放到列表之后，列表占满头部与底部之间
		removeView(mFooterView);
		addView(mFooterView);
		AdapterView<?> list = getAdapterView();
		if (list != null && list.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) list.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
			list.setLayoutParams(lp);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	/**
	 * 是否允许上拉加载更多（默认允许）
	 */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	/**
	 * 刷新结束，隐藏头部
	 */
	public void onHeaderRefreshFinish() {
		if (mState == STATE_REFRESHING) {
			mState = STATE_IDLE;
			hide(mHeaderView);
		}
	}

	/**
	 * 加载结束，隐藏底部
	 */
	public void onFooterLoadFinish() {
		if (mState == STATE_LOADING) {
			mState = STATE_IDLE;
			hide(mFooterView);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY());
			break;
		default:
			break;
		}
		return isPulling();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(ev.getY());
			if (isPulling()) {
				updatePull(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isPulling()) {
				release(ev.getY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isPulling()) {
				mState = STATE_IDLE;
				hide(mHeaderView);
				hide(mFooterView);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean isPulling() {
		return mState == STATE_PULL_DOWN || mState == STATE_PULL_UP;
	}

	/**
	 * 空闲时，拖动超过 touchSlop 且列表在顶部/底部，开始下拉/上拉
	 */
	private void startPull(float y) {
		if (mState != STATE_IDLE) {
			return;
		}
		float dy = y - mDownY;
		if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isListAtTop()) {
			mState = STATE_PULL_DOWN;
			mHeaderView.setPulling(false);
			mHeaderView.setVisibility(View.VISIBLE);
		} else if (dy < -mTouchSlop && mLoadMoreEnable
				&& mOnFooterLoadListener != null && isListAtBottom()) {
			mState = STATE_PULL_UP;
			mFooterView.setPulling(false);
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			return;
		}
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * 拖动中：头部/底部随手指伸长
	 */
	private void updatePull(float y) {
		int distance = (int) Math.max(0, mState == STATE_PULL_DOWN ? y - mDownY : mDownY - y);
		AbListViewHeader view = mState == STATE_PULL_DOWN ? mHeaderView : mFooterView;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = distance;
		view.setLayoutParams(lp);
		view.setPulling(distance >= mThreshold);
	}

	/**
	 * 松开：超过距离则刷新/加载，否则收起
	 */
	private void release(float y) {
		boolean down = mState == STATE_PULL_DOWN;
		AbListViewHeader view = down ? mHeaderView : mFooterView;
		if ((down ? y - mDownY : mDownY - y) < mThreshold) {
			mState = STATE_IDLE;
			hide(view);
			return;
		}
		mState = down ? STATE_REFRESHING : STATE_LOADING;
		view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setBusy();
		view.requestLayout();
		if (down) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}

	private void hide(View view) {
		view.setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		view.setLayoutParams(lp);
	}

	private AdapterView<?> getAdapterView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * 列表在顶部：没有行，或第一行完全可见
	 */
	private boolean isListAtTop() {
		AdapterView<?> list = getAdapterView();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * 列表在底部：没有行，或最后一行完全可见
	 */
	private boolean isListAtBottom() {
		AdapterView<?> list = getAdapterView();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
