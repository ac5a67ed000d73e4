/*
 * Builds the app's home screen: a QR scanner entry, a "coming soon" area, a new-order button, a
 * list of pending orders and a looping banner. onCreateView sets URL before anything else, because
 * getData and the banner click handler both build on it. getData fetches new orders, then
 * batch-fetches account records to fill in company names by matching account ids. It returns rows
 * whose keys match the adapter's from-keys. The scanner is started with request code 1, and its
 * result comes back through onActivityResult, where only http or https links open in MyWebView.
 */
package com.example.busdock.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.example.busdock.CaptureActivity;
import com.example.busdock.MyWebView;
import com.example.busdock.R;
import com.example.busdock.WebActivity;
import com.example.busdock.application.MyApplication;
import com.example.busdock.myinterface.NewOrderInterface;
import com.example.busdock.util.Log2;
import com.example.entity.NewOrders;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app主页fragment
 *
 */
public class busDockFragment extends Fragment {
	private View view;//fragment视图
	private View layout_neworder;//立即下单
	private View layout_event;//敬请期待
	private MyApplication mApplication;//应用对象
	private ListView listView;//接单信息
	private LinearLayout qrcode;//二维码
	private List<Map<String, Object>> list;
	private SimpleAdapter simpleAdapter;
	private NewOrderInterface newOrderinterface;
	private AbActivity mActivity;
	LayoutInflater mInflater;
	// 首页广告条
	private CycleViewPager cycleViewPager;

	private List<ImageView> views = new ArrayList<ImageView>();

	private int[] images = { R.drawable.banner, R.drawable.banner2 };

