/*
 * Shows the details of one empty car passed in through the "carorder" intent extra. It fills eight
 * text views with the car's plate, route, start and end dates, contact name, phone and seat count.
 * With no network connection it only shows a toast and leaves the views unfilled.
 */
package com.example.busdock;

import android.os.Bundle;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.entity.EmptyCar;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EmptyCarDetailActivity extends AbActivity{
 
	@AbIocView(id =R.id.ed_carnumber)
	private TextView carnumber;
	@AbIocView(id =R.id.ed_from)
	private TextView ed_from;
	@AbIocView(id =R.id.ed_to)
	private TextView ed_to;
	@AbIocView(id =R.id.ed_start_time)
	private TextView ed_start_time;
	@AbIocView(id =R.id.ed_end_time)
	private TextView ed_end_time;
	@AbIocView(id =R.id.ed_name)
	private TextView ed_name;
	@AbIocView(id =R.id.ed_phone)
	private TextView ed_phone;
	@AbIocView(id =R.id.ed_seat_num)
	private TextView ed_seat_num;
	
	public String URL = null;
	EmptyCar carorder;
	 
	 
	 @SuppressWarnings("deprecation")
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        setAbContentView(R.layout.empty_cardetail);
		 new HttpUtil();
	        URL = "http://www.transit-app.example";
		 // 设置标题
			InitTitleBar.setTitleBar(this, "空车详情",  20,
					R.drawable.back_n_2, -1);
			// The extra is read only when a connection exists, so offline the screen opens with
			// every field blank.
			if(!HttpGetDataUtil.isConnectivity(this)){
				AbToastUtil.showToast(EmptyCarDetailActivity.this, "网络未连接无法查询接单信息");
			}else{
				carorder = (EmptyCar) getIntent().getSerializableExtra(
						"carorder");
				// The start and end times are taken as epoch milliseconds and shown to the day
				// only.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				carnumber.setText(carorder.getCarnumber());
				ed_from.setText(carorder.getPosstart());
				ed_to.setText(carorder.getPosdest());
				ed_start_time.setText(formatter.format(new Date(carorder
						.getTimestart())));
				ed_end_time.setText(formatter.format(new Date(carorder
						.getTimeend())));
				ed_name.setText(carorder.getAcntname());
				ed_phone.setText(carorder.getMobile());
				// Seat count gets a "人" suffix, for example 12 shows as "12人".
				ed_seat_num.setText(carorder.getSeating()+"人");
				
				}
	 }
}
