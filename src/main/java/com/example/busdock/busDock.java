/*
 * Hosts four fragment pages in a ViewPager with four bottom tab indicators whose icon brightness
 * follows the swipe. Tab clicks, page selection and startNewOrder each post a message holding the
 * page index to myHandle, which sets the title bar text for that page and reapplies the title
 * styling. onCreate also fetches the account's authorization state over HTTP, using the acntid
 * saved in SharedPreferences, stores it in MyApplication, and shows the real-name dialog unless
 * the state is 3. confirmOrder2 passes order confirmations on to the receive-order page, and the
 * back key needs two presses within two seconds to quit.
 */
package com.example.busdock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.example.busdock.application.MyApplication;
import com.example.busdock.fragment.EmptyFragment;
import com.example.busdock.fragment.PersonFragment;
import com.example.busdock.fragment.ReceiveOrderFragment;
import com.example.busdock.fragment.busDockFragment;
import com.example.busdock.myinterface.ConfirmOrderListener2;
import com.example.busdock.myinterface.ConfirmOrderListener3;
import com.example.busdock.myinterface.NewOrderInterface;
import com.example.busdock.util.Log2;
import com.example.busdock.view.ChangeColorIconWithTextView;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * 描述：Activity tab指示器.
 */
public class busDock extends AbActivity implements OnPageChangeListener,
		OnClickListener ,NewOrderInterface,ConfirmOrderListener2{

	// 对应的ViewPager
	private ViewPager mViewPager;
	/**
	 * Static, so it is shared by every instance: the first back press sets it, and a timer clears
	 * it 2000 ms later.
	 */
	private static Boolean isExit=false;

	private FragmentPagerAdapter mAdapter;

	// 存放Fragment
	private List<Fragment> mTabs = new ArrayList<Fragment>();

	// 四个Tab对应的按钮
	private List<ChangeColorIconWithTextView> mTabIndicator = new ArrayList<ChangeColorIconWithTextView>();

	private AbTitleBar mAbTitleBar;
	/**
	 * Kept in a field so confirmOrder2 can reach the same instance the pager shows.
	 */
	private ReceiveOrderFragment receiver;//接收订单碎片
	private PersonFragment person;//个人中心碎片
	private ConfirmOrderListener3 confirm;

	/**
	 * Base address for account requests; it is assigned in onCreate before getLicenceCheckState
	 * builds its URL from it.
	 */
	public String URL = null;
	SharedPreferences preferences;
	Editor editor;
	public JSONObject obj = null;
	private Log2 log2;
	private MyApplication mApplication;//获取全局变量，主要用于实名状态信息的获取
	
	//手机的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
	/**
	 * First press: sets the flag, shows a toast and schedules a one-shot Timer on its own thread
	 * to clear the flag. A second press before the 2000 ms pass finishes the activity and ends the
	 * process. For example, presses 1.5 s apart exit, while presses 2.5 s apart just show the
	 * toast again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; 
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
					// Cancels the timer after its single run so its thread does not stay alive.
					tExit.cancel();
				}
			}, 2000);
		}else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.busdock_main);
		
		new HttpUtil();
		URL = "http://api.transit.example";
		
		mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("首页");
        mAbTitleBar.setTitleBarBackgroundColor(Color.rgb(255, 142, 9));
        mAbTitleBar.setTitleBarHeight(96);
        mAbTitleBar.clearRightView();
        mAbTitleBar.setTitleTextMargin(20, 0, 0, 0);
        Button btn = mAbTitleBar.getTitleTextButton();
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(20);
        btn.getPaint().setFakeBoldText(true);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);

		setOverflowShowingAlways(); //强制显示溢出菜单

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);//得到ViewPaper

		// Builds mTabs and mAdapter, so it must run before setAdapter below.
		initDatas();
		// 设置Adapter
		mViewPager.setAdapter(mAdapter);
		// 设置ViewPager缓存的页面数为3个
		mViewPager.setOffscreenPageLimit(3);
		// 设置ViewPager的页面变化监听
		mViewPager.setOnPageChangeListener(this);
		//初始化全局变量
		mApplication=(MyApplication) getApplication();
		//获得实名状态信息 
		mApplication.setLicenceCheckState(getLicenceCheckState());
		log2.e(this, "当前实名认证状态："+mApplication.getLicenceCheckState());
		// The state can also be -1 or -2 from the error paths in getLicenceCheckState, so the
		// dialog also appears when offline or when no acntid is saved.
		if(mApplication.getLicenceCheckState()!=3){//当实名认证未通过的时候一直提醒用户实名认证
			mInflater.inflate(R.layout.realnamedialog, null);//加载实名认证对话框布局
			final View mView = mInflater.inflate(R.layout.realnamedialog, null);//显示对话框
			AbDialogUtil.showDialog(mView);
			final Button btn_yes=(Button) mView.findViewById(R.id.btn_yes);//确定按钮，进行实名认证
			Button btn_no=(Button)mView.findViewById(R.id.btn_no);//取消按钮
			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm button opens the real-name screen, then removes the dialog.
					Intent intent = new Intent(busDock.this,RealNameActivity.class);
					startActivity(intent);
					AbDialogUtil.removeDialog(busDock.this);
				}
			});
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AbDialogUtil.removeDialog(busDock.this);
				}
			});
		}
	}


	/**
	 * The order of the add calls sets the index of each indicator, and that index must match the
	 * page positions used by onPageScrolled and onClick. Only the first tab starts lit.
	 */
	private void initTabIndicator() {
		ChangeColorIconWithTextView one = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_one);
		ChangeColorIconWithTextView two = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_two);
		ChangeColorIconWithTextView three = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_three);
		ChangeColorIconWithTextView four = (ChangeColorIconWithTextView) findViewById(R.id.id_indicator_four);

		mTabIndicator.add(one);
		mTabIndicator.add(two);
		mTabIndicator.add(three);
		mTabIndicator.add(four);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);

		one.setIconAlpha(1.0f);
	}

	/**
	 * The fragments are created in a fixed order, so mTabs index i is page i.
	 */
	private void initDatas() {
		//新建四个fragment并添加进碎片链表并绑定到ViewPager
		for (int i = 0; i < 4; i++) {
			Fragment mFragment =null;
			switch (i) {
			case 0:
				//首页
				busDockFragment busdockFragment = new busDockFragment();
				mFragment = busdockFragment;
				mTabs.add(mFragment);
				break;
			case 1:
				//空车列表
				EmptyFragment emptyFragment = new EmptyFragment();
				mFragment = emptyFragment;
				mTabs.add(mFragment);
				break;
			case 2:
				receiver = new ReceiveOrderFragment();
				mFragment = receiver;//新建接收订单碎片
				mTabs.add(mFragment);//将新建的碎片添加进碎片链表
				break;
			case 3:
				//个人中心
				person = new PersonFragment();
				mFragment = person;
				mTabs.add(mFragment);
				break;
			}
		}
		//绑定碎片到ViewPager
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		initTabIndicator();
	}


	/**
	 * 设置get样式的菜单也显示icon图标,此为强制显示
	 */
	private void setOverflowShowingAlways() {
		// Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false on the
		// shared instance. If the field is not there, the exception is caught and printed, and the
		// menu behaviour stays unchanged.
		try {
			final ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 底下滑动时的监听
	@Override
	public void onPageSelected(int position) {//发送信息给handler
		// what carries the page index (0 to 3) that myHandle turns into a title.
		Message msg = new Message();
		msg.what = position;
		myHandle.sendMessage(msg);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
		// The offset is above zero only while the pager is between two pages, so position is at
		// most 2 and position + 1 is a valid index. For example, at offset 0.3 between pages 0 and
		// 1, tab 0 gets alpha 0.7 and tab 1 gets 0.3.
		if (positionOffset > 0) {
			ChangeColorIconWithTextView left = mTabIndicator.get(position);
			ChangeColorIconWithTextView right = mTabIndicator.get(position + 1);

			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Dims all four indicators, including the current one; the callers then light the chosen tab.
	 */
	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onClick(View v) {
		// 先将四个Tab恢复为统一的状态
		resetOtherTabs();
		// 再设置当前点击的Tab为亮色
		switch (v.getId()) {
		// Every case follows the same steps: light the tab, post its index for the title, then
		// jump to the page without animation (false).
		case R.id.id_indicator_one:
			mTabIndicator.get(0).setIconAlpha(1.0f);
			Message msg=new Message();
			msg.what=0;
			myHandle.sendMessage(msg);
			mViewPager.setCurrentItem(0, false);

			break;
		case R.id.id_indicator_two:
			mTabIndicator.get(1).setIconAlpha(1.0f);
			Message msg2=new Message();
			msg2.what=1;
			myHandle.sendMessage(msg2);
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.id_indicator_three:
			mTabIndicator.get(2).setIconAlpha(1.0f);
			Message msg3=new Message();
			msg3.what=2;
			myHandle.sendMessage(msg3);
			mViewPager.setCurrentItem(2, false);
			break;
		case R.id.id_indicator_four:
			mTabIndicator.get(3).setIconAlpha(1.0f);
			Message msg4=new Message();
			msg4.what=3;
			myHandle.sendMessage(msg4);
			mViewPager.setCurrentItem(3, false);
			break;

		}
	}


	//通过handler更新UI
	private Handler myHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// None of the messages sent here carry data, so this reads from an empty Bundle. The
			// switch below then sets the title for indexes 0 to 3.
			mAbTitleBar.setTitleText(bundle.getString("title"));
			
			switch (msg.what) {
			case 0:
				mAbTitleBar.setTitleText("首页");
		        mAbTitleBar.clearRightView();

				break;
			case 1:

				mAbTitleBar.setTitleText("空车列表");
		        mAbTitleBar.clearRightView();
		        
		        
				break;
			case 2:
				mAbTitleBar.setTitleText("接单列表");
		        mAbTitleBar.clearRightView();
		        
				break;
			case 3:
				mAbTitleBar.setTitleText("我");
		        mAbTitleBar.clearRightView();
		        
				break;
			default:
				break;
			}
			
	        //设置主标题
	        mAbTitleBar.setTitleBarBackgroundColor(Color.rgb(255, 142, 9));
	        mAbTitleBar.setTitleBarHeight(96);
	        mAbTitleBar.setTitleTextMargin(20, 0, 0, 0);

	        Button btn = mAbTitleBar.getTitleTextButton();
	        btn.setTextColor(Color.WHITE);
	        btn.setTextSize(20);
	        btn.getPaint().setFakeBoldText(true);
	        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
	        
		}
	};


	/**
	 * 按下接单列表的时候的操作
	 */
	@Override
	public void startNewOrder() {
		 // Does the same steps as clicking the third tab.
		 resetOtherTabs();
         mTabIndicator.get(2).setIconAlpha(1.0f);
         Message msg=new Message();
         msg.what=2;
         myHandle.sendMessage(msg);
         mViewPager.setCurrentItem(2, false);
		
	}

	@Override
	public void confirmOrder2(int position) {
		// receiver is set in initDatas, so this call depends on onCreate having run.
		confirm=receiver;
		log2.e(this,"bus dock position"+position);
		confirm.confirmOrder3(position);
		log2.e(this,"bus dock position"+position);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	
	/**
	 * 返回人员的实名信息状态
	 */
	public int getLicenceCheckState(){
		//-1代表网络不可用或服务器断开，-2代表acntid不存在
		int licenceState=-1;
		if(!HttpGetDataUtil.isConnectivity(this)){//判断网络
			AbToastUtil.showToast(this, "网络没连接");
		}else{
			preferences=getSharedPreferences("myShare", MODE_PRIVATE);
			editor=preferences.edit();
			int acntid=preferences.getInt("acntid", -1);//获取acntid,没找到则返回-1
			if (acntid == -1)
			{
				licenceState=-2;//acntid不存在
			}else{
				//acntid存在的情况下
				String url=URL+"/account/info?acntid="+acntid;
				// The result is returned directly, so the check finishes before onCreate goes on
				// to the dialog decision.
				obj=HttpClientUtil.get(url);
				log2.e(this, "获得帐号信息："+obj);
				if(obj != null){
					try {
						// If the key is missing or the value is not an Integer, an exception is
						// thrown and caught, and -1 is returned.
						licenceState=(Integer)obj.get("authstatus");
						return licenceState;
					} catch (Exception e) {
						log2.e(this, "获得帐号信息：获取我的信息失败1");
					}
				}else{
					AbToastUtil.showToast(this, "服务器断开连接");//返回-1
				}
			}
		}
		return licenceState;
	}

}
