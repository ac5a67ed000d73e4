/*
 * Confirmation screen for an order. When the yes button is pressed, it reads the
 * "carneedinginfoid" string extra from the launching intent and posts it as JSON to URL +
 * "/order/fixgenorder". A status of 0 opens MyOrderMainActivity, and every other outcome shows a
 * toast.
 */
package com.example.busdock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ccActivity extends AbActivity{
		public Button yes;
		public Button no;
		public String carNeedingInfoId;
		public String URL;
		public TextView tx;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setAbContentView(R.layout.cc);
			// init must run first, because it assigns yes and URL, which the listener uses.
			init();
			yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONObject params=new JSONObject();
					try {
						Intent intent=getIntent();
						carNeedingInfoId=intent.getStringExtra("carneedinginfoid");
						params.put("carneedinginfoid", carNeedingInfoId);
						JSONObject object=HttpClientUtil.post(URL+"/order/fixgenorder", params,ccActivity.this);
						// A null response is reported as a lost connection. A status other than 0
						// shows the server's info text after the generic message.
						if(object != null){
							if(object.getInt("status")==0){
								AbToastUtil.showToast(ccActivity.this, "您已经获得订单");
								AbToastUtil.showToast(ccActivity.this, object.getString("info"));
								startActivity(new Intent(ccActivity.this, MyOrderMainActivity.class));
							}else{
								AbToastUtil.showToast(ccActivity.this, "订单确认异常请联系客服");
								AbToastUtil.showToast(ccActivity.this, object.getString("info"));
							}
						}else{
							AbToastUtil.showToast(ccActivity.this, "服务断开连接");
						}
						
						
					} catch (JSONException e) {
						// Covers the put call and getInt or getString on a response that lacks
						// those keys.
						e.printStackTrace();
						AbToastUtil.showToast(ccActivity.this, "订单确认异常请联系客服");
					}
				}
			});
			
			
		}
		public void init(){
			yes=(Button) this.findViewById(R.id.yes);
			no=(Button) this.findViewById(R.id.no);
			tx=(TextView)this.findViewById(R.id.txOrYes);
			new HttpUtil();
			URL="http://api.transit.example";
			
		}
	}
