/*
 * 代替 AndBase 库的 com.ab.view.wheel.AbWheelView（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮：显示 5 行，当前项在中间；上下拖动切换当前项，循环时首尾相接。
 */
public class AbWheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private AbWheelAdapter mAdapter;

	private int mCurrentItem;

	private boolean mCyclic;

	/** 当前项的画笔 */
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 其他项的画笔 */
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Drawable mCenterSelectDrawable;

	/** 上次触摸的 y */
	private float mLastY;

	/** 未满一行的拖动距离 */
	private float mScrollOffset;

	/** 当前项改变时回调（AbWheelUtil 用） */
	Runnable mChangedListener;

	public AbWheelView(Context context) {
		super(context);
		init();
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		mValuePaint.setTextSize(textSize);
		mValuePaint.setColor(0xFF000000);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mLabelPaint.setTextSize(textSize);
		mLabelPaint.setColor(0x80000000);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(AbWheelAdapter adapter) {
		mAdapter = adapter;
		setCurrentItem(mCurrentItem);
		requestLayout();
		invalidate();
	}

	public AbWheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/**
	 * 设当前项（0 为第一项）；循环时越界取模，否则取最近的一端
	 */
	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count <= 0) {
			mCurrentItem = 0;
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != mCurrentItem) {
			mCurrentItem = index;
			if (mChangedListener != null) {
				mChangedListener.run();
			}
		}
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setValueTextSize(int textSize) {
		mValuePaint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	public void setLabelTextSize(int textSize) {
		mLabelPaint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	public void setLabelTextColor(int color) {
		mLabelPaint.setColor(color);
		invalidate();
	}

	/**
	 * 盖在中间一行上的图
	 */
	public void setCenterSelectDrawable(Drawable drawable) {
		mCenterSelectDrawable = drawable;
		invalidate();
	}

	private int getItemHeight() {
		return (int) (Math.max(mValuePaint.getTextSize(), mLabelPaint.getTextSize()) * 1.8f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight()
				+ (int) (mValuePaint.getTextSize() * 4);
		int height = getPaddingTop() + getPaddingBottom() + getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		if (mCenterSelectDrawable != null) {
			mCenterSelectDrawable.setBounds(0, (int) (centerY - itemHeight / 2f),
					getWidth(), (int) (centerY + itemHeight / 2f));
			mCenterSelectDrawable.draw(canvas);
		}
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		if (count <= 0) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? mValuePaint : mLabelPaint;
			float baseline = centerY + i * itemHeight + mScrollOffset
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return super.onTouchEvent(event);
		}
		int itemHeight = getItemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mScrollOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 向下拖显示前面的项，向上拖显示后面的项
			int steps = (int) (mScrollOffset / itemHeight);
			if (steps != 0) {
				setCurrentItem(mCurrentItem - steps);
				mScrollOffset -= steps * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int rest = Math.round(mScrollOffset / itemHeight);
			if (rest != 0) {
				setCurrentItem(mCurrentItem - rest);
			}
			mScrollOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
