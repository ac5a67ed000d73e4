/*
 * List adapter that fills each row through SimpleAdapter's key-to-view binding and wires the row's
 * confirm button to the hosting activity. The context passed to the constructor must implement
 * ConfirmOrderListener2, since getView casts it on every call and would throw ClassCastException
 * otherwise.
 */
package com.example.busdock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.example.busdock.R;
import com.example.busdock.myinterface.ConfirmOrderListener2;

import java.util.List;
import java.util.Map;

/**
 * 待确认订单列表的适配器，每行的确认按钮交给宿主activity处理
 */
public class MyOrderAdapter extends SimpleAdapter {
	private Context context;

	public MyOrderAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The listener is set again on every getView call, including for recycled rows, so a
		// reused button reports the position of the row it now shows.
		Button btn = (Button) v.findViewById(R.id.btn_confirmm);
		// 宿主activity(busDock)实现了ConfirmOrderListener2
		final ConfirmOrderListener2 confirm = (ConfirmOrderListener2) context;
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 确认该行订单
				confirm.confirmOrder2(position);
			}
		});
		return v;
	}
}
