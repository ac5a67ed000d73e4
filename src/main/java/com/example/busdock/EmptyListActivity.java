/*
 * Loads a paged list of empty cars from the server, fills in each car's plate and seat count
 * through a second batch request, and shows the rows in a pull-to-refresh list. Each onResume
 * opens a load dialog whose onLoad runs refreshTask, which calls request() for page 1 and rebuilds
 * every row. Pulling the footer runs loadMoreTask, which calls requestLoad() to append the next
 * page to the same backing list. emptyCarList1 and the adapter's list stay index-aligned, because
 * a long-press delete uses one position to remove from both. request() must have run before any
 * footer load, since it sets pageCount and creates emptyCarList1.
 */
package com.example.busdock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.example.entity.Car;
import com.example.entity.EmptyCar;
import com.example.entity.carInfo;
import com.example.entity.emptyCarInfo;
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
 * 空车列表
 */
public class EmptyListActivity extends AbActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	// 适配器
	private SimpleAdapter myListViewAdapter;
	// 下拉刷新view
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// ListView
	private ListView mListView = null;
	// 页面数据源
	private List<Map<String, Object>> list = null;
	private List<Object> arrayList = new ArrayList<Object>();
	private List<emptyCarInfo> emptyCarList = new ArrayList<emptyCarInfo>();
	private List<carInfo> carList = new ArrayList<carInfo>();
	private int total = 20;
	// 当前页
	private int currentPage = 1;
	// 加载对话框
	private AbLoadDialogFragment mDialogFragment = null;
	private JSONObject json;
	/**
	 * Entries behind the shown rows, in the same order. request() replaces this list and
	 * requestLoad() appends to it.
	 */
	private List<EmptyCar> emptyCarList1;
	/**
	 * One page fetched by requestLoad() before it is appended to emptyCarList1.
	 */
	private List<EmptyCar> emptyCarList2;
	/**
	 * Car records from the batch lookup, used only to copy plate and seat count onto matching
	 * entries.
	 */
	private List<Car> emptyCarList3;
	/**
	 * Set in request() as cnt/10+1. For example, cnt 25 gives 25/10+1 = 3 pages.
	 */
	private int pageCount;
	/**
	 * Base address set in onCreate; every request URL is built by appending a path to it.
	 */
	public String URL = null;
	String tag=" EmptyListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new HttpUtil();
		URL = "http://www.transit-app.example";
		super.onCreate(savedInstanceState);
		// 设置主界面View
		setAbContentView(R.layout.emptylistactivity_layout);
		// 初始化
		loadTitleBar();
		/** 下拉刷新 */
		loadPullToRefreshView();
		setListView();

	}

	/** 设置listview */
	public void setListView() {
		// The adapter keeps this exact list, so later code changes it only with clear, addAll and
		// remove, never by reassigning it.
		list = new ArrayList<Map<String, Object>>();
		mListView = (ListView) findViewById(R.id.mListView);
		myListViewAdapter = new SimpleAdapter(this, list,// 数据源
				R.layout.emptylistactivity_itemlist,// 显示布局
				new String[] { "tv_numOfBus", "tv_from", "tv_to", "dateOfStart",
						"dateOfend", "tv_countOfSeat" }, // 数据源的属性字段
				new int[] { R.id.tv_numOfBus, R.id.tv_from, R.id.tv_to,
						R.id.dateOfStart, R.id.dateOfend, R.id.tv_countOfSeat });

		// 长按弹出删除确认框
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// The long press only posts message 0 with the row position; the handler then opens
			// the confirmation dialog.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
				return false;
			}

		});
		mListView.setAdapter(myListViewAdapter);

	}

	/**
	 * Message 0 opens the delete confirmation for a position. Message 1 sends the delete and, on
	 * success, drops the row.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int position = msg.getData().getInt("position");
				loadDiolog(position);
				break;
			case 1:
				int position2 = msg.getData().getInt("position");
				Log.e(tag,"size="+list.size());
			if(HttpGetDataUtil.isConnectivity(EmptyListActivity.this)){
				// The id is read before the entry is removed, because removal shifts later
				// indices; offline or refused, the row stays in both lists.
				if (deleteRequest(emptyCarList1.get(position2).getEmptycarinfoid())) {
					list.remove(position2);
					emptyCarList1.remove(position2);
					myListViewAdapter.notifyDataSetChanged();
				}
				}else{
					AbToastUtil.showToast(EmptyListActivity.this, "无网络连接");
				}
			}
		}

	};

	/** 加载长按后弹出的确认框 */
	public void loadDiolog(int position) {
		// Copied into a final local so the confirm button's listener can capture it.
		final int mposition = position;
		// 一个自定义的布局，作为显示的内容
		View mView = mInflater
				.inflate(R.layout.emptylistactivity_text_button, null);
		// 显示自定义对话框
		AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
				R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
				R.animator.fragment_pop_top_exit);
		// 对对话框内部的组件进行相关的操作
		Button leftBtn1 = (Button) mView.findViewById(R.id.left_btn);
		Button rightBtn1 = (Button) mView.findViewById(R.id.right_btn);
		leftBtn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AbDialogUtil.removeDialog(EmptyListActivity.this);
			}
		});
		// Confirming closes the dialog and posts message 1, so the delete and the row removal
		// happen in the handler.
		rightBtn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AbDialogUtil.removeDialog(EmptyListActivity.this);
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("position", mposition);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
				// sendMessage only queues the message, so this logs the size from before the
				// delete is handled.
				Log.e(tag,"size="+list.size());
			}
		});
	}

	/**
	 * 加载头部标题栏
	 */
	public void loadTitleBar() {
		// 设置标题
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("空车列表");

		mAbTitleBar.setLogo(R.drawable.back_n);
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		mAbTitleBar.clearRightView();
		View rightViewApp = mInflater.inflate(R.layout.emptylistactivity_btn,
				null);
		mAbTitleBar.addRightView(rightViewApp);
		mAbTitleBar.setTitleTextMargin(20, 0, 0, 0);
		Button appBtn = (Button) rightViewApp.findViewById(R.id.appBtn_fabu);
		// Opens EmptyActivity. Coming back triggers onResume, which reloads the list from page 1.
		appBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EmptyListActivity.this,
						EmptyActivity.class);
				startActivity(intent);
			}
		});

		View logoView = new View(abApplication);
		Button btn = mAbTitleBar.getTitleTextButton();

		btn.setTextColor(Color.BLACK);
		btn.setTextSize(20);
		btn.getPaint().setFakeBoldText(true);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
	}

	/**
	 * 加载下拉刷新
	 */
	public void loadPullToRefreshView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	/**
	 * Rebuilds the whole list from page 1. It is called from the header pull and from the load
	 * dialog's onLoad.
	 */
	public void refreshTask() {
		AbLogUtil.prepareLog(EmptyListActivity.class);
		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@SuppressWarnings("unchecked")
			@Override
			public List<?> getList() {
				List<Map<String, Object>> newList = null;
				try {
					newList = new ArrayList<Map<String, Object>>();
					// Offline, no request is made and the rows come from whatever emptyCarList1
					// already holds. Before the first successful load that list is null, so the
					// exception is caught below and the result is empty.
					if (HttpGetDataUtil.isConnectivity(EmptyListActivity.this)) {
						request();
					
						}else{
							AbToastUtil.showToast(EmptyListActivity.this, "无网络连接");
						}
					
					for (int i = 0; i < emptyCarList1.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tv_numOfBus",emptyCarList1.get(i).getCarnumber());
						map.put("tv_from", emptyCarList1.get(i).getPosstart());
						map.put("tv_to", emptyCarList1.get(i).getPosdest());
						// Times are epoch milliseconds and are shown to the hour, for example
						// "2020-01-05 14".
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH");
						// 得到毫秒数
						Date dt = new Date(emptyCarList1.get(i).getTimestart());
						// 输出正常的格式
						String mDate = sdf.format(dt);
						map.put("dateOfStart", mDate);
						Date dt1 = new Date(emptyCarList1.get(i).getTimeend());
						// 输出正常的格式
						String mDate1 = sdf.format(dt1);
						map.put("dateOfend", mDate1);
						// Seat count comes from the batch lookup; if no car matched, it is the
						// value from the list response.
						map.put("tv_countOfSeat", emptyCarList1.get(i).getSeating());
						newList.add(map);
					}
				} catch (Exception e) {
					// Any failure, including a null list or a null batch reply, yields an empty
					// result, which update() shows as an empty list.
					newList.clear();
				}
				return newList;
			}

			@Override
			public void update(List<?> paramList) {
				// Closes the load dialog that the latest onResume opened.
				mDialogFragment.loadFinish();
				AbLogUtil.d(EmptyListActivity.class, "返回", true);
				List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
				// The shown rows are cleared before the check, so an empty result leaves the list
				// empty; the adapter is told either way.
				list.clear();

				if ((newList != null) && (newList.size() > 0)) {
					list.addAll(newList);
					newList.clear();
				}
				myListViewAdapter.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
		mAbTask.execute(item);

	}
	/**
	 * Fetches page 1 with a page size of 10 and resets currentPage. It then posts every carid to
	 * the batch endpoint and copies plate and seating onto the entries whose carid matches.
	 */
	public void request(){
		String url1 = URL + "/car/emptycarlist?type=2&seating=0&currentpage="
				+ 1 + "&pagesize=10";
		currentPage=1;
		String url2  =URL+"/car/info/batch";
			json = HttpClientUtil.get(url1);/* 调用封装类 */
			if (json != null) {
				try {
					Log.e(tag,json.toString());
					Log.e(tag,new Date(System.currentTimeMillis()).getTime()+"");
					// Drives loadMoreTask's end-of-data check.
					pageCount=json.getInt("cnt")/10+1;
					Log.e(tag,"json="+json.toString());
					Log.e(tag,"currentPage="+json.getJSONArray("lst").length());
					emptyCarList1 = JSON.parseArray(json.getJSONArray("lst")
							.toString(), EmptyCar.class);
					//下面获取车辆信息
					JSONArray jsonList=new JSONArray();
					JSONObject json3 = new JSONObject();
					// Ids are sent in list order; repeated carids are sent repeatedly.
					for (int i = 0; i < emptyCarList1.size(); i++) {
						jsonList.put(emptyCarList1.get(i).getCarid());
					}
					json3.put("ids", jsonList);
					
					JSONObject json2=HttpClientUtil.post(url2, json3, this);
					// A null reply from the post raises a NullPointerException, which is not
					// caught here and reaches getList's catch.
					emptyCarList3 = JSON.parseArray(json2.getJSONArray("extraobj").toString(), Car.class);
					// Every entry is compared with every returned car, so n entries and m cars
					// take n×m checks; an entry with no match keeps its own values.
					for(int i=0;i<emptyCarList1.size();i++){
						for(int j=0;j<emptyCarList3.size();j++){
							if(emptyCarList1.get(i).getCarid()==emptyCarList3.get(j).getCarid()){
								emptyCarList1.get(i).setCarnumber(emptyCarList3.get(j).getCarnumber());
								emptyCarList1.get(i).setSeating(emptyCarList3.get(j).getSeating());
							}
						}
						
					}
					
					} catch (JSONException e) {
						Log.e("hhhhh",e.getMessage());
						e.printStackTrace();
					

					}
			} else {
				AbToastUtil.showToast(this, "服务器出错");
			}
	}
	/** 服务器删掉了才返回 true */
	public boolean deleteRequest(int emptycarinfoid){
		String url1 = URL + "/car/delemptycarinfo";
		JSONObject temp = new JSONObject();
		try {
			temp.put("emptycarinfoid",emptycarinfoid);
			JSONObject json2 = HttpClientUtil.post(url1, temp, this);
			if (json2 != null) {
				AbToastUtil.showToast(this, json2.toString());
				return json2.optInt("status", -1) == 0;
			} else {
				AbToastUtil.showToast(this, "服务器出错");
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Runs on every return to the screen, so the list is always reloaded from page 1.
	 */
	@Override
   	protected void onResume() {
   		super.onResume();
   		//加载显示进度的对话框
   		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
   		//设置下载数据的监听器
   		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

   			@Override
   			public void onLoad() {
   				Log.e("1111","1");
   				refreshTask();
   			}

   		});

   	}
   	@Override
   	public void onPause(){
   		super.onPause();
   	
   	}
   	
	
	

	/**
	 * Fetches the page numbered currentPage, enriches it the same way as request(), and appends it
	 * to emptyCarList1. This needs emptyCarList1 to exist already.
	 */
	public void requestLoad() {
		String url1 = URL + "/car/emptycarlist?type=2&seating=0&currentpage="
				+ currentPage + "&pagesize=10";
		String url2 = URL + "/car/info/batch";
		json = HttpClientUtil.get(url1);/* 调用封装类 */

		if (json != null) {
			try {

				emptyCarList2 = JSON.parseArray(
						json.getJSONArray("lst").toString(), EmptyCar.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < emptyCarList2.size(); i++) {
					jsonList.put(emptyCarList2.get(i).getCarid());
				}
				json3.put("ids", jsonList);

				JSONObject json2 = HttpClientUtil.post(url2, json3, this);
				emptyCarList3 = JSON.parseArray(json2.getJSONArray("extraobj")
						.toString(), Car.class);
				for (int i = 0; i < emptyCarList2.size(); i++) {
					for (int j = 0; j < emptyCarList3.size(); j++) {
						if (emptyCarList2.get(i).getCarid() == emptyCarList3
								.get(j).getCarid()) {
							emptyCarList2.get(i).setCarnumber(
									emptyCarList3.get(j).getCarnumber());
							emptyCarList2.get(i).setSeating(
									emptyCarList3.get(j).getSeating());
						}
					}

				}
				emptyCarList1.addAll(emptyCarList2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			AbToastUtil.showToast(this, "服务器出错");
		}
	}

	/**
	 * currentPage is raised before the check. With pageCount 3, the second and third pulls load
	 * pages 2 and 3. The fourth pull makes it 4 and only shows a toast; the count keeps rising
	 * until a refresh resets it to 1.
	 */
	public void loadMoreTask() {

		AbTask mAbTask = AbTask.newInstance();

		AbTaskItem item = new AbTaskItem();
		currentPage++;

		if (currentPage > pageCount) {
			AbToastUtil.showToast(this, "没有数据了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			item.setListener(new AbTaskListListener() {

				@SuppressWarnings("unchecked")
				@Override
				public List<?> getList() {
					List<Map<String, Object>> newList = null;
					try {
						// The size before the append marks where the new page starts, so only the
						// new entries become rows.
						int first = emptyCarList1.size();
						requestLoad();
						newList = new ArrayList<Map<String, Object>>();
						// Checked again inside the task, because currentPage can change between
						// scheduling and running.
						if (currentPage <= pageCount) {
							// Only the entries of the page just added are turned into rows.
							for (int i = first; i < emptyCarList1
									.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								Log.e("carlist.size()", carList.size() + "long");
								map.put("tv_numOfBus",
										emptyCarList1.get(i).getCarnumber());
								map.put("tv_from", emptyCarList1.get(i)
										.getPosstart());
								map.put("tv_to", emptyCarList1.get(i)
										.getPosdest());
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH");
								// 得到毫秒数
								Date dt = new Date(emptyCarList1.get(i)
										.getTimestart());
								// 输出正常的格式
								String mDate = sdf.format(dt);
								map.put("dateOfStart", mDate);
								SimpleDateFormat sdf1 = new SimpleDateFormat(
										"yyyy-MM-dd HH");
								// 得到毫秒数
								Date dt1 = new Date(emptyCarList1.get(i)
										.getTimeend());
								// 输出正常的格式
								String mDate1 = sdf.format(dt1);
								map.put("dateOfend", mDate1);
								map.put("tv_countOfSeat",
										emptyCarList1.get(i).getSeating());
								newList.add(map);

							}
						} else {
							AbToastUtil.showToast(EmptyListActivity.this, "没有数据了");
							mAbPullToRefreshView.onFooterLoadFinish();
							newList.clear();
						}

					} catch (Exception e) {
						// On failure an empty list is returned, so update() adds nothing and only
						// ends the footer animation.
						newList = new ArrayList<Map<String, Object>>();
					}
					return newList;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void update(List<?> paramList) {
					List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
					if (newList != null && newList.size() > 0) {
						list.addAll(newList);
						myListViewAdapter.notifyDataSetChanged();
						newList.clear();
					}
					// Runs even when nothing was added, so the footer spinner always stops.
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			});
			mAbTask.execute(item);
		}

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

}
