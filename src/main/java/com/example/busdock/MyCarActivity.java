/*
 * Lists the user's cars from the server and lets the user remove one by long-pressing its row,
 * with pull-down refresh to reload. Each resume shows a load dialog whose onLoad starts
 * refreshTask; its getList fills carIdList and builds row maps from the JSON reply, and update
 * swaps those rows into list, the SimpleAdapter's data. carIdList and list are kept parallel by
 * position, which the delete path relies on when it removes both at index. Tapping the car layout
 * opens the detail screen only for one licence check state, otherwise it offers the real-name
 * screen.
 */
package com.example.busdock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.example.busdock.application.MyApplication;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends AbActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener {
	@AbIocView(id = R.id.mycar_layout)
	private View mycar_layout;// 我的车辆布局

	/**
	 * The adapter keeps this exact list, so it is only cleared and refilled in place, never
	 * reassigned.
	 */
	private List<Map<String, Object>> list = null;// 添加数据集合
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private SimpleAdapter simpleAdapter = null;
	private AbLoadDialogFragment mDialogFragment = null;// 弹出框
	private int index = 0;// 选中的项
	/**
	 * Holds the server id of each row at the same position as list, once both are reversed.
	 */
	private List<Integer> carIdList = null;// 车辆id集合
	String tag = "MyCarActivity";
	private JSONObject jsonObj;// json数据格式
	private Log2 log2;
	private MyApplication mApplication;
	public String URL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new HttpUtil();
		URL = "http://www.transit-api.example";

		jsonObj = new JSONObject();
		HttpClientUtil.loadDefault();

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_my_car);
		InitTitleBar.setTitleBar(this, "我的车辆", 20, R.drawable.back_n_2, -1);
		mycar_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				mApplication = (MyApplication) getApplication();
				// Only the state value 3 leads to the car detail screen; any other value shows the
				// real-name prompt with yes and no buttons.
				log2.e(MyCarActivity.this, "当前实名认证状态："
						+ mApplication.getLicenceCheckState());
				// 未通过实名认证时提示先去认证
				if (mApplication.getLicenceCheckState() != 3) {

					mInflater.inflate(R.layout.realnamedialog, null);
					View mView = mInflater.inflate(R.layout.realnamedialog,
							null);
					AbDialogUtil.showDialog(mView);

					Button btn_yes = (Button) mView.findViewById(R.id.btn_yes);
					Button btn_no = (Button) mView.findViewById(R.id.btn_no);
					btn_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyCarActivity.this,
									RealNameActivity.class);
							startActivity(intent);
							AbDialogUtil.removeDialog(MyCarActivity.this);
						}
					});
					// 按钮点击事件
					btn_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(MyCarActivity.this);
						}
					});
				} else {
					Intent intent = new Intent(MyCarActivity.this,
							CarDetailActivity.class);
					startActivity(intent);
				}

			}
		});

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);
		// Only the header refresh is used, since one request already asks for the first page of up
		// to 50 cars.
		mAbPullToRefreshView.setLoadMoreEnable(false);// 关闭加载更多
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// 可以这么动态更改下拉刷新View
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		list = new ArrayList<Map<String, Object>>();
		carIdList = new ArrayList<Integer>();// 车辆id集合
		// These keys must match those put into each row map in getList; they fill the three text
		// views in the same order.
		simpleAdapter = new SimpleAdapter(this, list,
				R.layout.mycar_detailitem, new String[] { "licensePlateNum",
						"seatNum", "useTime" }, new int[] {
						R.id.licensePlate_item, R.id.seat_item,
						R.id.ues_time });
		mListView.setAdapter(simpleAdapter);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the dialog shows, so a later OK deletes the row held at that
				// moment.
				index = position;
				View mView = mInflater.inflate(R.layout.dialog, null);
				AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
						R.animator.fragment_top_exit,
						R.animator.fragment_pop_top_enter,
						R.animator.fragment_pop_top_exit);

				Button bt_cancel = (Button) mView.findViewById(R.id.bt_cancel);
				Button bt_ok = (Button) mView.findViewById(R.id.bt_ok);
				bt_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AbDialogUtil.removeDialog(MyCarActivity.this);
					}
				});
				bt_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AbDialogUtil.removeDialog(MyCarActivity.this);

						boolean isConnection = HttpGetDataUtil
								.isConnectivity(MyCarActivity.this);
						// Without a connection only the toast shows and no delete request is sent.
						if (!isConnection) {
							AbToastUtil.showToast(MyCarActivity.this,
									"网络未连接无法删除车辆");
						} else {
							JSONObject obj = new JSONObject();
							try {
								obj.put("carid", carIdList.get(index));
								JSONObject obj2 = HttpClientUtil.post(URL
										+ "/car/delete", obj,
										MyCarActivity.this);
								if (obj2 != null) {
									// Status 0 counts as success: the id and the row at index are
									// removed together so the two lists stay aligned, then the
									// adapter redraws; any other status only shows the server's
									// info text.
									if (obj2.getInt("status") == 0) {
										AbToastUtil.showToast(
												MyCarActivity.this,
												obj2.getString("info"));
										carIdList.remove(index);
										list.remove(index);
										simpleAdapter.notifyDataSetChanged();// 更新数据
									} else {
										AbToastUtil.showToast(
												MyCarActivity.this,
												obj2.getString("info"));
									}
								} else {
									AbToastUtil.showToast(MyCarActivity.this,
											"服务器断开连接");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;

			}

		});

	}

	/**
	 * 刷新监听 负责数据的刷新
	 */
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	public void refreshTask() {
		AbLogUtil.prepareLog(MyCarActivity.class); // 缓存日志，分析数据
		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public List<?> getList() {

				List<Map<String, Object>> newList = null;// 创建添加到该集合
				boolean isConnection = HttpGetDataUtil
						.isConnectivity(MyCarActivity.this);
				// A missing connection only shows a toast; the request below still runs.
				if (!isConnection) {// 判断是否连接没有该请求数据
					AbToastUtil.showToastInThread(MyCarActivity.this, "网络未连接无法查询车辆信息");
				}
				// Old ids are dropped before the request and old rows in update(), so a refresh
				// replaces rather than appends.
				if (carIdList != null) {
					carIdList.clear();
				}
				jsonObj = HttpClientUtil.get(URL
						+ "/car/list?currentpage=1&pagesize=50");
				Log.e(tag, String.valueOf(jsonObj));
				if (jsonObj != null) {
					try {
						// "cnt" sets how many entries of "lst" are read; a JSON error stops the
						// loop, keeping the ids read so far.
						for (int i = 0; i < ((Integer) jsonObj.get("cnt"))
								.intValue(); i++) {
							carIdList.add((Integer) jsonObj.getJSONArray("lst")
									.getJSONObject(i).get("carid"));
						}
						// Example: ids 7, 8, 9 in "lst" become 9, 8, 7 here; the rows are built in
						// 7, 8, 9 order below and reversed in update, so position 0 holds id 9 and
						// its row in both lists.
						Collections.reverse(carIdList);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					AbToastUtil.showToastInThread(MyCarActivity.this, "服务器断开连接");
				}
				// Any failure while building rows, including a null reply, empties newList and
				// shows the exception message, so update gets an empty list.
				try {
					newList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < ((Integer) jsonObj.get("cnt"))
							.intValue(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("licensePlateNum", jsonObj
								.getJSONArray("lst").getJSONObject(i)
								.get("carnumber").toString());
						// "buydate" is taken as milliseconds; the first four characters of the
						// formatted text are the year, so a buy year two below the current year
						// puts 2 in the row.
						Date dt = new Date(jsonObj.getJSONArray("lst")
								.getJSONObject(i).getLong("buydate"));
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH");
						String buyDate = sdf.format(dt);
						Calendar now = Calendar.getInstance();
						int year = now.get(Calendar.YEAR);
						// 已使用年数 = 当前年份 - 购买年份
						map.put("useTime", year
								- Integer.parseInt(buyDate
										.substring(0, 4)));
						map.put(
								"seatNum",
								jsonObj.getJSONArray("lst")
										.getJSONObject(i).get("seating")
										.toString());
						newList.add(map);
					}
				} catch (Exception e) {
					newList.clear();
					AbToastUtil.showToastInThread(MyCarActivity.this,
							e.getMessage());
				}
				return newList;

			}

			@Override
			public void update(List<?> paramList) {
				// mDialogFragment is set in onResume, which comes before any pull can start.
				mDialogFragment.loadFinish();
				AbLogUtil.d(MyCarActivity.class, "返回", true);
				List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
				// The rows are cleared here, on the UI thread, so the adapter never holds fewer
				// rows than the list was told of. An empty result leaves the list cleared, but
				// the refresh header is still finished.
				list.clear();// 清空集合数据
				if (newList != null && newList.size() > 0) {
					list.addAll(newList);// 添加到集合中
					Collections.reverse(list);
					newList.clear();
				}
				simpleAdapter.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

		});
		mAbTask.execute(item);
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail or real-name screen shows the load
		// dialog and reloads the list.
		mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,
				"查询中,请等一小会");
		mDialogFragment
				.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

					@Override
					public void onLoad() {
						// refreshTask only starts the task; the clear that follows empties the
						// shown rows, and update refills them when the task ends.
						refreshTask();
						list.clear();
					}
				});
	}

}