	private String URL=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		HttpUtil h=new HttpUtil();
		// Must be assigned before getData runs below, since every request path there is appended
		// to this base.
		URL="http://www.shuttle-portal.example";
		// Both casts require the host activity to extend AbActivity and implement
		// NewOrderInterface; otherwise a ClassCastException is thrown here.
		mActivity = (AbActivity)getActivity();
		newOrderinterface =(NewOrderInterface)getActivity();
		view = inflater.inflate(R.layout.mainfragment, container, false);
		mApplication=(MyApplication)getActivity().getApplication();
		qrcode =(LinearLayout)view.findViewById(R.id.qrcode);
		qrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),CaptureActivity.class);
				mApplication.setFlag(1);
				// Calling startActivityForResult on the fragment routes the result to this
				// fragment's onActivityResult, where request code 1 is the only case handled.
				busDockFragment.this.startActivityForResult(intent, 1);
				Log2.e(busDockFragment.class, "entry CaptureActivity");
			}
		});
		layout_event=view.findViewById(R.id.layout_event);
		layout_event.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Log2.e(busDockFragment.class, "敬请期待");
				AbToastUtil.showToast(getActivity(), "敬请期待");
			}
		});
		layout_neworder=view.findViewById(R.id.layout_neworder);
		layout_neworder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				newOrderinterface.startNewOrder();
			}
		});
		listView =(ListView)view.findViewById(R.id.busdocklist);
		list=getData();//获取接单数据
		// getData returns null only when offline; an empty list is substituted so the adapter
		// always has data to bind.
		if(list==null)
		{
			list=new ArrayList<Map<String, Object>>();
		}
		// The keys are matched to the view ids by position ("image" to busimage, "carId" to
		// tv_carid, and so on), and they must equal the keys getData puts into each map.
		simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.busdocklist_item, new String[]{"image","carId","hotel","time"}, new int[]{R.id.busimage,R.id.tv_carid,R.id.tv_hotel,R.id.tv_time});
		listView.setAdapter(simpleAdapter);
		mInflater = LayoutInflater.from(getActivity());

		initialize();//广告栏

		return view;
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		// The banner is looked up through the activity's framework FragmentManager, so the
		// activity layout must contain this fragment id for the calls below to work.
		cycleViewPager = (CycleViewPager) getActivity().getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		// 首尾各多放一张图片，用于循环滚动；视图重建时先清掉上次的图片
		views.clear();
		// With two images, views becomes [banner2, banner, banner2, banner]: the last image, both
		// real images, then the first. This gives the pager a wrap-around page at each end.
		views.add(setImageView(getActivity(), images[images.length - 1]));
		for (int i = 0; i < images.length; i++) {
			views.add(setImageView(getActivity(), images[i]));
		}
		views.add(setImageView(getActivity(), images[0]));
		// 将数据装入CycleViewpager
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, mAdCycleViewListener);
		cycleViewPager.setWheel(true);

		// 设置轮播时间
		cycleViewPager.setTime(4000);
		// 设置指示器居中
		cycleViewPager.setIndicatorCenter();
	}
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Clicks are only handled in cycle mode, where the extra leading page shifts every
			// index by one.
			if (cycleViewPager.isCycle()) {
				String url=null;

				// 去掉循环用的首张图片
				position = position - 1;
				// Example: a click on pager position 1 becomes 0 and opens URL, and position 2
				// becomes 1 and sends "empty". Any other position leaves url null.
				if(position==0)
				{
					url=URL;
				}
				else if(position==1)
				{
					url="empty";
				}
				Intent intent=new Intent(getActivity(),WebActivity.class);
				intent.putExtra("url", url);
				// WebActivity receives the adjusted position as well, so it sees the same 0-based
				// index used to pick the url.
				intent.putExtra("position", position);
				startActivity(intent);

			}
		}
	};
	/**
	 * 设置ImageView
	 * @param context
	 * @param resId
	 * @return
	 */
	public ImageView setImageView(Context context, int resId) {
		// Inflating with a null root drops the root's layout params, and view_banner's root must
		// be an ImageView for this cast.
		ImageView imageView = (ImageView) LayoutInflater.from(context)
				.inflate(R.layout.view_banner, null);
		imageView.setImageResource(resId);
		return imageView;
	}

	/**
	 * 初始化接单信息
	 */
	public List<Map<String, Object>> getData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		List<Integer> imageurl = new ArrayList<Integer>();
		List<Object> usenumber = new ArrayList<Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The connectivity check comes first, so when offline a toast is shown and null is
		// returned without any request.
		boolean isConnection=HttpGetDataUtil.isConnectivity(getActivity());
		
		
		if(isConnection==false)//网络未连接
		{
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			list=null;
		}
		else{
            JSONObject obj=HttpClientUtil.get(URL+"/order/listneworders");
            if(obj!=null)
            {
    			try {
    				// The first response's "extraobj" array is parsed into order objects; these
    				// supply the car number and date of each row.
    				List<NewOrders> newOrders=JSON.parseArray(obj.getJSONArray("extraobj").toString(),NewOrders.class);
    				JSONArray jsonList=new JSONArray();
    				JSONObject newObj=new JSONObject();
    				for(int i=0;i<newOrders.size();i++)
    				{
    					// Every order's account id is collected into {"ids": [...]}, and that
    					// object is the body of the batch account request.
    					jsonList.put(newOrders.get(i).getUseacntid());
    				}
    				newObj.put("ids", jsonList);
                    JSONObject obj2=HttpClientUtil.post(URL+"/account/info/batch", newObj, getActivity());
                    if(obj2!=null)
                    {
                        // Status 0 means success; any other status shows the server's "info" text,
                        // and the list stays empty.
                        if(obj2.getInt("status")==0)
                        {
                        	Log2.e(busDockFragment.class, obj2.toString());
                        	List<NewOrders> newOrders2=JSON.parseArray(obj2.getJSONArray("extraobj").toString(),NewOrders.class);
                        	Log.e("feia", newOrders2.toString());
                        	// Each order is checked against every account record; when ids match,
                        	// the record's company name is copied in. The last match wins, and an
                        	// order with no match keeps its parsed name.
                        	for(int i=0;i<newOrders.size();i++)
                        	{
                        		for(int j=0;j<newOrders2.size();j++)
                        		{
                        			if(newOrders.get(i).getUseacntid()==newOrders2.get(j).getAcntid())
                        			{
                        				newOrders.get(i).setComname(newOrders2.get(j).getComname());
                        			}
                        		}
                        	}
                    
                    //数据封装
    				for (int i = 0; i < obj.getJSONArray("extraobj").length(); i++) {		
    					// One row per order; the loop bound is the length of the same "extraobj"
    					// array that was parsed into newOrders.
    					Map<String, Object> map =new HashMap<String, Object>();
    					map.put("image", R.drawable.bg_peoplenum);
    					map.put("carId", newOrders.get(i).getCarnumber());
    					map.put("hotel", newOrders.get(i).getComname());
    					// getDtfix is taken as epoch milliseconds and shown as a day only; for
    					// example, 86400000 formats as 1970-01-02 in a UTC time zone.
    					map.put("time", formatter.format(new Date(newOrders.get(i).getDtfix())));
    					list.add(map);
    				}
                  } 
                    else
                    {
                    	AbToastUtil.showToast(getActivity(), obj2.getString("info"));  
                    }
                   }
                    else
                    {
                    	 AbToastUtil.showToast(getActivity(), "服务器断开连接");  
                   }
    			} catch (JSONException e) {
    				
    				// On a JSON failure, the stack trace is printed and the list is returned as
    				// filled up to that point.
    				e.printStackTrace();
    			}
            }
            else
            {
            	 AbToastUtil.showToast(getActivity(), "服务器断开连接");
            }
			
		}
		// Null only in the offline case; server or parse failures yield a list that may be empty.
		return list;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){ 
		// resultCode is not checked; a missing data intent is what signals a failed scan.
		switch(requestCode){
		case 1:
			if(data!=null){
				String result = data.getStringExtra("result");

				if(result!=null){
					Uri content_url = Uri.parse(result);
					String scheme = content_url.getScheme();
					// Only http and https schemes open in MyWebView; any other scheme shows the
					// parse-failure toast, while a null result does nothing.
					if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
						Intent intent = new Intent(getActivity(), MyWebView.class);
						intent.setData(content_url);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "二维码解析失败", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getActivity(), "二维码解析失败", Toast.LENGTH_SHORT).show();
			}
		}
		// The superclass is called for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data); 
	}
}
