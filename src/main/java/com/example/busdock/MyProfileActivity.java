/*
 * Shows the signed-in account's profile and avatar. onCreate sets the base URL and relaxes
 * StrictMode before calling getMyInfo, so the blocking request runs on the UI thread. getMyInfo
 * reads the account id from the "myShare" preferences, requests the account JSON and fills the
 * three text views and myInfo. The avatar is then decoded from a Base64 PNG string in the
 * "myheader" preferences, falling back to the bundled default image encoded the same way.
 */
package com.example.busdock;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.busdock.view.RoundImageView;
import com.example.entity.Person;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class MyProfileActivity extends AbActivity {
	@AbIocView(id=R.id.image_mp_header)
	private RoundImageView image_mp_header;	
	@AbIocView(id=R.id.edit_name)
	private TextView edit_name;
	@AbIocView(id=R.id.edit_phone)
	private TextView edit_phone;
	@AbIocView(id=R.id.edit_address)
	private TextView edit_address;
	SharedPreferences.Editor editor;
	SharedPreferences preferences ;
	SharedPreferences sp;
	
	Person myInfo=null;
	public String URL=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new HttpUtil();
		// Must be assigned before getMyInfo runs, because the request URL is built by appending to
		// this value.
		URL="http://www.transit-api.example";
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.myprofile);
    	//初始化 标题
		InitTitleBar.setTitleBar(MyProfileActivity.this, "我的资料", 20,R.drawable.back_n_2,-1);
		// permitAll lets the synchronous HttpClientUtil.get call in getMyInfo run on this main
		// thread without a StrictMode penalty.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        //从服务器得到个人信息
    	getMyInfo();

    	//默认头像转成Base64字符串
        ByteArrayOutputStream newbyteArrayOutputStream = new ByteArrayOutputStream();
        // The default avatar is encoded to the same Base64 PNG form as a stored one, so it can be
        // the getString fallback and share the decode path below. PNG is lossless, so the quality
        // value 80 has no effect.
        Bitmap newbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_header);
    	newbitmap.compress(Bitmap.CompressFormat.PNG, 80, newbyteArrayOutputStream);
    	byte[] newbyteArray = newbyteArrayOutputStream.toByteArray();
    	String newimageString = new String(Base64.encode(newbyteArray, Base64.DEFAULT));
		//从sharedpreferences 获取图片信息显示出来
    	sp=getSharedPreferences("myheader", MODE_PRIVATE);
		String imageString = sp.getString("image_header", newimageString);	
		byte[] byteArray = Base64.decode(imageString, Base64.DEFAULT);		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
		Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
		//显示头像
		image_mp_header.setImageBitmap(bitmap);
	}
	private void getMyInfo(){
		//发送请求,得到个人资料
		preferences=getSharedPreferences("myShare", this.MODE_PRIVATE);
		editor=preferences.edit();
		// -1 is the sentinel for no stored account id; no request is made in that case.
		int acntid=preferences.getInt("acntid", -1);
		//查询到用户id  进行服务器查询个人资料详情
		if(acntid==-1){
			AbToastUtil.showToast(MyProfileActivity.this,"获取我的资料失败");
		}else{
			if (!HttpGetDataUtil.isConnectivity(MyProfileActivity.this)) {
				AbToastUtil.showToast(MyProfileActivity.this,"网络没连接");
			} else {
				// For acntid 42 this gives URL + "/account/info?acntid=42".
				String url=URL+"/account/info?acntid="+acntid;
				JSONObject obj = HttpClientUtil.get(url);
				Log2.e(getClass(), "obj="+obj);
				// A null result is reported as a server error and leaves the views and myInfo
				// unchanged.
				if(obj!=null){
					// If any of the three keys is missing, getString throws. Views already set
					// keep their text, and myInfo stays null because it is built last.
					try{
						edit_name.setText(obj.getString("acntname"));
						edit_phone.setText(obj.getString("mobile"));
						edit_address.setText(obj.getString("acntaddr"));
						myInfo=new Person(obj.getString("acntname"), obj.getString("mobile"), null, obj.getString("acntaddr"));
					}catch(Exception e){
						AbToastUtil.showToast(MyProfileActivity.this,"获取我的信息失败1");
					}
					
				}else{
					AbToastUtil.showToast(MyProfileActivity.this,"服务器出错");
				}
			}
		}
	}
}
