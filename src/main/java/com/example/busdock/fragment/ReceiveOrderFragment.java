/*
 * Hosts three order pages: all, waiting and confirmed. It swaps them into R.id.fragment_container
 * using the activity's support fragment manager, and the first page is shown on creation. A tab
 * click replaces the visible page and moves the single underline. It does this only when the
 * application reports isTouch() as true. confirmOrder3 forwards a position to the confirmed page
 * through ConfirmOrderListener.
 */
package com.example.busdock.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.busdock.R;
import com.example.busdock.application.MyApplication;
import com.example.busdock.myinterface.ConfirmOrderListener;
import com.example.busdock.myinterface.ConfirmOrderListener3;
import com.example.busdock.util.Log2;

/*点击接单出现的*/
public class ReceiveOrderFragment extends Fragment implements OnClickListener,ConfirmOrderListener3{
	
    private MyApplication mApplication; 
	
	/**
	 * This is the activity's fragment manager, not a child manager, so these transactions act on
	 * the activity's fragment list.
	 */
	FragmentManager fg;  
	Fragment home1;  
	Fragment home2; 
	Fragment home3;
	
	private ConfirmOrderListener confirm;
	
	//初始化控件
	private TextView tvTabOrd;
	private TextView tvTabWait;
	private TextView tvTabCon;
	private ImageView ivBottomLine1;
	private ImageView ivBottomLine2;
	private ImageView ivBottomLine3;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*设置界面内容*/
		View view=inflater.inflate(R.layout.receiveorderfragment,null);
		/*绑定控件*/
		InitTextView(view);
		mApplication =(MyApplication) getActivity().getApplication();
		// New page instances are created on each onCreateView, so any page state from an earlier
		// view is dropped.
		home1 = new OrderFragment();  
		home2 = new WaitFragment();
		home3 = new ConfirmFragment();
		fg = getActivity().getSupportFragmentManager();  
		FragmentTransaction ft = fg.beginTransaction();   
		 /**放入首页，换下视图重建前留在容器里的页*/   
	      ft.replace(R.id.fragment_container, home1).commit();
		return view;
	}
	
	private void InitTextView(View parentView) {
		tvTabOrd = (TextView) parentView.findViewById(R.id.btn_all);
		tvTabWait = (TextView) parentView.findViewById(R.id.btn_wait);
		tvTabCon = (TextView) parentView.findViewById(R.id.btn_suree);
		ivBottomLine1 = (ImageView) parentView.findViewById(R.id.iv_bottom_line1);
		ivBottomLine2 = (ImageView) parentView.findViewById(R.id.iv_bottom_line2);
		ivBottomLine3 = (ImageView) parentView.findViewById(R.id.iv_bottom_line3);
		tvTabOrd.setOnClickListener(this);
		tvTabWait.setOnClickListener(this);
		tvTabCon.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each tab first sets the application flag to 10. The page switch and underline change
		// then happen only if isTouch() is true; otherwise the click changes nothing else.
		switch (v.getId()) {
		case R.id.btn_all:
			mApplication.setFlag(10);
			if(mApplication.isTouch()){
               FragmentTransaction ft = fg.beginTransaction();
				
				ft.replace(R.id.fragment_container, home1).commit(); 
				// Exactly one of the three underlines is visible, and it marks the selected tab.
				ivBottomLine1.setVisibility(View.VISIBLE);
	            ivBottomLine2.setVisibility(View.INVISIBLE);
	            ivBottomLine3.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btn_wait:
			mApplication.setFlag(10);
			if(mApplication.isTouch()){
				FragmentTransaction ft = fg.beginTransaction();
				
				ft.replace(R.id.fragment_container, home2).commit(); 
				ivBottomLine1.setVisibility(View.INVISIBLE);
	            ivBottomLine2.setVisibility(View.VISIBLE);
	            ivBottomLine3.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.btn_suree:
			mApplication.setFlag(10);
			if(mApplication.isTouch()){
				FragmentTransaction ft = fg.beginTransaction();
				
				ft.replace(R.id.fragment_container, home3).commit(); 
				ivBottomLine1.setVisibility(View.INVISIBLE);
	            ivBottomLine2.setVisibility(View.INVISIBLE);
	            ivBottomLine3.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		} 
	}

	@Override
	public void confirmOrder3(int position) {
		Log2.e(getClass(), "confirmOrder3="+position);
		// Works only after onCreateView has created home3, and it needs the confirmed page to
		// implement ConfirmOrderListener, since the cast is unchecked.
		confirm=(ConfirmOrderListener) home3;
		confirm.confirmOrder(position);
	}
}
