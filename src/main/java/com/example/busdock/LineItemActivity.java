/*
 * Shows the details of one Order passed in by the order list under the "orderDetial" extra. Its
 * order date and start time are formatted to the hour, and its state is shown as checkboxes. The
 * views are fields injected through @AbIocView from the layout set in onCreate.
 */
package com.example.busdock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.entity.Order;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LineItemActivity extends AbActivity{
	/**
	 * Each annotated field is bound to the view with the given id once setAbContentView has set
	 * the layout, which is why onCreate sets the layout before touching any of them.
	 */
	@AbIocView(id = R.id.tv_input_travelagency)
	private TextView tv_input_travelagency;
	@AbIocView(id = R.id.tv_phoneNum)
	private TextView tv_phoneNum;
	@AbIocView(id = R.id.tv_input_dateOfOrder)
	private TextView tv_dateOfOrder;
	@AbIocView(id = R.id.tv_input_contact)
	private TextView tv_contact;
	@AbIocView(id = R.id.tv_input_dateOfStart)
	private TextView tv_dateOfStart;
	@AbIocView(id = R.id.tv_input_numOfpeople)
	private TextView tv_numOfPeople;
	@AbIocView(id = R.id.cb_1)
	private CheckBox cb_1;
	@AbIocView(id = R.id.cb_2)
	private CheckBox cb_2;
	@AbIocView(id = R.id.cb_3)
	private CheckBox cb_3;
	@AbIocView(id = R.id.cb_4)
	private CheckBox cb_4;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加layout视图
		setAbContentView(R.layout.myorder_item);		
		//设置标题栏
		InitTitleBar.setTitleBar(this, "订单详情", 20, R.drawable.back_n_2, -1);
		//得到订单详情信息
		Intent in = this.getIntent();
		// The key must match the one the list screen uses when it starts this activity; a missing
		// extra makes order null and the next line throws.
		Order order = (Order)in.getSerializableExtra("orderDetial");
		Log.e("linelistiyem", order.getSeating()+"");
		tv_numOfPeople.setText(order.getSeating()+"人");
		//更改时间显示
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
		// Order date and start time are both treated as epoch milliseconds and formatted as
		// "yyyy-MM-dd HH".
		Date dt = new Date(order.getDtorder());
		String mDate = sdf.format(dt);
		tv_input_travelagency.setText(order.getComname());
		tv_dateOfOrder.setText(mDate);
		tv_contact.setText(order.getContact());
		
		sdf = new SimpleDateFormat("yyyy-MM-dd HH");
		dt = new Date(order.getTimestart());
		mDate = sdf.format(dt);
		tv_dateOfStart.setText(mDate);
		tv_phoneNum.setText(order.getPhonenum());
		// State 1 checks only the first box; 2, 4 and 5 check only the second; 6 checks only the
		// third; any other value leaves all boxes as the layout set them, and cb_4 is never
		// changed here.
		switch(order.getState()){
		case 1:
			cb_1.setChecked(true);
			cb_2.setChecked(false);
			cb_3.setChecked(false);
			break;
		case 2:
		case 4:
		case 5:
			cb_1.setChecked(false);
			cb_2.setChecked(true);
			cb_3.setChecked(false);
			break;
		case 6:
			cb_1.setChecked(false);
			cb_2.setChecked(false);
			cb_3.setChecked(true);
			break;
		}
	}
	public void setCheckBoxStatement(){
		
	}
	@Override
    protected void onStart() {
        super.onStart();
    }
}
