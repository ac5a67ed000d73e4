/*
 * Lets a driver publish an empty bus trip. On creation it loads the driver's cars from the server
 * into carList, and onResume preselects the first one. Tapping the plate row opens a popup list
 * built from carList; a pick is routed through myHandler, which copies that car's plate, seat
 * count and id into the form. The start and end fields are filled from wheel dialogs. The OK
 * button validates the form, then request() turns both time texts into epoch milliseconds and
 * posts the trip; a status of 0 closes the screen.
 */
package com.example.busdock;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.titlebar.AbTitleBar;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.entity.carInfo;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyActivity extends AbActivity{
	
	/**
	 * Date-picker layouts for the start and end fields. Each is inflated again on every tap of its
	 * field.
	 */
	private View mDataView1 = null;
	private View mDataView2 = null;
	/**
	 * Server id of the chosen car, sent as carid by request(). onResume sets it to the first car
	 * and myHandler sets it on a popup pick; it stays 0 if no car was loaded.
	 */
	private int carid;
	
	
	@AbIocView(id = R.id.seatsOfBus)
	private TextView tv_seatsOfBus;// 空车的可载量
	@AbIocView(id = R.id.et_from)
	private EditText et_from;// 起始地点
	@AbIocView(id = R.id.et_to)
	private EditText et_to;// 目的地
	@AbIocView(id = R.id.tv_dateOfStart,click="btnClick")
	private TextView tv_dateOfStart;// 出发时间
	@AbIocView(id = R.id.tv_dateOfEnd,click="btnClick")
	private TextView tv_dateOfEnd;// 结束时间
	@AbIocView(id = R.id.layout_license,click="btnClick")// 车牌号选择
	private View layout_license;
	private PopupWindow popup;
	@AbIocView(id = R.id.tv_licensePlateNum)// 车牌号选择 TextView
	private TextView tv_licensePlateNum;
	@AbIocView(id=R.id.tv_ok,click="btnClick")
	private TextView tv_ok;
	
	/**
	 * Handles what == 1 messages from the popup list. The position indexes carList directly, which
	 * lines up because listitem is built from carList in the same order.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int position = msg.getData().getInt("position");
				Log2.e(getClass(), "position=" + position);
				Log2.e(getClass(), "carList.size()=" + carList.size());
				tv_licensePlateNum.setText(carList.get(position).getCarNumber());
				tv_seatsOfBus.setText(carList.get(position).getSeating()+"");
				carid = carList.get(position).getCarid();
				break;
			default:
				break;
			}
		}
	};
	/* listitem用来存放listview的数据 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();

	/* carList用来存放司机车辆信息 */
	private List<carInfo> carList = new ArrayList<carInfo>();
	
	/*
	 * 服务器地址
	 */
	public String URL = null;
	
	JSONObject obj =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new HttpUtil();
		URL = "https://www.transit-api.example";

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.emptyactivity_empty);
		InitTitleBar.setTitleBar(this, "发布空车", 20,R.drawable.back_n_2, -1);
		
		HttpClientUtil.loadDefault();
		
		// Cars are fetched only when online. Offline, carList stays empty, so tapping the plate
		// row only shows the add-car toast.
		if(HttpGetDataUtil.isConnectivity(this)){
			requestMyCar();
			}else{
				AbToastUtil.showToast(this, "无网络连接");
			}
		
	}
	

	/**
	 * 初始化结束时间的数字滚轮
	 */
	public void initWheelData2(View dataView) {
	    
	    // Calendar.MONTH is zero-based and the month wheel starts at 1, so the raw month is
	    // already the right index; index 2, for example, shows 3. DATE is one-based, so day is
	    // decremented to index a wheel that starts at 1.
	    Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE)-1;
		int hour=c.get(Calendar.HOUR_OF_DAY);
		
	    final AbWheelView  mWheelView1 = (AbWheelView)dataView.findViewById(R.id.wheelView1);
	    mWheelView1.setAdapter(new AbNumericWheelAdapter(2015, 2050));
	    mWheelView1.setCyclic(true);
	    // The year wheel runs from 2015 to 2050, so the index is the offset from 2015; a year 5
	    // after 2015 selects index 5.
	    mWheelView1.setCurrentItem(year-2015);
	    mWheelView1.setValueTextSize(35);
	    mWheelView1.setLabelTextSize(35);
	    mWheelView1.setLabelTextColor(0x80000000);
	    mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	    
	    final AbWheelView  mWheelView2 = (AbWheelView)dataView.findViewById(R.id.wheelView2);
	    mWheelView2.setAdapter(new AbNumericWheelAdapter(1, 12));
	    mWheelView2.setCyclic(true);
	    mWheelView2.setCurrentItem(month);
	    mWheelView2.setValueTextSize(35);
	    mWheelView2.setLabelTextSize(35);
	    mWheelView2.setLabelTextColor(0x80000000);
	    mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

	    final AbWheelView  mWheelView3 = (AbWheelView)dataView.findViewById(R.id.wheelView3);
	    mWheelView3.setAdapter(new AbNumericWheelAdapter(1, 31));
	    mWheelView3.setCyclic(true);
	    mWheelView3.setCurrentItem(day);
	    mWheelView3.setValueTextSize(35);
	    mWheelView3.setLabelTextSize(35);
	    mWheelView3.setLabelTextColor(0x80000000);
	    mWheelView3.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	    
	    
	    final AbWheelView  mWheelView4 = (AbWheelView)dataView.findViewById(R.id.wheelView4);
	    mWheelView4.setAdapter(new AbNumericWheelAdapter(0, 24));
	    mWheelView4.setCyclic(true);
	    // The hour wheel starts at 0, so the hour of day is used as the index unchanged.
	    mWheelView4.setCurrentItem(hour);
	    mWheelView4.setValueTextSize(35);
	    mWheelView4.setLabelTextSize(35);
	    mWheelView4.setLabelTextColor(0x80000000);
	    mWheelView4.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	    
	    Button okBtn = (Button)dataView.findViewById(R.id.okBtn);
	    Button cancelBtn = (Button)dataView.findViewById(R.id.cancelBtn);
	    
	    okBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(v.getContext());
						int index1 = mWheelView1.getCurrentItem();
						int index2 = mWheelView2.getCurrentItem();
						int index3 = mWheelView3.getCurrentItem();
						int index4 = mWheelView4.getCurrentItem();
							
						// Each adapter returns the number text at an index, so the label reads
						// year-month-day hour followed by 点, with no zero padding. request() later
						// parses this label.
						String val1 = mWheelView1.getAdapter().getItem(index1);
						String val2 = mWheelView2.getAdapter().getItem(index2);
						String val3 = mWheelView3.getAdapter().getItem(index3);
						String val4 = mWheelView4.getAdapter().getItem(index4);
						
						tv_dateOfEnd.setText(val1+"-"+val2+"-"+val3+" "+val4+"点");
					}
				}
		);
	    
	    cancelBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(v.getContext());
					}
				}
		);
	}

	
	
	/**
	 * 初始化数字滚轮
	 */
	public void initWheelData1(View dataView) {
	    
	    // Builds the same wheels as initWheelData2, preset to the current year, month, day and
	    // hour. Here the OK handler writes into tv_dateOfStart instead of the end field.
	    Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE)-1;
		int hour=c.get(Calendar.HOUR_OF_DAY);
		
	    final AbWheelView  mWheelView1 = (AbWheelView)dataView.findViewById(R.id.wheelView1);
	    mWheelView1.setAdapter(new AbNumericWheelAdapter(2015, 2050));
	    mWheelView1.setCyclic(true);
	    mWheelView1.setCurrentItem(year-2015);
	    mWheelView1.setValueTextSize(35);
	    mWheelView1.setLabelTextSize(35);
	    mWheelView1.setLabelTextColor(0x80000000);
	    mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	    
	    final AbWheelView  mWheelView2 = (AbWheelView)dataView.findViewById(R.id.wheelView2);
	    mWheelView2.setAdapter(new AbNumericWheelAdapter(1, 12));
	    mWheelView2.setCyclic(true);
	    mWheelView2.setCurrentItem(month);
	    mWheelView2.setValueTextSize(35);
	    mWheelView2.setLabelTextSize(35);
	    mWheelView2.setLabelTextColor(0x80000000);
	    mWheelView2.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

	    final AbWheelView  mWheelView3 = (AbWheelView)dataView.findViewById(R.id.wheelView3);
	    mWheelView3.setAdapter(new AbNumericWheelAdapter(1, 31));
	    mWheelView3.setCyclic(true);
	    mWheelView3.setCurrentItem(day);
	    mWheelView3.setValueTextSize(35);
	    mWheelView3.setLabelTextSize(35);
	    mWheelView3.setLabelTextColor(0x80000000);
	    mWheelView3.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	    
	    
	    final AbWheelView  mWheelView4 = (AbWheelView)dataView.findViewById(R.id.wheelView4);
	    mWheelView4.setAdapter(new AbNumericWheelAdapter(0, 24));
	    mWheelView4.setCyclic(true);
	    mWheelView4.setCurrentItem(hour);
	    mWheelView4.setValueTextSize(35);
	    mWheelView4.setLabelTextSize(35);
	    mWheelView4.setLabelTextColor(0x80000000);
	    mWheelView4.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
	    
	    Button okBtn = (Button)dataView.findViewById(R.id.okBtn);
	    Button cancelBtn = (Button)dataView.findViewById(R.id.cancelBtn);
	    
	    okBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(v.getContext());
						int index1 = mWheelView1.getCurrentItem();
						int index2 = mWheelView2.getCurrentItem();
						int index3 = mWheelView3.getCurrentItem();
						int index4 = mWheelView4.getCurrentItem();
							
						String val1 = mWheelView1.getAdapter().getItem(index1);
						String val2 = mWheelView2.getAdapter().getItem(index2);
						String val3 = mWheelView3.getAdapter().getItem(index3);
						String val4 = mWheelView4.getAdapter().getItem(index4);
						
						// The label keeps the same year-month-day hour点 layout that request()
						// parses for timestart.
						tv_dateOfStart.setText(val1+"-"+val2+"-"+val3+" "+val4+"点");
					}
				}
		);
	    
	    cancelBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(v.getContext());
					}
				}
		);
	}

	/**
	 * Styles the title bar with a back logo, a background, a black 20-size fake-bold title and a
	 * left margin on the title text.
	 */
	public void loadTitleBar() {
		/*
		 * 初始化标题栏,包含Logo,标题.
		 */
		// 获取实例
		AbTitleBar mAbTitleBar = this.getTitleBar();

		// 设置
		mAbTitleBar.setTitleText("发布空车");

		mAbTitleBar.setLogo(R.drawable.back_n);
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
        Button btn = mAbTitleBar.getTitleTextButton();
        btn.setTextColor(Color.BLACK);
        btn.setTextSize(20);
        
        btn.getPaint().setFakeBoldText(true);
        
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		}
	
	
	/*
	 * 发布空车的一些请求
	 */
     public int request(){
    	 // Returns the server status. It returns -2 when the reply is null, or when a step throws
    	 // before the status is read, such as a time text that cannot be parsed. A non-null
    	 // reply's info text is shown as a toast here, so callers need not show it again.
    	 int success=-2;
    	 String url=URL+"/car/pushemptycar";
    	 JSONObject jso=new JSONObject();
    	 JSONObject json=new JSONObject();
    	 Map<String,Object> map=new HashMap<String,Object>();
		 try{

			   Log2.e(this.getClass(), "carid="+carid);	
			   jso.put("carid", carid);
			   jso.put("posstart", et_from.getText().toString().trim());
			   jso.put("posdest", et_to.getText().toString().trim());
			   String str= tv_dateOfStart.getText().toString().trim();
			   // parse(String) reads from the start and ignores trailing text, so the closing 点
			   // does no harm. Single-digit month or day values still match MM and dd, because the
			   // dashes separate the fields. The result uses the device's default time zone.
			   SimpleDateFormat sf= new SimpleDateFormat("yyyy-MM-dd HH");
			   SimpleDateFormat sf1= new SimpleDateFormat("yyyy-MM-dd HH");
			   
			   long dateCount1 = sf.parse(str).getTime();
			   jso.put("timestart",dateCount1);
			   
			   
			   String str2= tv_dateOfEnd.getText().toString().trim();
			   long dateCount2 = sf1.parse(str2).getTime();
			   jso.put("timeend",dateCount2);
			
		    // Both times go out as epoch milliseconds under timestart and timeend, together with
		    // the car id and trimmed start and destination texts.
		    json=HttpClientUtil.post(url, jso, EmptyActivity.this);
			if(json==null){
				AbToastUtil.showToast(this, "服务器出错");
				success=-2;
			}else{
				success=json.getInt("status");
				Log2.e(this.getClass(), "json="+json.toString());
				AbToastUtil.showToast(this, json.getString("info"));
			}
		}catch(Exception e)
		  {
			 e.printStackTrace();
			 
		  } 
		
		return success;  
     }
    
 	/**
 	 * Dispatches the clicks bound through the annotated fields: the plate row, the start and end
 	 * date fields, and the OK text.
 	 */
 	public void btnClick(View view) {
		switch (view.getId()) {

		case R.id.layout_license://弹出popwindow

			// The plate row toggles the popup. It opens only when carList has cars, and a second
			// tap while the popup is showing dismisses it.
			if(carList.size()>0){
	 				if (popup != null && popup.isShowing()) {
     			popup.dismiss();
				} else {
					// A new PopupWindow is built on each opening, but listitem is filled only
					// once, so the rows reflect carList as it was first loaded.
					initPopupWindow();

					popup.showAsDropDown(tv_licensePlateNum);
				}}else{AbToastUtil.showToast(this, "请添加车辆");}
			break;
		case R.id.tv_dateOfStart:
			// A fresh picker view is inflated on every tap, so the wheels reset to the current
			// time rather than to the last choice.
			mDataView1 = mInflater.
					inflate(R.layout.emptyactivity_datepicker,null);
			this.initWheelData1(mDataView1);
			
			AbDialogUtil.showDialog(mDataView1,Gravity.BOTTOM);
			
			break;
		case R.id.tv_dateOfEnd: 
			mDataView2 = mInflater.
					inflate(R.layout.emptyactivity_datepicker2,null);
			this.initWheelData2(mDataView2);
			
			AbDialogUtil.showDialog(mDataView2,Gravity.BOTTOM);
			break;
			
		case R.id.tv_ok: 
			// Runs validation, then a connectivity check, then the post. Only a status of 0
			// finishes the activity.
			if(init()){
				if(HttpGetDataUtil.isConnectivity(this)){
				if(request()==0){
					finish();
				}else if(obj!=null){try {
					AbToastUtil.showToast(this,obj.getString("info") );
					
				} catch (JSONException e) {
					e.printStackTrace();
				}}}
				else{AbToastUtil.showToast(this,"无网络连接");
				}
				}
			break;

	}}
	
	/**
	 * Checks the trimmed plate, start, destination, start time and end time in that order. It
	 * toasts the first empty one and returns true only when all five are filled.
	 */
	public boolean init(){
		boolean flag=false;
		if(AbStrUtil.isEmpty(tv_licensePlateNum.getText().toString().trim())){
			AbToastUtil.showToast(this, "车牌号不能为空");
		}else if(AbStrUtil.isEmpty(et_from.getText().toString().trim())){
			AbToastUtil.showToast(this, "出发地不能为空");
		}else if(AbStrUtil.isEmpty(et_to.getText().toString().trim())){
			AbToastUtil.showToast(this, "目的地不能为空");
		}else if(AbStrUtil.isEmpty(tv_dateOfStart.getText().toString().trim())){
			AbToastUtil.showToast(this, "起始时间不能为空");
		}else if(AbStrUtil.isEmpty(tv_dateOfEnd.getText().toString().trim())){
			AbToastUtil.showToast(this, "结束时间不能为空");
		}else
		flag=true;
		return flag;
	}

	public void initPopupWindow() {
		View popView = getLayoutInflater().inflate(
				R.layout.emptyactivity_bg, null, false);
		popup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// The popup is focusable and has a non-null background drawable, and it is touchable
		// outside. With this setup, a tap outside the popup closes it.
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ListView licenseList = (ListView) popView
				.findViewById(R.id.licenseList);
		/*
		 * 根据carList里的信息读取到listitem里
		 */

				if (listitem.size() == 0) {
					// Each row map holds license and seating keys, which the SimpleAdapter below
					// binds to the two text views of the row layout.
					for (int i = 0; i < carList.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("license", carList.get(i).getCarNumber());
						map.put("seating", carList.get(i).getSeating());
						listitem.add(map);
					}
				}
           
		SimpleAdapter adapter = new SimpleAdapter(this, listitem,
				R.layout.emptyactivity_licenseandseat, new String[] { "license",
						"seating" }, new int[] { R.id.tv_empty_license,
						R.id.tv_empty_seating });

		
		licenseList.setAdapter(adapter);

		
		
				// A pick is sent to myHandler as a what == 1 message with the position in a
				// Bundle. The handler fills the form from carList at that position, and the popup
				// closes.
				licenseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adaper, View view,
							int position, long id) {

						Message msg = new Message();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						Log2.e(this.getClass(), "position=" + position);
						msg.setData(bundle);
						myHandler.sendMessage(msg);
						popup.dismiss();
					}
				});
		
	}
	/*
	 * 请求司机车辆信息
	 */
	public void requestMyCar() {
		// carList is cleared first, so a repeat call replaces the list rather than appending to
		// it. A single page of up to 100 cars is requested.
		carList.clear();
		String url = URL + "/car/list?currentpage=1&pagesize=100";
		JSONObject json = HttpClientUtil.get(url);
		if (json != null) {
			Log2.e(this.getClass(), "json=" + json.toString());
			try {
				// Reads cnt entries from the lst array, taking carnumber as text and seating,
				// acntid and carid as integers for each car.
				for (int i = 0; i < (Integer) json.get("cnt"); i++) {
					carInfo car = new carInfo();
					car.setCarNumber(json.getJSONArray("lst").getJSONObject(i)
							.get("carnumber").toString());
					car.setSeating((Integer) json.getJSONArray("lst")
							.getJSONObject(i).get("seating"));
					car.setAcntId((Integer) json.getJSONArray("lst")
							.getJSONObject(i).get("acntid"));
					car.setCarid((Integer) json.getJSONArray("lst")
							.getJSONObject(i).get("carid"));
					carList.add(car);

				}
				// The list is reversed, so the last entry in lst becomes carList's first car. That
				// first car is the one onResume preselects.
				Collections.reverse(carList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{AbToastUtil.showToast(this, "服务器出错");}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(carList.size()>0){
		tv_licensePlateNum.setText(carList.get(0).getCarNumber());
		tv_seatsOfBus.setText(carList.get(0).getSeating()+"");
		carid=carList.get(0).getCarid();
		}
	}

}
