/*
 * Lists orders fetched from a server in a pull-to-refresh ListView, with three image-button tabs
 * that switch between order states and show a marker when orders in a state have changed.
 * refreshTask and loadMoreTask run their network work in an AbTask. Their getList fetches a page
 * of orders into OrderList1, fills in each order's company, contact and phone from one batch
 * account query, and turns the orders into row maps; their update copies those rows into list and
 * notifies the adapter. Tab clicks post messages 0–2 to myHandler, which clears the rows, sets
 * numOfButton and reruns refreshTask, whose getList then runs that tab's query. The first-page
 * queries reset OrderList1 and the paging state (currentPage, pageCount) and the load-more queries
 * advance and append to them, so a load-more always continues from the most recent first-page
 * query. Changed-order markers come from requestUpdata, which asks for orders since
 * lastModifyTime, a time kept in SharedPreferences across launches.
 */
package com.example.busdock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbBottomTabView;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.example.busdock.adapter.ListViewAdapter;
import com.example.busdock.util.InitTitleBar;
import com.example.entity.Order;
import com.example.entity.Order1;
import com.example.entity.orderInfo;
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
 * Registered as the pull view's header and footer listener and as the click listener of the three
 * tab buttons. A header pull reloads the first page, a footer pull appends the next page, and a
 * tab click switches the query.
 */
public class MyOrderActivity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener,AbPullToRefreshView.OnFooterLoadListener{
	/**
	 * Opened in onCreate on the private "myShare" file; editor writes lastModifyTime back after
	 * every update query.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private List<Drawable> tabDrawables = null;
	private AbBottomTabView mBottomTabView;
	// 下拉刷新控件
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// ListView列表
	private ListView mListView = null;
	// ListView适配器
	private SimpleAdapter myListViewAdapter;
	/**
	 * Not bound to the ListView here; myListViewAdapter is the adapter that refresh and load-more
	 * notify.
	 */
	private SimpleAdapter myListViewAdapter3;
	private ListViewAdapter myListViewAdapter1;
	// 填充列表的数据
	private List<Map<String, Object>> list = null;
	/**
	 * Not filled by the shown methods; the adapters are built on list.
	 */
	private List<Map<String, Object>> list2 = null;

	// 数据总数
	private int total = 20;
	// 当前第几页
	public int currentPage;
	// 总页数
	private int pageCount;
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Selects the adapter setListView builds: true gives the order-summary SimpleAdapter, which is
	 * the adapter the refresh and load-more updates call notifyDataSetChanged on.
	 */
	private boolean flag = true;

	/**
	 * Filled with orderInfo rows by request and request1, and cleared by the load dialog's onLoad
	 * before each refresh.
	 */
	private List<orderInfo> orderList = new ArrayList<orderInfo>();
	/**
	 * Only cleared, by requestOfUngo and requestOfFinish, and its size is logged by the handler.
	 */
	private List<orderInfo> orderList2 = new ArrayList<orderInfo>();
	/**
	 * Epoch milliseconds passed to requestUpdata as the timefrom parameter. It is replaced with
	 * the current time right after each update query and saved under "lastModifyTime", so the next
	 * query covers only the span since the previous one.
	 */
	private long lastModifyTime = 0;
	/**
	 * Orders behind the visible rows. Each first-page query (requestBatch or a tab query) replaces
	 * this list, each load-more appends a page to it, and row maps are built from it by index.
	 */
	public List<Order> OrderList1;
	/**
	 * Account records from the last "/account/info/batch" response. Orders are enriched from it by
	 * matching an order's useacntid with a record's acntid.
	 */
	public List<Order1> OrderList2;
	/**
	 * Holds one load-more page while it is enriched (and, for the ungo tab, filtered) before being
	 * appended to OrderList1.
	 */
	public List<Order> OrderList3;
	/**
	 * Base of every request path. It is set in onCreate before any query can run.
	 */
	public String URL = null;
	/**
	 * Set by requestUpdata when a changed order has state 1; the intent tab shows its marked image
	 * while this is true, and opening that tab clears it.
	 */
	public boolean intent_flag = false;
	/**
	 * Set by requestUpdata for changed orders in states 2 to 5; it is cleared when the ungo tab is
	 * opened.
	 */
	public boolean ungo_flag = false;
	/**
	 * Set by requestUpdata for changed orders in state 6; it is cleared when the finished tab is
	 * opened.
	 */
	public boolean finished_flag = false;
	/**
	 * Gates message 4, which refreshTask and loadMoreTask post to apply the markers. It is set
	 * false when the update query reports a zero count and after case 4 has run.
	 */
	public boolean isUpdata = true;
	/**
	 * True until the first tab message; while true, refresh and load-more use the unfiltered
	 * type=0 query and ignore numOfButton.
	 */
	public boolean flag2 = true;
	/**
	 * Size of OrderList1 just before requestMoreUngo appends its filtered page. loadMoreTask
	 * starts the new rows there, because filtering leaves pages with fewer than 10 orders.
	 */
	public int lastNumOfUngo = 0;
	// 当前选中的栏目：0待成交，1未行车，2已完成
	public int numOfButton;

	// 待成交
	@AbIocView(id = R.id.btn_intent)
	private ImageButton btn_intent;
	// 未行车
	@AbIocView(id = R.id.btn_ungo)
	private ImageButton btn_ungo;
	// 已完成
	@AbIocView(id = R.id.btn_finished)
	private ImageButton btn_finshed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		new HttpUtil();
		// Must be set before onResume starts the first refreshTask, because every request method
		// concatenates paths onto it.
		this.URL = "http://www.orders.example";
		// super.onCreate runs before setAbContentView; the views looked up below exist only after
		// the layout is set.
		super.onCreate(savedInstanceState);
		// 设置页面布局文件
		this.setAbContentView(R.layout.myorderactivity_order);
		InitTitleBar.setTitleBar(this, "我的订单", 20, R.drawable.back_n, -1);
		// 加载下拉刷新界面
		this.loadPullToRereshView();
		// 加载列表数据
		this.setListView();
		// Preferences must be open before the first refresh, because getList writes lastModifyTime
		// through editor.
		preferences = getSharedPreferences("myShare", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// 获得连接网络的时间
		lastModifyTime = preferences.getLong("lastModifyTime", 0);
		Log.e("lastModifyTime", lastModifyTime + "");
		btn_intent.setOnClickListener(this);
		btn_ungo.setOnClickListener(this);
		btn_finshed.setOnClickListener(this);
		HttpClientUtil.loadDefault();
	}

