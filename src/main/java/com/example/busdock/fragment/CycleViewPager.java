/*
 * Banner carousel fragment: a ViewPager over a caller-supplied list of ImageViews, a row of
 * indicator dots and an optional timer. onCreateView must run before setData, which copies the
 * images, builds one dot per real image, attaches the adapter and starts the timer. In cycle mode
 * the caller supplies one extra image at each end; the page listener jumps from an end copy to its
 * matching real page so swiping wraps, and shifts the position by one for the dots. The runnable
 * posted on the main-thread handler advances one page per interval and reposts itself while
 * wheeling stays on.
 */
package com.example.busdock.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.busdock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播：ViewPager加一排圆点指示器，定时翻页，首尾各多放一张用于循环
 */
public class CycleViewPager extends Fragment {
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;// 指示器
	/**
	 * The fragment's own list; setData clears and refills it from the caller's list.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private ImageView[] indicators;
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle = false;// 是否循环
	private boolean isWheel = false;// 是否自动轮播
	private int time = 4000;// 轮播间隔（毫秒）
	private Handler handler = new Handler(Looper.getMainLooper());

	// 定时翻到下一页
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Checked on every tick, so turning wheeling off or dropping to one image stops the
			// reposting. In cycle mode the advance can land on the trailing copy, which the page
			// listener then swaps for page 1.
			if (isWheel && views.size() > 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				handler.postDelayed(this, time);
			}
		}
	};

	/**
	 * 图片点击监听
	 */
	public interface ImageCycleViewListener {
		/**
		 * @param position ViewPager中的位置（循环时含首尾多放的图片）
		 */
		public void onImageClick(int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Example with cycle on and 5 views, real images at 1 to 3: max is 4, so page 0
				// jumps to 3 and page 4 jumps to 1. The jump selects the real page, which calls
				// this listener again to set the dot. max > 1 needs at least three views.
				int max = views.size() - 1;
				// 翻到首尾多放的图片时跳到它对应的那一张
				if (isCycle && position == 0 && max > 1) {
					viewPager.setCurrentItem(max - 1, false);
					return;
				}
				if (isCycle && position == max && max > 1) {
					viewPager.setCurrentItem(1, false);
					return;
				}
				// With cycle on, page 1 maps to dot 0.
				setIndicator(isCycle ? position - 1 : position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}

	/**
	 * 设置数据
	 * @param views 要显示的图片，循环时首尾各多放一张
	 * @param listener 图片点击监听
	 */
	public void setData(List<ImageView> views, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		this.views.clear();
		this.views.addAll(views);

		// 指示器圆点
		int count = isCycle ? views.size() - 2 : views.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[Math.max(count, 0)];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < indicators.length; i++) {
			View v = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
			indicatorLayout.addView(v);
		}

		viewPager.setAdapter(new ViewPagerAdapter());
		// Starting at page 1 skips the leading copy; the dots start at 0 to match.
		int first = isCycle && views.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(first, false);
		setIndicator(0);
		startWheel();
	}

	/**
	 * 设置当前的圆点
	 */
	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			// An index outside the dots, such as -1, leaves every dot unselected.
			indicators[i].setImageResource(i == selected ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 是否自动轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Each setter restarts the timer: startWheel removes any pending tick before posting, so
		// at most one tick is queued and a new interval applies from now.
		startWheel();
	}

	/**
	 * 设置轮播间隔（毫秒）
	 */
	public void setTime(int time) {
		this.time = time;
		startWheel();
	}

	/**
	 * 指示器居中
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorLayout.getLayoutParams();
		// Passing 0 removes the right-alignment rule so the center rule can take effect.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	// 重新开始计时
	private void startWheel() {
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	@Override
	public void onDestroy() {
		// Removes the pending tick so the runnable stops touching the pager once the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 页面适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Adds the caller's own ImageView rather than a new one, so each view can sit in the
			// pager once; destroyItem removes it, which lets it be added again when the page comes
			// back.
			ImageView v = views.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mImageCycleViewListener.onImageClick(position, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}
}
