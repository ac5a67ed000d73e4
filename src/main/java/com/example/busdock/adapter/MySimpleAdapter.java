/*
 * Lets `SimpleAdapter` bind each row, then gives the row's confirm button a click handler that
 * posts that row's id from `carneedid` to the order endpoint. On status 0 it shows the server's
 * info and calls the host's `confirmOrder2(1)`. On other statuses it shows the info, and on a null
 * result or a JSON error it shows a numbered failure toast.
 */
package com.example.busdock.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.busdock.R;
import com.example.busdock.myinterface.ConfirmOrderListener2;
import com.example.http.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySimpleAdapter extends SimpleAdapter {
	Context context;
	/**
	 * Ids indexed by row position, so this list must stay parallel to the adapter's data.
	 */
	ArrayList<String> carneedid = null;
	private ConfirmOrderListener2 confirm;
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to,ArrayList<String> carneedid) {
		
		super(context, data, resource, from, to);
		this.context = context;
		
		 this.carneedid = carneedid;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View v = super.getView(position, convertView, parent);

		final Button btn = (Button) v.findViewById(R.id.btn_confirmm);
		// The context must implement ConfirmOrderListener2, or the first getView throws a
		// ClassCastException.
		confirm=(ConfirmOrderListener2)context;
		final int p = position;
		Log.d("Position", (Integer.toString(position)));

		// Confirms the order of this row on the server
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try{
					JSONObject obj=new JSONObject();
					// Position p must be a valid index into carneedid, or the click throws
					// IndexOutOfBoundsException.
					obj.put("carneedinginfoid", carneedid.get(p));

					
					Log.e("cc", carneedid.get(p));
					
					String URL="http://www.coach-service.example";
					
					JSONObject obj_result=HttpClientUtil.post(URL+"/order/fixgenorder",obj,context);
					if(obj_result!=null){
						// A missing status or info key throws JSONException, which lands in the
						// catch and shows failure toast [2].
						if(obj_result.getInt("status")==0){
							Toast.makeText(context,obj_result.getString("info").toString(), Toast.LENGTH_SHORT).show();
							confirm.confirmOrder2(1);
							
						}
						else{
							Toast.makeText(context,obj_result.getString("info").toString(), Toast.LENGTH_SHORT).show();
						}
						
						}
					else{
						Log.e("cc","null");
						Toast.makeText(context,"确认订单失败[1]", Toast.LENGTH_SHORT).show();
					}
				}
				catch(JSONException ee){
					Log.e("cc","exp");
					Toast.makeText(context,"确认订单失败[2]", Toast.LENGTH_SHORT).show();
				}
				
			}

		});

		return v;

	}

}