	/**
	 * Creates a new empty list and a new adapter bound to it on every call. The handler calls it
	 * on each tab switch, and later update calls refill and notify the same list instance that
	 * this adapter holds.
	 */
	public void setListView() {
		// 加载listview
		list = new ArrayList<Map<String, Object>>();
		mListView = (ListView) this.findViewById(R.id.mListView);
		// 设置适配器
		if (flag) {
			// The first five keys of each row map are bound to the item layout's text views. The
			// "order" key is not bound and carries the Order object for the click handler.
			myListViewAdapter = new SimpleAdapter(this,
					list,
					R.layout.myorderactivity_itemlist,
					new String[] { "tv_travelAgency", "tv_from","tv_people", "tv_to" ,"tv_dateOfStart"},
					new int[] { R.id.tv_travelAgency, R.id.tv_from,R.id.tv_people, R.id.tv_to,R.id.tv_dateOfStart });
			// arg2 is the row position, and it indexes list directly because the list view has no
			// header rows added here.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Both branches read the order the tapped row was built from: list is only
					// changed on the UI thread, while OrderList1 is cleared or replaced during a
					// refresh before the new rows are shown.
					Order tempOrder;
					Log.e("qqqqqqqqqqqqqqqqq2", "qqqqqqqqqqqqq");
					Log.e("flag2", flag2+"");
					if(flag2){
						Log.e("qqqqqqqqqqqqqqqqq", "qqqqqqqqqqqqq");
						Log.e("position", arg2+"");
					    tempOrder = (Order) list.get(arg2).get("order");
					    Log.e("qqqqqqqqqqqqqqqqq3", "qqqqqqqqqqqqq");
					}else{
						tempOrder = (Order) list.get(arg2).get("order");
					}
					Bundle bundle = new Bundle();
					// The tapped Order is handed to LineItemActivity as a Serializable extra under
					// the key "orderDetial".
					bundle.putSerializable("orderDetial", tempOrder);
					Intent intent = new Intent(MyOrderActivity.this,
							LineItemActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}

			});
			mListView.setAdapter(myListViewAdapter);
		} else {
			// Row layout with nine bound keys, including four checkbox ids. It is built only when
			// flag is false.
			myListViewAdapter1 = new ListViewAdapter(
					this,
					list,
					R.layout.lineitemactivity_lineitem,
					new String[] { "tv_numOfPeople", "tv_dateOfOrder",
							"tv_contact", "tv_dateOfStart", "tv_phoneNum" ,
							"cb1", "cb2", "cb3", "cb4" },
					new int[] { R.id.tv_input_numOfpeople,
							R.id.tv_input_dateOfOrder, R.id.tv_input_contact,
							R.id.tv_input_dateOfStart, R.id.tv_phoneNum, 
							R.id.cb_1, R.id.cb_2, R.id.cb_3,R.id.cb_4 });
			mListView.setAdapter(myListViewAdapter1);
		}
	}

	/*
	 * 加载titleBar上控件
	 */
	public void loadTitleBar() {
		// Styles the activity's AbTitleBar with a black, bold, size-20 centered title. onCreate
		// uses InitTitleBar.setTitleBar instead.
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("我的订单");
		mAbTitleBar.setLogo(R.drawable.back_n);
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		Button btn = mAbTitleBar.getTitleTextButton();
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(20);
		btn.getPaint().setFakeBoldText(true);
	}

	/*
	 * 加载下拉刷新界面
	 */
	public void loadPullToRereshView() {
		// 获取自定义下拉刷新控件
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// A footer pull reaches onFooterLoad, which runs loadMoreTask.
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// Both header and footer use the same circular progress drawable.
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The lists are null until requestBatch or a tab query has parsed a response, so they are
		// cleared only when they exist.
		if(OrderList1!=null){
		    OrderList1.clear();
		}
		if(OrderList2!=null){
			OrderList2.clear();
		}
		
		// Clearing them first means rows from the previous query are not kept if the refresh
		// fails.
		this.refreshTask();
	}

	public void refreshTask() {

		// getList does the network calls and builds the rows; update applies them to list and the
		// views.
		AbLogUtil.prepareLog(MyOrderActivity.class);
		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public List<?> getList() {
				List<Map<String, Object>> newList = null;
				if (HttpGetDataUtil.isConnectivity(MyOrderActivity.this)) {
					// requestBatch always fetches the unfiltered first page and sets currentPage
					// to 1 and pageCount, even when a tab query below then replaces OrderList1.
					requestBatch();
					// Reads lastModifyTime before it is overwritten two lines down, so the query
					// covers the span since the previous refresh.
					requestUpdata(lastModifyTime);
					Date date = new Date(System.currentTimeMillis());
					lastModifyTime = date.getTime();
					// Committed right away so that onCreate reads the new time on the next launch.
					editor.putLong("lastModifyTime", lastModifyTime);
					editor.commit();
					// The marker images are changed through myHandler, not here, because this
					// method is not where views are updated.
					if (isUpdata) {
						Message msg1 = new Message();
						msg1.what = 4;
						myHandler.sendMessage(msg1);
					}
					// An exception while building rows, such as OrderList1 being null after a
					// failed query, is logged and stops the loop; the rows built so far are still
					// returned.
					try {
						newList = new ArrayList<Map<String, Object>>();
						if (flag2) {
							for (int i = 0; i < OrderList1.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("tv_travelAgency", OrderList1.get(i)
										.getComname());
								map.put("tv_from", OrderList1.get(i)
										.getPosstart());
								map.put("tv_people", OrderList1.get(i)
										.getSeating());
								map.put("tv_to", OrderList1.get(i).getPosdest());
								// Start times are shown to hour precision in the device's default
								// time zone.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH");
								Date dt = new Date(OrderList1.get(i)
										.getTimestart());
								String mDate = sdf.format(dt);
								map.put("tv_dateOfStart", mDate);
								map.put("order", OrderList1.get(i));
								newList.add(map);
							}
						} else {
							// Each tab query replaces the OrderList1 that requestBatch produced. A
							// numOfButton outside 0 to 2 keeps requestBatch's unfiltered list.
							switch (numOfButton) {
							case 0:
								requestOfIntent();
								break;
							case 1:
								requestOfUngo();
								break;
							case 2:
								requestOfFinish();
								break;
							}

							for (int i = 0; i < OrderList1.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("tv_travelAgency", OrderList1.get(i)
										.getComname());
								map.put("tv_from", OrderList1.get(i)
										.getPosstart());
								map.put("tv_people", OrderList1.get(i)
										.getSeating());
								map.put("tv_to", OrderList1.get(i).getPosdest());
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH");
								Date dt = new Date(OrderList1.get(i)
										.getTimestart());
								String mDate = sdf.format(dt);
								map.put("tv_dateOfStart", mDate);
								map.put("order", OrderList1.get(i));
								newList.add(map);
							}
						}
					} catch (Exception e) {
						Log.e("hhh", "error");
						Log.e("hhh", String.valueOf(e.getMessage()));
					}

				} else {
					// Without a connection the empty list makes update clear every row.
					AbToastUtil.showToast(MyOrderActivity.this, "无网络连接");
					newList = new ArrayList<Map<String, Object>>();
				}

				return newList;
			}

			@Override
			public void update(List<?> paramList) {
				// Closes the loading dialog last stored in mDialogFragment, which is shown either
				// by onResume or by a tab click.
				mDialogFragment.loadFinish();
				AbLogUtil.d(MyOrderActivity.class, "返回", true);
				List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
				// The list is cleared and refilled in place rather than replaced, because the
				// adapter holds this exact instance.
				list.clear();
				if (newList != null && newList.size() > 0) {
					list.addAll(newList);
					// newList is cleared only after its rows have been copied into list.
					newList.clear();
				}
				myListViewAdapter.notifyDataSetChanged();
				// The header animation ends on every outcome, including an empty result.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

		});
		mAbTask.execute(item);
	}

	@Override
	protected void onResume() {
		// The load dialog is shown on each resume, and its onLoad listener starts refreshTask. The
		// first load, and a reload after returning from LineItemActivity, both start here.
		super.onResume();
		// 显示进度框
		mDialogFragment = AbDialogUtil.showLoadDialog(this,
				R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					// 加载
					public void onLoad() {
						// orderList belongs to the orderInfo path; refreshTask itself fills
						// OrderList1.
						orderList.clear();
						Log.e("dddd", "ssss");
						refreshTask();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Each tab posts its index (0, 1 or 2) to myHandler, and all tab logic runs in handleMessage.
	 */
	public void onClick(View btn) {
		switch (btn.getId()) {
		case R.id.btn_intent:
			Message msg = new Message();
			msg.what = 0;
			myHandler.sendMessage(msg);
			break;
		case R.id.btn_ungo:
			Message msg1 = new Message();
			msg1.what = 1;
			myHandler.sendMessage(msg1);
			break;
		case R.id.btn_finished:
			Message msg2 = new Message();
			msg2.what = 2;
			myHandler.sendMessage(msg2);
			break;
		}
	}

	/**
	 * Builds orderInfo entries from a 50-row first page and makes two POSTs per order: one for
	 * account info and one for car-need info. Each request carries a single id, and each response
	 * is read at extraobj index 0.
	 */
	public void request() {

		Log.e("第一次", "第一次");
		String url = URL + "/order/order/query?type=0&orderby=0&currentpage="
				+ 1 + "&pagesize=50";

		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";

		JSONObject json = HttpClientUtil.get(url);
		if (json != null) {
			try {

				// The loop bound is the response's "cnt" field.
				for (int i = 0; i < (Integer) json.get("cnt"); i++) {
					orderInfo order = new orderInfo();
					order.setId((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("id"));
					order.setState((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("state"));
					order.setCarNeedID((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("carneedid"));
					order.setServAcntID((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("servacntid"));
					SimpleDateFormat sf2 = new SimpleDateFormat(
							"yyyy-MM-dd HH");
					// dtorder is read as epoch milliseconds and stored as an hour-precision
					// string.
					Date dt2 = new Date(json.getJSONArray("lst")
							.getJSONObject(i).getLong("dtorder"));
					String sDate2 = sf2.format(dt2);
					order.setDtOrder(sDate2);
					order.setUseAcntID((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("useacntid"));

					JSONArray jsonList = new JSONArray();
					JSONObject json3 = new JSONObject();
					jsonList.put(order.getUseAcntID());

					json3.put("ids", jsonList);
					// AccountInfo

					JSONObject json1 = HttpClientUtil
							.post(url1, json3, MyOrderActivity.this);
					if (json1 != null) {
						order.setComname((json1.getJSONArray("extraobj")
								.getJSONObject(0)).get(
								"comname").toString());
						order.setContact((json1.getJSONArray("extraobj")
								.getJSONObject(0)).get(
								"legalperson").toString());
						order.setPhoneNum((json1.getJSONArray("extraobj")
								.getJSONObject(0)).get(
								"mobile").toString());
					} else {
						AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
						// A failed account lookup finishes the activity, and the loop still goes
						// on to the car-need request for this order.
						finish();
					}

					// CarNeed

					JSONArray jsonList1 = new JSONArray();
					JSONObject json4 = new JSONObject();
					jsonList1.put(order.getCarNeedID());

					json4.put("ids", jsonList1);
					JSONObject json2 = HttpClientUtil.post(url2,
							json4, MyOrderActivity.this);

					if (json2 != null) {
						order.setPosStart((json2.getJSONArray("extraobj")
								.getJSONObject(0)).get("posstart").toString());
						order.setPosDest((json2.getJSONArray("extraobj")
								.getJSONObject(0)).get("posdest")
								.toString());
						order.setSeating((Integer) (json2
								.getJSONArray("extraobj").getJSONObject(0))
								.get("seating"));
						SimpleDateFormat sf = new SimpleDateFormat(
								"yyyy-MM-dd HH");
						// timestart is cast to Long, so it must come back as a long JSON number.
						Date dt1 = new Date((Long) (json2
								.getJSONArray("extraobj").getJSONObject(0))
								.get("timestart"));
						String sDate = sf.format(dt1);
						order.setStartTime(sDate);
					} else {
						AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
						finish();
					}

					orderList.add(order);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();

		}
	}
	
	/*
	 * 请求第一页订单并补全账户信息
	 */

	public void requestBatch() {

		Log.e("第一次", "第一次");
		// Asks for 10 orders per page; currentPage is reset to 1 so that a following load-more
		// asks for page 2.
		String url = URL + "/order/order/query?type=0&orderby=0&currentpage="
				+ 1 + "&pagesize=10";
		currentPage = 1;
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";

		JSONObject json = HttpClientUtil.get(url);
		if (json != null) {
			try {
				// 计算页数
				Log.e("json", json.toString());
				// Integer division plus one: cnt 9 gives 1 page and cnt 20 gives 3.
				pageCount = json.getInt("cnt") / 10 + 1;
				// JSON.parseArray maps each object in lst onto an Order by its field names.
				OrderList1 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				Log.e("loghggggggg",
						json.getInt("cnt") + "");
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				// All account ids of the page go into one "ids" array, so a single POST enriches
				// the whole page.
				for (int i = 0; i < OrderList1.size(); i++) {
					jsonList.put(OrderList1.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);

				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList1.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							// Each order is compared with every account record. On a match it
							// takes comname, legalperson as contact, and mobile as phone number.
							// An order with no match keeps those fields as parsed, and with
							// duplicate matches the last one wins.
							if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList1.get(i).setComname(OrderList2.get(j).getComname());
								OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}

				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					// A failed account lookup finishes the activity. OrderList1 is left holding
					// the unenriched page.
					finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();

		}
	}

	/*
	 * 加载更多数据
	 */
	public void loadMoreTask() {
		// 获取Task实例
		final AbTask mAbTask = AbTask.newInstance();
		// The page number is raised before the bounds check, so after "no data" currentPage stays
		// above pageCount and every later pull-up also reports no data until a refresh sets it back
		// to 1.
		currentPage++;
		// Example: cnt 25 gives pageCount 3, so pulls load pages 2 and 3 and the third pull stops
		// here.
		if (currentPage > pageCount) {
			AbToastUtil.showToast(MyOrderActivity.this, "没有数据");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			// getList runs the page query and builds the new rows; update appends them below the
			// existing ones instead of replacing them.
			final AbTaskItem item = new AbTaskItem();
			item.setListener(new AbTaskListListener() {

				@Override
				public void update(List<?> paramList) {
					List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
					if (newList != null && newList.size() > 0) {
						// Appending to the same list instance keeps the adapter bound. The adapter
						// is notified only when rows were added.
						list.addAll(newList);
						myListViewAdapter.notifyDataSetChanged();
						newList.clear();

					}
					// The footer animation ends even when no rows came back.
					mAbPullToRefreshView.onFooterLoadFinish();
				}

				@Override
				public List<?> getList() {
					List<Map<String, Object>> newList = null;
					try {
						if (HttpGetDataUtil.isConnectivity(MyOrderActivity.this)) {
							// The same marker check as refreshTask, continuing from the last saved
							// time.
							requestUpdata(lastModifyTime);
							Date date = new Date(System.currentTimeMillis());
							lastModifyTime = date.getTime();
							editor.putLong("lastModifyTime", lastModifyTime);
							editor.commit();
							if (isUpdata) {
								Message msg1 = new Message();
								msg1.what = 4;
								myHandler.sendMessage(msg1);
							}
							if (flag2) {
								// requestMore appends page currentPage to OrderList1. Rows are
								// then built from index (currentPage - 1) * 10, so with
								// currentPage 2 and a full first page the loop starts at 10 and
								// covers only the new orders.
								requestMore();
								newList = new ArrayList<Map<String, Object>>();
								for (int i = (currentPage - 1) * 10; i < OrderList1
										.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("tv_travelAgency", OrderList1.get(i)
											.getComname());
									map.put("tv_from", OrderList1.get(i)
											.getPosstart());
									map.put("tv_people", OrderList1.get(i)
											.getSeating());
									map.put("tv_to", OrderList1.get(i)
											.getPosdest());
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH");
									Date dt = new Date(OrderList1.get(i)
											.getTimestart());
									String mDate = sdf.format(dt);
									map.put("tv_dateOfStart", mDate);
									map.put("order", OrderList1.get(i));
									newList.add(map);
								}
							} else {
								switch (numOfButton) {
								case 0:
									// requestMoreIntent appends the next type=1 page, and rows
									// start at the same page offset as the unfiltered case.
									requestMoreIntent();
									newList = new ArrayList<Map<String, Object>>();
									for (int i = (currentPage - 1) * 10; i < OrderList1
											.size(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("tv_travelAgency", OrderList1
												.get(i).getComname());
										map.put("tv_from", OrderList1.get(i)
												.getPosstart());
										map.put("tv_people", OrderList1.get(i)
												.getSeating());
										map.put("tv_to", OrderList1.get(i)
												.getPosdest());
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH");
										Date dt = new Date(OrderList1.get(i)
												.getTimestart());
										String mDate = sdf.format(dt);
										map.put("tv_dateOfStart", mDate);
										map.put("order", OrderList1.get(i));
										newList.add(map);
									}
									break;
								case 1:
									requestMoreUngo();
									newList = new ArrayList<Map<String, Object>>();
									Log.e("lastNumOfUngo", lastNumOfUngo+"");
									Log.e("OrderList1.size()", OrderList1.size()+"");
									// Filtering removes orders, so a page offset would skip or
									// repeat rows. For example, if page 1 kept 4 orders,
									// lastNumOfUngo is 4, and a second page keeping 3 adds rows 4
									// to 6. When the new page kept nothing, no rows are added.
									if (lastNumOfUngo < OrderList1.size()) {
										for (int i = lastNumOfUngo; i < OrderList1
												.size(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("tv_travelAgency", OrderList1
													.get(i).getComname());
											map.put("tv_from", OrderList1.get(i)
													.getPosstart());
											map.put("tv_people",
													OrderList1.get(i)
															.getSeating());
											map.put("tv_to", OrderList1.get(i)
													.getPosdest());
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy-MM-dd HH");
											Date dt = new Date(OrderList1.get(
													i).getTimestart());
											String mDate = sdf.format(dt);
											map.put("tv_dateOfStart", mDate);
											map.put("order", OrderList1.get(i));
											newList.add(map);
										}
									}

									break;
								case 2:
									// requestMoreFinish appends the next type=6 page, and rows
									// start at the page offset.
									requestMoreFinish();
									newList = new ArrayList<Map<String, Object>>();
									for (int i = (currentPage - 1) * 10; i < OrderList1
											.size(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("tv_travelAgency", OrderList1
												.get(i).getComname());
										map.put("tv_from", OrderList1.get(i)
												.getPosstart());
										map.put("tv_people", OrderList1.get(i)
												.getSeating());
										map.put("tv_to", OrderList1.get(i)
												.getPosdest());
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH");
										Date dt = new Date(OrderList1.get(i)
												.getTimestart());
										String mDate = sdf.format(dt);
										map.put("tv_dateOfStart", mDate);
										map.put("order", OrderList1.get(i));
										newList.add(map);
									}
									break;
								}
							}
						} else {
							AbToastUtil.showToast(MyOrderActivity.this,
									"无网络连接");
							// 这一页没有加载，页码退回
							currentPage--;
							newList = new ArrayList<Map<String, Object>>();
						}
					} catch (Exception e) {
						Log.e("hhh", "error");
						Log.e("hhh", String.valueOf(e.getMessage()));
					}
					return newList;
				}
			});
			mAbTask.execute(item);

		}

	}

	/**
	 * Fetches page currentPage of the unfiltered type=0 query, which loadMoreTask has already
	 * advanced. It enriches the page with one batch account POST.
	 */
	public void requestMore() {

		Log.e("第一次", "第一次");
		String url = URL + "/order/order/query?type=0&orderby=0&currentpage="
				+ currentPage + "&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetialbsatch", String.valueOf(json));
		if (json != null) {
			try {
				// OrderList3 keeps this page separate so that only the new orders are matched
				// against the account response.
				OrderList3 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList3.size(); i++) {
					jsonList.put(OrderList3.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);

				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList3.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList3.get(i).setComname(OrderList2.get(j).getComname());
								OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
					// New page rows are appended to OrderList1, from which loadMoreTask builds the
					// new list rows.
					OrderList1.addAll(OrderList3);

				} else {
					// When the account lookup fails the activity finishes, and the page is not
					// appended.
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();
		}
	}

	// 全部
	public List<orderInfo> request2() {

		List<orderInfo> tempList = new ArrayList<orderInfo>();
		String url = URL + "/order/order/query?type=0&orderby=0&currentpage="
				+ 1 + "&pagesize=50";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetial", String.valueOf(json));
		if (json != null) {
			try {
				// The loop bound is the response's "cnt" field.
				for (int i = 0; i < (Integer) json.get("cnt"); i++) {
					orderInfo order = new orderInfo();
					order.setId((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("id"));
					order.setState((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("state"));
					order.setCarNeedID((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("carneedid"));
					order.setServAcntID((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("servacntid"));

					SimpleDateFormat sf2 = new SimpleDateFormat(
							"yyyy-MM-dd HH");
					Date dt2 = new Date(json.getJSONArray("lst")
							.getJSONObject(i).getLong("dtorder"));
					String sDate2 = sf2.format(dt2);
					order.setDtOrder(sDate2);
					Log.e("1111111111111", json.toString());
					order.setUseAcntID((Integer) (json.getJSONArray("lst")
							.getJSONObject(i)).get("useacntid"));

					JSONArray jsonList = new JSONArray();
					JSONObject json3 = new JSONObject();
					jsonList.put(order.getUseAcntID());

					json3.put("ids", jsonList);
					// AccountInfo

					JSONObject json1 = HttpClientUtil
							.post(url1, json3, MyOrderActivity.this);
					Log.e("22222222222222", String.valueOf(json1));
					if (json1 != null) {
						order.setComname((json1.getJSONArray("extraobj")
								.getJSONObject(0)).get(
								"comname").toString());
						order.setContact((json1.getJSONArray("extraobj")
								.getJSONObject(0)).get(
								"legalperson").toString());
						order.setPhoneNum((json1.getJSONArray("extraobj")
								.getJSONObject(0)).get(
								"mobile").toString());
					} else {
						AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
						finish();
					}

					// CarNeed

					JSONArray jsonList1 = new JSONArray();
					JSONObject json4 = new JSONObject();
					jsonList1.put(order.getCarNeedID());
					Log.e("22222222222222", String.valueOf(json1));
					json4.put("ids", jsonList1);
					JSONObject json2 = HttpClientUtil.post(url2,
							json4, MyOrderActivity.this);

					if (json2 != null) {
						order.setPosStart((json2.getJSONArray("extraobj")
								.getJSONObject(0)).get("posstart").toString());
						order.setPosDest((json2.getJSONArray("extraobj")
								.getJSONObject(0)).get("posdest")
								.toString());
						order.setSeating((Integer) (json2
								.getJSONArray("extraobj").getJSONObject(0))
								.get("seating"));
						Log.e("3333333333333", json2.toString());

						SimpleDateFormat sf = new SimpleDateFormat(
								"yyyy-MM-dd HH");
						Date dt1 = new Date((Long) (json2
								.getJSONArray("extraobj").getJSONObject(0))
								.get("timestart"));
						String sDate = sf.format(dt1);
						order.setStartTime(sDate);
						Log.e("3333333333333", json2.toString());
					} else {
						AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
						finish();
					}

					// The order is added even when a lookup failed and finish was called, so it
					// may lack account or car-need fields.
					tempList.add(order);
					Log.e("orderDetail", String.valueOf(json2));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();

		}
		return tempList;
	}

	// 更新订单1
	public void request1() {
		// Reached only through handler message 5. It reuses the first page (currentPage 1, 10
		// rows) and appends its orders to orderList.
		String url = URL + "/order/order/query?type=0&orderby=0&currentpage="
				+ 1 + "&pagesize=10";
		currentPage = 1;
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		if (json != null) {
			try {
				//计算页数
				pageCount = json.getInt("cnt") / 10 + 1;
				// Only fetches when currentPage < pageCount, so with a single page (cnt under 10)
				// the page is skipped and "no new data" is shown.
				if (currentPage < pageCount) {
					//将所得数据放入orderList中
					for (int i = 0; i < json.getJSONArray("lst").length(); i++) {
						orderInfo order = new orderInfo();
						order.setId((Integer) (json.getJSONArray("lst")
								.getJSONObject(i)).get("id"));
						order.setState((Integer) (json.getJSONArray("lst")
								.getJSONObject(i)).get("state"));
						order.setCarNeedID((Integer) (json.getJSONArray("lst")
								.getJSONObject(i)).get("carneedid"));
						order.setServAcntID((Integer) (json.getJSONArray("lst")
								.getJSONObject(i)).get("servacntid"));
						SimpleDateFormat sf2 = new SimpleDateFormat(
								"yyyy-MM-dd HH");
						Date dt2 = new Date(json.getJSONArray("lst")
								.getJSONObject(i).getLong("dtorder"));
						String sDate2 = sf2.format(dt2);
						order.setDtOrder(sDate2);
						order.setUseAcntID((Integer) (json.getJSONArray("lst")
								.getJSONObject(i)).get("useacntid"));
						orderList.add(order);
					}
					                                        
					// AccountInfo
					JSONArray jsonList = new JSONArray();
					JSONObject json3 = new JSONObject();
					for (int i = 0; i < json.getJSONArray("lst").length(); i++) {
						jsonList.put(orderList.get((currentPage - 1) * 10 + i)
								.getUseAcntID());
					}
					json3.put("ids", jsonList);
					JSONObject json1 = HttpClientUtil
							.post(url1, json3, MyOrderActivity.this);
					if (json1 != null) {
						// Responses are matched to orders by position, extraobj[i] to the i-th
						// order of the page, not by id.
						for (int i = 0; i < json1
								.getJSONArray("extraobj").length(); i++) {
							orderList
									.get((currentPage - 1) * 10 + i)
									.setComname(
											(json1.getJSONArray("extraobj"))
													.getJSONObject(i)
													.get("comname").toString());
							orderList
									.get((currentPage - 1) * 10 + i)
									.setContact(
											(json1.getJSONArray("extraobj"))
													.getJSONObject(i)
													.get("legalperson")
													.toString());
							orderList
									.get((currentPage - 1) * 10 + i)
									.setPhoneNum(
											(json1.getJSONArray("extraobj"))
													.getJSONObject(i)
													.get("mobile").toString());
						}
					} else {
						AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
						// Unlike the other request methods, a failed lookup returns without
						// finishing the activity.
						return;
					}
					// CarNeed
					JSONArray jsonList1 = new JSONArray();
					JSONObject json4 = new JSONObject();
					for (int i = 0; i < json.getJSONArray("lst").length(); i++) {
						jsonList1.put(orderList.get((currentPage - 1) * 10 + i)
								.getCarNeedID());
						Log.e("22222222222222", json1.toString());
					}
					json4.put("ids", jsonList1);
					JSONObject json2 = HttpClientUtil.post(url2,
							json4, MyOrderActivity.this);
					// Start and destination places, seating and the hour-precision start time come
					// from the car-need batch, matched by position as well.
					if (json2 != null) {
						for (int i = 0; i < json2
								.getJSONArray("extraobj").length(); i++) {
							orderList
									.get((currentPage - 1) * 10 + i)
									.setPosStart(
											(json2.getJSONArray("extraobj"))
													.getJSONObject(i)
													.get("posstart").toString());
							orderList
									.get((currentPage - 1) * 10 + i)
									.setPosDest(
											(json2.getJSONArray("extraobj"))
													.getJSONObject(i)
													.get("posdest").toString());
							orderList
									.get((currentPage - 1) * 10 + i)
									.setSeating(
											(Integer) (json2
													.getJSONArray("extraobj"))
													.getJSONObject(i)
													.get("seating"));
							Log.e("3333333333333", json2.toString());
							SimpleDateFormat sf = new SimpleDateFormat(
									"yyyy-MM-dd HH");
							Date dt1 = new Date((Long) (json2
									.getJSONArray("extraobj")
									.getJSONObject(i).get("timestart")));
							String sDate = sf.format(dt1);
							orderList.get((currentPage - 1) * 10 + i)
									.setStartTime(sDate);
							Log.e("3333333333333", json2.toString());
						}
					} else {
						AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
						return;
					}
				} else {
					// Shown when pageCount is 1, that is, when cnt is below 10.
					AbToastUtil.showToast(MyOrderActivity.this, "没有最新消息");
				}
				// Advanced after any parse that did not throw, including the "no new" branch.
				currentPage++;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			return;

		}
	}

	// 待成交
	public void requestOfIntent() {
		// OrderList1 must be non-null here. The handler's refresh runs requestBatch before this
		// method, which assigns it on a successful first response.
		OrderList1.clear();
		currentPage = 1;
		// type=1 selects the orders for this tab on the server side, so no filtering is done
		// locally.
		String url = URL
				+ "/order/order/query?type=1&orderby=0&currentpage=1&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetial", String.valueOf(json));
		if (json != null) {
			try {
				// 计算页数
				pageCount = json.getInt("cnt") / 10 + 1;
				OrderList1 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList1.size(); i++) {
					jsonList.put(OrderList1.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);
				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList1.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList1.get(i).setComname(OrderList2.get(j).getComname());
								OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}

				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();

		}
	}
   //待成交之后的请求
	public void requestMoreIntent() {

		Log.e("第一次", "第一次");
		// Page currentPage of the type=1 query. It is enriched like the first page and appended to
		// OrderList1 at 1120.
		String url = URL + "/order/order/query?type=1&orderby=0&currentpage="
				+ currentPage + "&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetialbsatch", String.valueOf(json));
		if (json != null) {
			try {
				OrderList3 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList3.size(); i++) {
					jsonList.put(OrderList3.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);

				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList3.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList3.get(i).setComname(OrderList2.get(j).getComname());
								OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
					OrderList1.addAll(OrderList3);
				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();
		}
	}

	// 未行车
	public void requestOfUngo() {
		// Clears orderList2, not OrderList1, and leaves currentPage and pageCount as requestBatch
		// set them from the unfiltered type=0 count; load-more paging for this tab follows those
		// numbers.
		orderList2.clear();
		// Uses the unfiltered type=0 query and filters its states locally below.
		String url = URL
				+ "/order/order/query?type=0&orderby=0&currentpage=1&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetial", String.valueOf(json));
		if (json != null) {
			try {
				OrderList1 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList1.size(); i++) {
					jsonList.put(OrderList1.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);
				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList1.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList1.get(i).setComname(OrderList2.get(j).getComname());
								OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}

				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
				//筛选掉状态为0、1、6的订单
				for (int i = OrderList1.size() - 1; i >= 0; i--) {
					if (OrderList1.get(i).getState() == 1
							|| OrderList1.get(i).getState() == 0
							|| OrderList1.get(i).getState() == 6) {
						OrderList1.remove(i);
					}
					// After a removal, i can equal the new size (for example, size 3, removing
					// index 2 leaves size 2), so the log reads only an index that still exists.
					if (i < OrderList1.size()) {
						Log.e("OrderList1", OrderList1.get(i).getState() + "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();

		}
	}

	// 未行车 之后的请求
	public void requestMoreUngo() {

		Log.e("第一次", "第一次");
		// Page currentPage of the unfiltered query; the state filter is applied after enrichment.
		String url = URL + "/order/order/query?type=0&orderby=0&currentpage="
				+ currentPage + "&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetialbsatch", String.valueOf(json));
		if (json != null) {
			try {
				OrderList3 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList3.size(); i++) {
					jsonList.put(OrderList3.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);

				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList3.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList3.get(i).setComname(OrderList2.get(j).getComname());
								OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
					// The same states 0, 1 and 6 are dropped as in requestOfUngo, walking
					// backwards for the same reason.
					for (int i = OrderList3.size() - 1; i > -1; i--) {
						if (OrderList3.get(i).getState() == 0
								|| OrderList3.get(i).getState() == 1
								|| OrderList3.get(i).getState() == 6) {
							OrderList3.remove(i);
						}
					}
					// Recorded before the append, so it marks where this page's orders begin in
					// OrderList1.
					lastNumOfUngo = OrderList1.size();
					if(OrderList3.size()>0){
						OrderList1.addAll(OrderList3);
					}
				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();

				Log.e("hhhhhhhhhhh", e.getMessage());
			}
		} else {
			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();
		}
	}

	// 已完成
	public void requestOfFinish() {
		orderList2.clear();
		// Resets paging for this tab. pageCount is then taken from the type=6 count.
		currentPage = 1;
		String url = URL
				+ "/order/order/query?type=6&orderby=0&currentpage=1&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetial", String.valueOf(json));
		if (json != null) {
			try {
				pageCount = json.getInt("cnt") / 10 + 1;
				OrderList1 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList1.size(); i++) {
					jsonList.put(OrderList1.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);
				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList1.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList1.get(i).setComname(OrderList2.get(j).getComname());
								OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		else {

			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();

		}
	}

	// 已完成 之后的请求
	public void requestMoreFinish() {

		Log.e("第一次", "第一次");
		// Page currentPage of the type=6 query, appended to OrderList1 after enrichment.
		String url = URL + "/order/order/query?type=6&orderby=0&currentpage="
				+ currentPage + "&pagesize=10";
		String url1 = URL + "/account/info/batch";
		String url2 = URL + "/car/carneeding/info/batch";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("Myorderdetialbsatch", String.valueOf(json));
		if (json != null) {
			try {
				OrderList3 = JSON.parseArray(
						json.getJSONArray("lst").toString(),
						Order.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				for (int i = 0; i < OrderList3.size(); i++) {
					jsonList.put(OrderList3.get(i).getUseacntid());
				}
				json3.put("ids", jsonList);

				JSONObject json1 = HttpClientUtil
						.post(url1, json3, MyOrderActivity.this);
				if (json1 != null) {
					OrderList2 = JSON.parseArray(
							json1.getJSONArray("extraobj").toString(),
							Order1.class);
					for (int i = 0; i < OrderList3.size(); i++) {
						for(int j=0;j<OrderList2.size();j++){
							if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList3.get(i).setComname(OrderList2.get(j).getComname());
								OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
					OrderList1.addAll(OrderList3);
				} else {
					AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AbToastUtil.showToast(MyOrderActivity.this, "服务器出错");
			finish();
		}
	}

	//查看订单状态是否有变化
	public void requestUpdata(long lastModifyTime) {
		// Asks for the first 10 orders changed since lastModifyTime (epoch milliseconds). Only
		// their states are read; no list is filled.
		String url = URL + "/order/order/query?type=0&timefrom="
				+ lastModifyTime + "&orderby=0&currentpage=1&pagesize=10";
		JSONObject json = HttpClientUtil.get(url);
		Log.e("updatesssss", String.valueOf(json));
		if (json != null) {
			try {
				if (json.getInt("cnt") > 0) {
					for (int i = 0; i < json.getInt("cnt"); i++) {
						// State 1 marks the intent tab, states 2 to 5 the ungo tab, and state 6
						// the finished tab. Other states, including 0, mark nothing. The flags
						// stay set until the matching tab is opened.
						switch (json.getJSONArray("lst").getJSONObject(i)
								.getInt("state")) {
						case 1:
							intent_flag = true;
							break;
						case 2:
							ungo_flag = true;
							break;
						case 3:
							ungo_flag = true;
							break;
						case 4:
							ungo_flag = true;
							break;
						case 5:
							ungo_flag = true;
							break;
						case 6:
							finished_flag = true;
							break;
						}

					}
				} else {
					// A zero count means nothing changed, so refreshTask and loadMoreTask skip
					// posting message 4.
					isUpdata = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A null response only shows a toast. The flags and isUpdata keep their values, and
			// the activity stays open.
			AbToastUtil.showToast(MyOrderActivity.this, "服务器出现问题");
		}
	}

	/**
	 * Sets all three tab images at once with the codes the single setters use: 0 for the selected
	 * tab, 1 for a plain tab, 2 for a tab with changed orders. A value outside 0 to 2 leaves that
	 * button's image as it is.
	 */
	public void setBackgroundImage(int first, int second, int third) {
		switch (first) {
		case 0:
			btn_intent.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_empty_n));
			break;
		case 1:
			btn_intent.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_empty_f));
			break;
		case 2:
			btn_intent.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_empty_m));
			break;
		}
		switch (second) {
		case 0:
			btn_ungo.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_half_n));
			break;
		case 1:
			btn_ungo.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_half_f));
			break;
		case 2:
			btn_ungo.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_half_m));
			break;
		}
		switch (third) {
		case 0:
			btn_finshed.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_full_n));
			break;
		case 1:
			btn_finshed.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_full_f));
			break;
		case 2:
			btn_finshed.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_full_m));
			break;
		}
	}

	/**
	 * Created during activity construction, so handleMessage runs on the main thread and may
	 * change views. Both the click handlers and the background getList post to it.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A tab message (0, 1, 2) clears flag2, so after the first one the list is filled
			// through the numOfButton branches of refreshTask and loadMoreTask instead of the
			// generic first-page query.
			if (msg.what <= 2)
				flag2 = false;
			switch (msg.what) {
			case 0:
				// The selected tab gets image 0. The other two get 2 when their change flag is set
				// and 1 otherwise.
				setIntentImageBackgroung(0);
				// This dialog replaces mDialogFragment, so the refresh's update closes this one.
				mDialogFragment = AbDialogUtil.showLoadDialog(
						MyOrderActivity.this, R.drawable.ic_load, "查询中,请等一小会");
				// list and OrderList1 are cleared before setListView rebuilds the adapter, so the
				// old rows disappear while the new query runs. OrderList1 is still null when the tab
				// is tapped before the first load has filled it.
				list.clear();
				if (OrderList1 != null)
					OrderList1.clear();
				setListView();
				Log.e("loggggggggggg",orderList2.size()+"");
				// Must be set before refreshTask, because getList reads it to pick the tab query.
				numOfButton = 0;
				refreshTask();
				if (ungo_flag) {
					setUngoImageBackgroung(2);
				} else {
					setUngoImageBackgroung(1);
					// 设置背景
				}
				if (finished_flag) {
					setFinishedImageBackgroung(2);
				} else {
					setFinishedImageBackgroung(1);
				}
				// The tab's own flag is cleared because its changed orders are now on screen. The
				// other tabs keep their markers.
				intent_flag = false;
				break;
			case 1:
				setUngoImageBackgroung(0);
				list.clear();
				if (OrderList1 != null)
					OrderList1.clear();
				setListView();
				mDialogFragment = AbDialogUtil.showLoadDialog(
						MyOrderActivity.this, R.drawable.ic_load, "查询中,请等一小会");
				// Same order as case 0: the list is reset, the dialog shown, the tab recorded, and
				// then the refresh starts.
				numOfButton = 1;
				refreshTask();
				if (intent_flag) {
					setIntentImageBackgroung(2);
				} else {
					setIntentImageBackgroung(1);
					// 设置背景
				}
				if (finished_flag) {
					setFinishedImageBackgroung(2);
				} else {
					setFinishedImageBackgroung(1);
				}
				ungo_flag = false;
				break;
			case 2:
				setFinishedImageBackgroung(0);
				list.clear();
				if (OrderList1 != null)
					OrderList1.clear();
				setListView();
				mDialogFragment = AbDialogUtil.showLoadDialog(
						MyOrderActivity.this, R.drawable.ic_load, "查询中,请等一小会");
				// Selects the type=6 query in refreshTask and loadMoreTask.
				numOfButton = 2;
				refreshTask();
				Log.e("tag", "1111111111111");
				if (intent_flag) {
					setIntentImageBackgroung(2);
				} else {
					setIntentImageBackgroung(1);
					// 设置背景
				}
				if (ungo_flag) {
					setUngoImageBackgroung(2);
				} else {
					setUngoImageBackgroung(1);
				}
				finished_flag = false;
				break;
			// Only adds markers and never removes them. isUpdata is cleared so the next refresh
			// does not post this message again unless something else sets isUpdata back.
			case 4:
				if (intent_flag) {
					setIntentImageBackgroung(2);
				}
				if (ungo_flag) {
					setUngoImageBackgroung(2);
				}
				if (finished_flag) {
					setFinishedImageBackgroung(2);
				}
				isUpdata = false;
				break;
			case 5:
				// Calls request1 directly from handleMessage.
				request1();
				break;
			}
		}

		void update() {

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 0 shows the selected image, 1 the plain image and 2 the changed-orders image for the intent
	 * button. Other values leave it unchanged.
	 */
	public void setIntentImageBackgroung(int position) {
		// 设置待成交背景
		switch (position) {
		case 0:
			btn_intent.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_empty_n));
			break;
		case 1:
			btn_intent.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_empty_f));
			break;
		case 2:
			btn_intent.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_empty_m));
			break;
		}
	}

	/**
	 * The same 0, 1, 2 image codes for the ungo button.
	 */
	public void setUngoImageBackgroung(int position) {
		// 设置未行车背景
		switch (position) {
		case 0:
			btn_ungo.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_half_n));
			break;
		case 1:
			btn_ungo.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_half_f));
			break;
		case 2:
			btn_ungo.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_half_m));
			break;
		}
	}

	/**
	 * The same 0, 1, 2 image codes for the finished button.
	 */
	public void setFinishedImageBackgroung(int position) {
		// 设置已完成背景
		switch (position) {
		case 0:
			btn_finshed.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_full_n));
			break;
		case 1:
			btn_finshed.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_full_f));
			break;
		case 2:
			btn_finshed.setImageDrawable(getResources().getDrawable(
					R.drawable.bg_full_m));
			break;
		}
	}
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// A footer pull loads the next page. When currentPage already exceeds pageCount,
		// loadMoreTask only ends the footer animation.
		loadMoreTask();
	}

}
