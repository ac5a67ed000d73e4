/*
 * Shows one received order passed in the intent under "receiveorder", lets the user pick one of
 * their own cars from a dropdown popup, and submits a price for that order. A full-screen popup
 * can also show the trip's extra info. onCreate fills the views, loads cars through requestMyCar
 * and wires three click listeners. Picking a row in the car popup posts its index to myHandler,
 * which copies that car's number, seating and id into fields the submit listener reads. carList
 * and listitem are shared by requestMyCar, the popup builder and the handler, so a row index is
 * valid only while both lists come from the same request.
 */
package com.example.busdock;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.entity.ReceiveOrder;
import com.example.entity.carInfo;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReceiveActivity extends AbActivity {
	ReceiveOrder receive;
	
	@AbIocView(id = R.id.relayout)
	private RelativeLayout mRelayout;
	@AbIocView(id = R.id.conname)
	private TextView conname;
	@AbIocView(id = R.id.tv_from)
	private TextView tv_from;
	@AbIocView(id = R.id.tv_to)
	private TextView tv_to;
	@AbIocView(id = R.id.tv_start_time)
	private TextView tv_start_time;
	@AbIocView(id = R.id.tv_end_time)
	private TextView tv_end_time;
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_phone)
	private TextView tv_phone;
	@AbIocView(id = R.id.orderReceive)
	private TextView orderReceive;
	@AbIocView(id = R.id.et_price)
	private EditText et_price;
	@AbIocView(id = R.id.tv_orderreceive_car)
	private TextView tv_orderreceiver;
	@AbIocView(id = R.id.extrainfo)
	private TextView extrainfo;

	@AbIocView(id = R.id.iv2_receive)
	private ImageView iv2;
	@AbIocView(id = R.id.tv_seatType)
	private TextView tv_seatType;
	@AbIocView(id = R.id.tv_seat_num)
	private TextView tv_seat_num;
	@AbIocView(id = R.id.tv_price2)
	private TextView tv_price2;
	/**
	 * Copied from the order in onCreate and sent as "carneedinginfoid" when the order is
	 * submitted.
	 */
	private String carNeedingInfoId;

	/**
	 * Base address set in onCreate; requestMyCar and the submit listener append their paths to it,
	 * so both need onCreate to have run first.
	 */
	public String URL = null;

	// 弹出菜单PopupWindow对象
	private PopupWindow popup;
	private PopupWindow popup1;
	// popupwindow里ListView的数据
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	/**
	 * Cars from the last requestMyCar, in reverse server order; index i matches row i of listitem.
	 */
	private List<carInfo> carList = new ArrayList<carInfo>();

	/**
	 * carId, carNumber and seating hold the chosen car; until a row is picked, carId and seating
	 * stay 0 and are sent as 0.
	 */
	private int carId;
	private String carNumber;
	private int seating;
	/**
	 * Created with the activity on the main thread, so selections are applied on the UI thread
	 * after the item click callback returns.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Row index from the car popup, used straight as an index into carList.
				int position=msg.getData().getInt("position");
				Log2.e(getClass(), "position="+position);
		
			tv_orderreceiver.setText(carList.get(position).getCarNumber());
			Log2.e(getClass(),"CarNumber="+ carList.get(position).getCarNumber());
			carNumber=carList.get(position).getCarNumber();
			seating=carList.get(position).getSeating();
			carId=carList.get(position).getCarid();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_orderreceive);

		new HttpUtil();

		URL = "http://www.coach-hire.example";
		InitTitleBar.setTitleBar(this, "接单", 20, R.drawable.back_n_2, -1);
		// Offline, receive stays null and no listeners are attached, so the screen keeps its
		// layout defaults and taps do nothing.
		if (!HttpGetDataUtil.isConnectivity(this)) {
			AbToastUtil.showToast(this, "网络未连接无法查询接单信息");
		} else {
			receive = (ReceiveOrder) getIntent().getSerializableExtra(
					"receiveorder");
			// timestart and timeend go through Date(long), so they are epoch milliseconds; only
			// the day is shown.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			conname.setText(receive.getComname());
			carNeedingInfoId = receive.getCarneedinginfoId();
			tv_from.setText(receive.getPosstart());
			tv_to.setText(receive.getPosdest());
			tv_start_time.setText(formatter.format(new Date(receive
					.getTimestart())));
			tv_end_time.setText(formatter.format(new Date(receive.getTimeend())));
			tv_name.setText(receive.getAcntname());
			tv_phone.setText(receive.getMobile());

			tv_seat_num.setText(receive.getSeating() + "人");
			// requestMyCar finishes before returning, so the size check below sees the loaded
			// list; an empty or failed load shows the no-cars label.
			requestMyCar();
			if (carList.size() == 0) {
				tv_orderreceiver.setText("暂无车辆");
			} else {
				tv_orderreceiver.setText("请选择车辆");
			}

			// getExtraInfo must not be null here; an empty string shows the no-trip-info text
			// instead.
			if (receive.getExtraInfo().length() != 0) {
				extrainfo.setText(receive.getExtraInfo());
			} else {
				extrainfo.setText("无行程信息");
			}

			// Waytype 1 is one-way and 2 is round trip; any other value leaves the label and image
			// at their layout defaults.
			int flag = receive.getWaytype();
			Log2.e(this, "666666666666");
			if (flag == 1) {
				tv_seatType.setText("（单程）");
				iv2.setBackgroundResource(R.drawable.singlego);
			} else if (flag == 2) {
				tv_seatType.setText("（双程）");
				iv2.setBackgroundResource(R.drawable.comego);
				Log2.e(this, "555555");
			}

			// Both prices are trimmed strings compared with "0": price "0" and fixprice "0" gives
			// an editable "0" marked negotiable; price "0" and fixprice "1500" locks the field at
			// 1500 as a fixed price; price "800" and fixprice "0" gives an editable 800; both
			// non-zero only shows an error toast.
			String price = receive.getPrice().trim();
			Log2.e(getClass(), "price=" + price);
			String fixPrice = receive.getFixprice().trim();
			Log2.e(getClass(), "fixPrice=" + fixPrice);
			if (price.equals("0")) {
				if (fixPrice.equals("0")) {
					et_price.setText(price);
					tv_price2.setText("可议");
				} else {
					et_price.setText(fixPrice);
					et_price.setEnabled(false);
					tv_price2.setText("一口价");
				}

			} else {
				if(fixPrice.equals("0")){
				et_price.setText(price);
				Log2.e(getClass(), "price=" + price);
				Log2.e(getClass(), "fixPrice=" + fixPrice);
				tv_price2.setText("可议");
				}
				else{
					AbToastUtil.showToast(this, "报价出错");
				}
			}

			// Sends whatever the price field holds as "fixprice"; status 0 shows the server's info
			// and closes the screen, any other status shows the info and stays, and a null
			// response shows a disconnect toast.
			orderReceive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject params = new JSONObject();
					try {
						params.put("carneedinginfoid", carNeedingInfoId);
						params.put("fixprice", et_price.getText().toString());
						params.put("carid", carId);
					
						params.put("seating", seating);
						JSONObject object = HttpClientUtil.post(URL
								+ "/order/choosecarneedinginfo", params, OrderReceiveActivity.this);
						if (object != null) {
							if (object.getInt("status") == 0) {
								AbToastUtil.showToast(OrderReceiveActivity.this,
										object.getString("info"));
								finish();
							} else {
								AbToastUtil.showToast(OrderReceiveActivity.this,
										object.getString("info"));
							}
						} else {
							AbToastUtil.showToast(OrderReceiveActivity.this,
									"服务断开连接[3]");
						}

					} catch (JSONException e) {
						// JSON errors are only printed; the user gets no message.
						e.printStackTrace();
					}

				}
			});

			// Toggles the car popup; every opening refetches cars and rebuilds the popup.
			tv_orderreceiver.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log2.e(OrderReceiveActivity.this, "ssssssss");
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					} else {
						initPopupWindow();
						popup.showAsDropDown(tv_orderreceiver);
					}
				}
			});

			mRelayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log2.e(OrderReceiveActivity.this, "ssssssss");
					if (popup1 != null && popup1.isShowing()) {
						popup1.dismiss();
					} else {
						initPopupWindow1();
						// initPopupWindow1 leaves popup1 null when offline and no popup was built
						// before.
						if (popup1 != null) {
							popup1.showAsDropDown(mRelayout);
						}
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the car popup each time it opens. requestMyCar refills carList and empties
	 * listitem, so the rows are rebuilt from the list that selections index.
	 */
	public void initPopupWindow() {
		if (HttpGetDataUtil.isConnectivity(this)) {
			requestMyCar();
		} else {
			AbToastUtil.showToast(this, "无网络连接");
		}
		// The popup is built even offline; then carList and listitem keep their previous contents.
		View popView = getLayoutInflater().inflate(
				R.layout.emptyactivity_bg, null, false);
		popup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		// A non-null background is what lets outside touches and the back key dismiss the popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);

		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ListView licenseList = (ListView) popView.findViewById(R.id.licenseList);

		// After an online requestMyCar listitem is always empty, so rows are rebuilt; offline the
		// old rows are reused.
		if (listitem.size() == 0) {
			for (int i = 0; i < carList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("license", carList.get(i).getCarNumber());
				map.put("seating", carList.get(i).getSeating() + "人");
				listitem.add(map);
			}
		}

		SimpleAdapter adapter = new SimpleAdapter(this, listitem,
				R.layout.emptyactivity_licenseandseat, new String[] { "license",
						"seating" }, new int[] { R.id.tv_empty_license,
						R.id.tv_empty_seating });
		licenseList.setAdapter(adapter);

		licenseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapt, View view,
					int position, long id) {
				// The selection is handed to myHandler by row index, and the popup is dismissed
				// straight after posting.
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				Log2.e(getClass(), "position="+position);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
				popup.dismiss();
			}
		});
	
	}

	/**
	 * Builds the full-screen extra info popup. When offline popup1 is not created, so the caller
	 * shows the previous instance, or nothing if none was built yet.
	 */
	public void initPopupWindow1() {
		Log2.e(getClass(), "initPopupWindow1");
		if (HttpGetDataUtil.isConnectivity(this)) {

			View popView1 = getLayoutInflater().inflate(R.layout.extrainfo,
					null, false);
			popup1 = new PopupWindow(popView1, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			popup1.setFocusable(true);
			popup1.setBackgroundDrawable(new BitmapDrawable());
			popup1.setOutsideTouchable(true);

			popup1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			TextView mTv = (TextView) popView1.findViewById(R.id.tv_detail);
			// receive is set here, since this method is reached only through a listener added in
			// the online branch of onCreate.
			mTv.setText(receive.getExtraInfo());
		} else {
			AbToastUtil.showToast(this, "无网络连接");
		}

	}
	
	/**
	 * Replaces carList with the first page of up to 100 cars and drops the popup rows built from
	 * the old list. "cnt" drives the loop, so it must not exceed the length of "lst"; a JSON error
	 * stops the loop and keeps the cars read so far, unreversed.
	 */
	public void requestMyCar(){
		carList.clear();
		listitem.clear();
		String url = URL + "/car/list?currentpage=1&pagesize=100";
		JSONObject json = HttpClientUtil.get(url);
		Log2.e(getClass(), "json=" + json);
		if (json != null) {
			try {
				// "cnt", "seating", "acntid" and "carid" must be JSON integers; the casts throw
				// ClassCastException, which the catch below does not handle.
				for(int i=0;i<(Integer)json.get("cnt");i++){		
					carInfo car=new carInfo();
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

				// Server order [A, B, C] becomes [C, B, A], so popup row 0 is C.
				Collections.reverse(carList);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// On a null response both lists stay empty after the clears above.
			AbToastUtil.showToast(this, "服务器出错");
		}

		
	}

}
