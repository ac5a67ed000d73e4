/*
 * Shows a read-only detail view of an order passed under "receiveorder": company, route, dates,
 * contact, seat count, trip type and a single price. Tapping the trip area toggles a full-screen
 * popup with the order's extra info, built by initPopupWindow. Nothing is filled or wired when
 * there is no connectivity at creation.
 */
package com.example.busdock;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.entity.ReceiveOrder;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class OrderReceiveActivity2 extends AbActivity {
	private ReceiveOrder receive;

	@AbIocView(id = R.id.relayout2)
	private RelativeLayout mRelayout2;
	@AbIocView(id = R.id.tv_x_from)
	private TextView tv_from;
	@AbIocView(id = R.id.tv_x_to)
	private TextView tv_to;
	@AbIocView(id = R.id.tv_x_start_time)
	private TextView tv_start_time;
	@AbIocView(id = R.id.tv_x_end_time)
	private TextView tv_end_time;
	@AbIocView(id = R.id.tv_x_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_x_phone)
	private TextView tv_phone;
	@AbIocView(id = R.id.x_extrainfo)
	private TextView extrainfo;
	@AbIocView(id = R.id.iv2_orderdetail)
	private ImageView iv2;
	@AbIocView(id = R.id.x_conname)
	private TextView x_conname;
	@AbIocView(id = R.id.tv_x_seatType)
	private TextView tv_seatType;
	@AbIocView(id = R.id.tv_x_price1)
	private TextView tv_price1;
	@AbIocView(id = R.id.tv_x_seat_num)
	private TextView tv_seat_num;

	private String acntId;
	private String carNeedingInfoId;

	public String URL = null;

	// 行程信息弹出窗口
	private PopupWindow popup;
	/**
	 * The popup here lists no cars; this field is only allocated.
	 */
	private List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	private int carId;
	private String carNumber;
	private int seating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.orderreceive2);

		new HttpUtil();

		URL = "http://www.coach-hire.example";
		InitTitleBar.setTitleBar(this, "详情", 20, R.drawable.back_n_2, -1);
		// Offline, receive stays null and no listener is attached, so the views keep their layout
		// defaults.
		if (!HttpGetDataUtil.isConnectivity(this)) {
			AbToastUtil.showToast(this, "网络未连接无法查询接单信息");
		} else {
			receive = (ReceiveOrder) getIntent().getSerializableExtra(
					"receiveorder");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			x_conname.setText(receive.getComname());
			tv_from.setText(receive.getPosstart());
			tv_to.setText(receive.getPosdest());
			// timestart and timeend are epoch milliseconds passed to Date(long); only the day is
			// shown.
			tv_start_time.setText(formatter.format(new Date(receive
					.getTimestart())));
			tv_end_time
					.setText(formatter.format(new Date(receive.getTimeend())));
			tv_name.setText(receive.getAcntname());
			tv_phone.setText(receive.getMobile());

			tv_seat_num.setText(receive.getSeating() + "人");

			if (receive.getExtraInfo().length() != 0) {
				extrainfo.setText(receive.getExtraInfo());
			} else {
				extrainfo.setText("无行程信息");
			}

			// Same waytype codes as the order screen, 1 for one-way and 2 for round trip, labelled
			// with ASCII parentheses; other values keep the layout defaults.
			int flag = receive.getWaytype();
			if (flag == 1) {
				tv_seatType.setText("(单程)");
				iv2.setBackgroundResource(R.drawable.singlego);
			} else if (flag == 2) {
				tv_seatType.setText("(双程)");
				iv2.setBackgroundResource(R.drawable.comego);
			}
			String price = receive.getPrice().trim();
			String fixPrice = receive.getFixprice().trim();
			// Price "0" shows fixprice, e.g. "1500"; any other price, e.g. "800", is shown even if
			// fixprice is also set.
			if (price.equals("0")) {
				tv_price1.setText(fixPrice);
			} else {
				tv_price1.setText(price);
			}

			mRelayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					} else {
						initPopupWindow();
						// initPopupWindow leaves popup null when offline and none was built
						// before.
						if (popup != null) {
							popup.showAsDropDown(mRelayout2);
						}
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the extra info popup on every open. Offline, popup is not replaced, so the caller
	 * shows the previous instance, or nothing if none exists yet.
	 */
	public void initPopupWindow() {
		if (HttpGetDataUtil.isConnectivity(this)) {

			View popView1 = getLayoutInflater().inflate(R.layout.extrainfo,
					null, false);
			popup = new PopupWindow(popView1, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);

			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			TextView mTv = (TextView) popView1.findViewById(R.id.tv_detail);
			// receive is set here, since this method is reached only through the listener added in
			// the online branch of onCreate.
			mTv.setText(receive.getExtraInfo());
		} else {
			AbToastUtil.showToast(this, "无网络连接");
		}
	}
}
