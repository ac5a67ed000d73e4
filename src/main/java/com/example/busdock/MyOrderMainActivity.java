/*
 * Shows three order tabs as pages of a ViewPager, each with a label and an indicator line beneath
 * it. Tapping a label jumps to its page without animation and recolours the lines, and swiping
 * reaches onPageSelected, which applies the same colouring. Page order comes from the order
 * fragments are added to mTabs in initDatas. init runs before the page listener is set, since both
 * handlers use the line views.
 */
package com.example.busdock;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.example.busdock.fragment.FinishedFragment;
import com.example.busdock.fragment.UngoFragment;
import com.example.busdock.util.InitTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyOrderMainActivity extends AbActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	private ViewPager mViewPager;
	/**
	 * Index 0 is the intent fragment, 1 the ungo fragment and 2 the finished fragment, matching
	 * the cases in onClick and onPageSelected.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	
	public TextView tv_intent;
	public TextView tv_ungo;
	public TextView tv_finished;
	//标签下方的指示线
	public TextView line_1;
	public TextView line_2;
	public TextView line_3;
	
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.myorder_layout);
		InitTitleBar.setTitleBar(this, "我的订单", 20, R.drawable.back_n_2, -1);
		init();
		mViewPager = (ViewPager) findViewById(R.id.myorder_id_viewpager);
		// Must come before setAdapter, since it builds mAdapter.
		initDatas();
		mViewPager.setAdapter(mAdapter);
		// With three pages a limit of 2 keeps all three loaded whichever one is shown, so
		// switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);
	}

	
	/**初始化导航条的控件*/
	public void init(){
		tv_intent = (TextView) findViewById(R.id.myorder_intent);
		tv_intent.setOnClickListener(this);
		tv_ungo = (TextView) findViewById(R.id.myorder_ungo);
		tv_ungo.setOnClickListener(this);
		tv_finished = (TextView) findViewById(R.id.myorder_finished);
		tv_finished.setOnClickListener(this);
		
		line_1 = (TextView) findViewById(R.id.line_1);
		line_2 = (TextView) findViewById(R.id.line_2);
		line_3 = (TextView) findViewById(R.id.line_3);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_intent:	
			// The active line gets "#ff8e09" and the other two "#f0f0f0"; onPageSelected uses the
			// same pairing.
			line_2.setBackgroundColor(Color.parseColor("#f0f0f0"));
			line_1.setBackgroundColor(Color.parseColor("#ff8e09"));
			line_3.setBackgroundColor(Color.parseColor("#f0f0f0"));
			
			// The false argument jumps straight to the page without the scroll animation.
			mViewPager.setCurrentItem(0, false);
			
			break;
		case R.id.myorder_ungo:
			mViewPager.setCurrentItem(1, false);
			line_1.setBackgroundColor(Color.parseColor("#f0f0f0"));
			line_2.setBackgroundColor(Color.parseColor("#ff8e09"));
			line_3.setBackgroundColor(Color.parseColor("#f0f0f0"));
			
			break;
		case R.id.myorder_finished:
			mViewPager.setCurrentItem(2,false);
			line_1.setBackgroundColor(Color.parseColor("#f0f0f0"));
			line_3.setBackgroundColor(Color.parseColor("#ff8e09"));
			line_2.setBackgroundColor(Color.parseColor("#f0f0f0"));
			
			break;
		default:
			break;
		}
		
	}

	private void initDatas(){
		
		// The loop index picks which fragment is added, so the position in mTabs, and thus the
		// page number, follows the case order.
		for (int i = 0; i < 3; i++) 
		{
			switch (i) {
			case 0:
				IntentFragment  intentFragment = new IntentFragment();
				mTabs.add(intentFragment);

				break;
			case 1:
				UngoFragment  ungoFragment = new UngoFragment();
				mTabs.add(ungoFragment);

				break;
			case 2:
				FinishedFragment  finishedFragment = new FinishedFragment();
				mTabs.add(finishedFragment);

				break;
			}
			
		}
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public int getCount()
			{
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				// Returns the fragment built in initDatas for this position rather than making a
				// new one.
				return mTabs.get(position);
			}
		};
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
			
	}

	@Override
	public void onPageSelected(int arg0) {
		
		// Positions outside 0 to 2 change no line; with three pages none arise.
		switch (arg0) {
		case 0:
			line_2.setBackgroundColor(Color.parseColor("#f0f0f0"));
			line_1.setBackgroundColor(Color.parseColor("#ff8e09"));
			line_3.setBackgroundColor(Color.parseColor("#f0f0f0"));

			break;
		case 1:
			line_1.setBackgroundColor(Color.parseColor("#f0f0f0"));
			line_2.setBackgroundColor(Color.parseColor("#ff8e09"));
			line_3.setBackgroundColor(Color.parseColor("#f0f0f0"));
			break;
		case 2:
			line_1.setBackgroundColor(Color.parseColor("#f0f0f0"));
			line_3.setBackgroundColor(Color.parseColor("#ff8e09"));
			line_2.setBackgroundColor(Color.parseColor("#f0f0f0"));
			break;
		}
		
	}

}
