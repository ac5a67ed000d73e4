/*
 * Shows the paged list of car-need orders (query type 1) in a pull-to-refresh list and opens an
 * order's detail screen when a row is tapped. Pulling down calls refreshTask, which reloads page
 * one, and pulling up calls loadMoreTask, which fetches the next page. Both run their requests in
 * an AbTask, fill each order's company name, mobile and account name from a batch account-info
 * request keyed by account id, and turn the orders into row maps for the SimpleAdapter. The
 * application flag value 10 links onCreateView, the item click and onResume: while it is set,
 * onResume shows a load dialog whose load callback refreshes, and the refresh then closes it.
 */
package com.example.busdock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.example.busdock.MyCarActivity;
import com.example.busdock.OrderReceiveActivity;
import com.example.busdock.R;
import com.example.busdock.RealNameActivity;
import com.example.busdock.application.MyApplication;
import com.example.busdock.myinterface.ConfirmOrderListener;
import com.example.busdock.util.Log2;
import com.example.entity.ReceiveOrder;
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

public class OrderFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView1;
	/**
	 * Set only from the page-one response in refreshTask, so it keeps the total from the last
	 * refresh; loadMoreTask tests it to decide whether another page exists.
	 */
	private int cnt;// 所有数据长度

	/**
	 * Every order loaded so far, in the same order as the rows in list, so a row position indexes
	 * its ReceiveOrder; refresh replaces it and load-more appends to it.
	 */
	private List<ReceiveOrder> orderList = null;
	/**
	 * Account records from the batch info request, used only as a lookup by account id when
	 * copying names and mobile onto orders.
	 */
	private List<ReceiveOrder> orderList2 = null;
	/**
	 * Orders of the page loadMoreTask is fetching, held apart until their account details are
	 * merged and they are appended to orderList.
	 */
	private List<ReceiveOrder> orderList3 = null;
	private List<ReceiveOrder> orderList4 = null;
	/**
	 * Row maps backing simpleAdapter; the tasks clear and add to this same instance, because the
	 * adapter keeps the list it was built with.
	 */
	private List<Map<String, Object>> list = null;
	private List<Map<String, Object>> newList = null;
	private ListView listView;
	private SimpleAdapter simpleAdapter = null;
	private ConfirmOrderListener confirm;
	private MyApplication mApplication = null;
	/**
	 * Last page-one response; objAll2 below holds the last load-more response.
	 */
	private JSONObject objAll = null;
	private JSONObject objAll2 = null;
	private LayoutInflater mInflater = null;

	private AbLoadDialogFragment mDialogFragment = null;

	private int pageSize = 10;
	/**
	 * One-based page number: refresh resets it to 1, and load-more advances it before fetching and
	 * steps it back when there is no network or the page yields no rows.
	 */
	private int currentPage = 1;
	private boolean seatFlag = true;

	/**
	 * Base address that every request path is appended to; it is set in onCreateView before any
	 * request runs.
	 */
	public String URL = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApplication = (MyApplication) getActivity().getApplication();
		orderList = new ArrayList<ReceiveOrder>();
		orderList2 = new ArrayList<ReceiveOrder>();
		orderList3 = new ArrayList<ReceiveOrder>();
		orderList4 = new ArrayList<ReceiveOrder>();
		list = new ArrayList<Map<String, Object>>();
		newList = new ArrayList<Map<String, Object>>();
		new HttpUtil();
		URL = "http://api.coachhub.example";
		objAll = new JSONObject();
		objAll2 = new JSONObject();

		// 返回View对象
		View view = inflater.inflate(R.layout.confirmfragment, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		setListView();

		// onResume runs after onCreateView, so setting flag 10 here makes the first resume show
		// the load dialog as well.
		if (mApplication.isFirst()) {
			refreshTask();
			mApplication.setFlag(10);
			mApplication.setFirst(false);// 不再是第一次登录
		}

		mAbPullToRefreshView1 = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView1);

		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any licence check state other than 3 blocks the order screen and offers the
				// real-name screen instead.
				if (mApplication.getLicenceCheckState() != 3) {
					mInflater = LayoutInflater.from(getActivity());
					mInflater.inflate(R.layout.realnamedialog, null);
					View view = mInflater.inflate(R.layout.realnamedialog, null);
					AbDialogUtil.showDialog(view);

					Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
					Button btn_no = (Button) view.findViewById(R.id.btn_no);

					btn_yes.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									RealNameActivity.class);
							startActivity(intent);
							AbDialogUtil.removeDialog(getActivity());
						}
					});

					btn_no.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(getActivity());
						}
					});
				} else {
					Intent it = new Intent(getActivity(),
							OrderReceiveActivity.class);
					Log2.e(getClass(), "orderList.size()=" + orderList.size());
					// arg2 is the tapped row's position, which matches orderList only because rows
					// and orders are built in the same order.
					ReceiveOrder ro = orderList.get(arg2);
					Bundle bit = new Bundle();
					// With flag 10 set, returning to this fragment resumes with the load dialog
					// and a fresh refresh.
					mApplication.setFlag(10);
					bit.putSerializable("receiveorder", ro);
					it.putExtras(bit);
					startActivity(it);
				}
			}

		});

		// 设置进度条的样式
		mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		return view;
	}

	/**
	 * 设置list
	 */
	public void setListView() {
		// The adapter maps keys to views by array position, so hotelName appears in
		// tv_travelAgency.
		list = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.orderreceivelist_item, new String[] { "startPlace",
						"destination", "peopleNum", "startTime", "hotelName" },
				new int[] { R.id.tv_startPlace, R.id.tv_destination,
						R.id.tv_peopleNum, R.id.tv_startTime,
						R.id.tv_travelAgency });
		listView.setAdapter(simpleAdapter);
	}

	// 下拉刷新监听器
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Re-enables the footer load, so a fresh refresh allows paging again.
		this.mAbPullToRefreshView1.setLoadMoreEnable(true);
		refreshTask();
	}

	// 加载更多
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * 刷新
	 */
	public void refreshTask() {

		boolean isConnection = HttpGetDataUtil
				.isConnectivity(getActivity());
		if (!isConnection) {
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			// 第一次登录时 onCreateView 在找到下拉控件之前就调用了本方法
			if (mAbPullToRefreshView1 != null) {
				mAbPullToRefreshView1.onHeaderRefreshFinish();
			}
			// mDialogFragment exists only after onResume has run with flag 10.
			if (mApplication.getFlag() == 10) {
				mDialogFragment.loadFinish();
			}
		} else {
			// Page one starts over: the old orders are dropped, and touch stays disabled until
			// update turns it back on.
			orderList.clear();
			mApplication.setTouch(false);
			currentPage = 1;

			AbLogUtil.prepareLog(MyCarActivity.class);
			AbTask mAbTask = AbTask.newInstance();
			AbTaskItem item = new AbTaskItem();

			item.setListener(new AbTaskListListener() {

				@Override
				public List<?> getList() {

					List<Map<String, Object>> newList1 = null;
					try {
						newList1 = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = null;
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						objAll = HttpClientUtil.get(URL
								+ "/order/carneed/query?type=1&currentpage="
								+ currentPage + "&pagesize=" + pageSize);
						Log2.e(this.getClass(), "objAll=" + objAll);
						if (objAll != null) {
							try {
								// cnt arrives as a string, so a non-numeric value throws here and
								// the rows come back empty.
								cnt = Integer.parseInt(objAll.getString("cnt"));
								Log2.e(this.getClass(), "cnt=" + cnt);
								orderList = JSON
										.parseArray(
												objAll.getJSONArray("lst")
														.toString(),
												ReceiveOrder.class);
								// 更新机构机构名称和联系方式
								JSONArray jsonList = new JSONArray();
								JSONObject newObj = new JSONObject();
								// Collects each order's account id for the batch request;
								// duplicate ids are sent as they are.
								for (int i = 0; i < orderList.size(); i++) {
									jsonList.put(orderList.get(i).getAcntid());
								}
								newObj.put("ids", jsonList);
								JSONObject obj2 = HttpClientUtil.post(URL
										+ "/account/info/batch", newObj, getActivity());
								if (obj2 != null) {
									if (obj2.getInt("status") == 0) {
										orderList2 = JSON
												.parseArray(obj2.getJSONArray("extraobj").toString(),
														ReceiveOrder.class);
										// Each order takes the details of every account with an
										// equal id, so the last match wins; orders with no match
										// keep what the query returned. With 10 orders and 8
										// accounts this makes 80 comparisons.
										for (int i = 0; i < orderList.size(); i++){
											for (int j = 0; j < orderList2.size(); j++){
												if (orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid())){
													orderList.get(i).setComname(orderList2.get(j).getComname());
													orderList.get(i).setMobile(orderList2.get(j).getMobile());
													orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
												}
											}
										}
									}
								} else 
									AbToastUtil.showToast(getActivity(), "服务器断开连接");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else
							AbToastUtil.showToast(getActivity(), "服务器断开连接");
						// One row per entry of lst, read from orderList at the same index. If
						// objAll is null or any step throws, the outer catch returns an empty
						// list.
						for (int i = 0; i < objAll.getJSONArray("lst").length(); i++) {
							map = new HashMap<String, Object>();
							map.put("hotelName", orderList.get(i).getComname());
							map.put("startPlace", orderList.get(i).getPosstart());
							map.put("destination", orderList.get(i).getPosdest());
							map.put("startTime",
									formatter.format(new Date(orderList.get(i)
											.getTimestart())));
							map.put("peopleNum", orderList.get(i).getSeating()
									+ "人");
							newList1.add(map);
						}
					} catch (Exception e) {
						newList1.clear();
					}
					return newList1;
				}

				@Override
				public void update(List<?> paramList) {

					AbLogUtil.d(MyCarActivity.class, "返回", true);
					List<Map<String, Object>> newList1 = (List<Map<String, Object>>) paramList;
					// Cleared before the new rows are added, so a refresh that yields nothing
					// leaves the list empty.
					list.clear();

					if (newList1 != null && newList1.size() > 0) {
						list.addAll(newList1);
						newList1.clear();
					}
					simpleAdapter.notifyDataSetChanged();

					mAbPullToRefreshView1.onHeaderRefreshFinish();
					// Closes the load dialog only under the same flag that made onResume show it.
					if (mApplication.getFlag() == 10) {
						mDialogFragment.loadFinish();
					}
					mApplication.setTouch(true);
				}
			});

			mAbTask.execute(item);
		}
	}

	/**
	 * 加载更多
	 */
	public void loadMoreTask() {

		// Cleared first so no account lookup from an earlier request remains when this load
		// starts.
		if (orderList2 != null)
			orderList2.clear();
		// Advanced before the network check; the no-network branch steps it back.
		currentPage++;

		boolean isConnection = HttpGetDataUtil
				.isConnectivity(getActivity());
		if (!isConnection) {
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			currentPage--;
			mAbPullToRefreshView1.onFooterLoadFinish();
		} else {
			// The page is skipped once it would start at or past cnt. With cnt 25 and pageSize 10:
			// page 3 gives 30 - 25 = 5 and loads, page 4 gives 40 - 25 = 15 and stops. On this
			// branch currentPage stays advanced, so later pulls still meet the test.
			if ((currentPage * pageSize) - cnt >= pageSize) {
				// 没数据了
				AbToastUtil.showToast(getActivity(), "没有更多数据了");
				mAbPullToRefreshView1.onFooterLoadFinish();
			} else {
				AbTask mAbTask = AbTask.newInstance();
				AbTaskItem item = new AbTaskItem();

				item.setListener(new AbTaskListListener() {

					@Override
					public List<?> getList() {

						List<Map<String, Object>> newList2 = null;
						try {
							newList2 = new ArrayList<Map<String, Object>>();
							Map<String, Object> map = null;
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							objAll2 = HttpClientUtil.get(URL
									+ "/order/carneed/query?type=1&currentpage="
									+ currentPage + "&pagesize=" + pageSize);
							Log2.e(this.getClass(), "objAll2=" + objAll2);
							if (objAll2 != null) {
								try {
									orderList3 = JSON
											.parseArray(
													objAll2.getJSONArray("lst")
															.toString(),
													ReceiveOrder.class);
									// 更新机构机构名称和联系方式
									JSONArray jsonList = new JSONArray();
									JSONObject newObj = new JSONObject();
									for (int i = 0; i < orderList3.size(); i++) {
										jsonList.put(orderList3.get(i)
												.getAcntid());
									}
									newObj.put("ids", jsonList);
									JSONObject obj3 = HttpClientUtil.post(URL
											+ "/account/info/batch", newObj, getActivity());
									if (obj3 != null) {
										if (obj3.getInt("status") == 0) {
											orderList2 = JSON
													.parseArray(
															obj3.getJSONArray("extraobj")
																	.toString(),
															ReceiveOrder.class);
											for (int i = 0; i < orderList3.size(); i++){
												for (int j = 0; j < orderList2.size(); j++){
													if (orderList3.get(i).getAcntid().equals(orderList2.get(j).getAcntid())){
														orderList3.get(i).setComname(orderList2.get(j).getComname());
														orderList3.get(i).setMobile(orderList2.get(j).getMobile());
														orderList3.get(i).setAcntname(orderList2.get(j).getAcntname());
													}
												}
											}
											// New orders are appended only when the account
											// request reports status 0; otherwise the server's
											// info text is shown and the orders are not appended.
											orderList.addAll(orderList3);
										} else {
											AbToastUtil.showToast(getActivity(), obj3
													.getString("info"));
										}
									} else
										AbToastUtil.showToast(getActivity(), "服务器断开连接");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else
								AbToastUtil.showToast(getActivity(), "服务器断开连接");
							// Rows are read back from orderList at (currentPage - 1) * pageSize +
							// i, so page 3 reads indices 20 to 29. This needs orderList to already
							// hold exactly pageSize orders per earlier page; otherwise get throws
							// and the catch returns an empty list.
							for (int i = 0; i < objAll2.getJSONArray("lst")
									.length(); i++) {
								map = new HashMap<String, Object>();
								map.put("hotelName", orderList
										.get((currentPage - 1) * pageSize + i)
										.getComname());
								map.put("startPlace", orderList
										.get((currentPage - 1) * pageSize + i)
										.getPosstart());
								map.put("destination", orderList
										.get((currentPage - 1) * pageSize + i)
										.getPosdest());
								map.put("startTime", formatter
										.format(new Date(orderList
												.get((currentPage - 1)
														* pageSize + i)
												.getTimestart())));
								map.put(
										"peopleNum",
										orderList.get(
												(currentPage - 1) * pageSize + i)
												.getSeating()
												+ "人");
								newList2.add(map);
							}
						} catch (Exception e) {
							newList2.clear();
						}
						return newList2;
					}

					@Override
					public void update(List<?> paramList) {
						List<Map<String, Object>> newList2 = (List<Map<String, Object>>) paramList;
						if (newList2 != null && newList2.size() > 0) {
							list.addAll(newList2);
							Log2.e(this.getClass(), "list=" + list.toString());
							simpleAdapter.notifyDataSetChanged();
							newList2.clear();
						} else {
							// An empty page rolls the counter back, so the next pull asks for the
							// same page again.
							currentPage--;
						}
						mAbPullToRefreshView1.onFooterLoadFinish();
					}
				});
				mAbTask.execute(item);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log2.e(getActivity().getClass(), "onresum");
		Log2.e(getActivity().getClass(), "eeeeeeeeeee" + mApplication.getFlag());
		// Flag 10 is set on first login and before opening an order, so the dialog appears on
		// those resumes.
		if (mApplication.getFlag() == 10) {
			Log2.e(getActivity().getClass(), "eeeeeeeeeee");
			mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
					R.drawable.ic_load, "查询中,请等一小会");
			mDialogFragment
					.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

						@Override
						public void onLoad() {
							// The refresh started here ends in update, which calls loadFinish on
							// this dialog while the flag is still 10.
							refreshTask();
						}
					});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
