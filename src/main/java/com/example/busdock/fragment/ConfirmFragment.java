/*
 * Shows a pull-to-refresh list of orders that the server returns for query type 3, and lets a row
 * be opened or confirmed. refreshTask fetches page 1, batch-fetches the senders' account details
 * by acntid, merges them into each order, and replaces the adapter's rows. loadMoreTask fetches
 * the next page the same way and appends it. orderList, carNeedingInfoId and the adapter's list
 * are kept in the same row order, so a row position indexes all three. When the application flag
 * is 10, onResume opens a load dialog whose onLoad starts the first refresh.
 */
package com.example.busdock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.example.busdock.MyOrderMainActivity;
import com.example.busdock.OrderReceiveActivity2;
import com.example.busdock.R;
import com.example.busdock.adapter.MyOrderAdapter;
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

/**
 * Receives header pulls (refresh), footer pulls (next page) and confirmOrder calls with a row
 * position.
 */
public class ConfirmFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,ConfirmOrderListener {

	private ListView listView = null;

	/**
	 * All orders loaded so far, in row order: refresh replaces it with page 1, and each loaded
	 * page is appended to it.
	 */
	private List<ReceiveOrder> orderList = null;
	/**
	 * Holds the account records from the batch lookup, whose company name, mobile and account name
	 * are copied onto orders with the same acntid.
	 */
	private List<ReceiveOrder> orderList2 = null;
	/**
	 * Holds only the page just fetched by loadMoreTask, before it is merged and appended to
	 * orderList.
	 */
	private List<ReceiveOrder> orderList3 = null;
	private List<ReceiveOrder> orderList4 = null;

	/**
	 * The adapter's data: setListView replaces this object, and later code only clears or adds to
	 * it in place, so the adapter keeps seeing the same list.
	 */
	private List<Map<String, Object>> list = null;
	private List<Map<String, Object>> newList = null;
	private MyOrderAdapter msimpleAdapter = null;

	private AbPullToRefreshView mAbPullToRefreshView1 = null;
	private AbLoadDialogFragment mDialogFragment = null;
	
	/**
	 * Total order count reported by the server on refresh, used by loadMoreTask to decide whether
	 * another page exists.
	 */
	private int cnt;
	/**
	 * Order ids kept in the same order as orderList: cleared on refresh and extended on each page.
	 */
	private ArrayList<String> carNeedingInfoId = null;
	private JSONObject objAll = null;
	private JSONObject objAll2 = null;
	private int pageSize = 10;
	/**
	 * Page last requested; starts at 1 and is reset to 1 by every refresh.
	 */
	private int currentPage = 1;
	public String URL = null;
	private MyApplication mApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		orderList = new ArrayList<ReceiveOrder>();
		orderList2 = new ArrayList<ReceiveOrder>();
		orderList3 = new ArrayList<ReceiveOrder>();
		orderList4 = new ArrayList<ReceiveOrder>();

		list = new ArrayList<Map<String, Object>>();
		newList = new ArrayList<Map<String, Object>>();

		carNeedingInfoId = new ArrayList<String>();

		new HttpUtil();
		URL = "http://www.api.example";
		mApplication = (MyApplication) getActivity().getApplication();
		objAll = new JSONObject();
		
		View view = inflater.inflate(R.layout.confirmfragment, container, false);

		mAbPullToRefreshView1 = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView1);

		listView = (ListView) view.findViewById(R.id.listView);
		
		// Must run after listView is found, because it sets the adapter on it.
		setListView();
		
		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						OrderReceiveActivity2.class);
				// Each row carries its order, so a tap while a refresh empties orderList still
				// opens the row shown.
				ReceiveOrder order = (ReceiveOrder) list.get(position).get("order");
				Bundle bundle = new Bundle();
				bundle.putSerializable("receiveorder", order);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);

		// 设置进度条的样式
		mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		return view;
	}

	/**
	 * Builds the adapter over a fresh list, mapping startPlace, destination, peopleNum, startTime
	 * and hotelName to the row's text views in that order.
	 */
	public void setListView() {
		// 生成动态数组，加入数据
		list = new ArrayList<Map<String, Object>>();
		msimpleAdapter = new MyOrderAdapter(getActivity(),
				list,
				R.layout.orderconfirmlist_item, new String[] { "startPlace",
						"destination", "peopleNum", "startTime", "hotelName" },
				new int[] { R.id.tv_c_startPlace, R.id.tv_c_destination,
						R.id.tv_c_peopleNum, R.id.tv_c_startTime,
						R.id.tv_c_hotelName });
		// 添加并且显示
		listView.setAdapter(msimpleAdapter);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A refresh starts from page 1 again, so footer loading is enabled once more.
		mAbPullToRefreshView1.setLoadMoreEnable(true);
		refreshTask();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}

	/**
	 * Checks connectivity first, then resets paging state and runs the fetch, merge and row
	 * building in getList; update then swaps the rows in.
	 */
	public void refreshTask() {
		boolean isConnection = HttpGetDataUtil.isConnectivity(getActivity());

		if (!isConnection) {
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			mAbPullToRefreshView1.onHeaderRefreshFinish();
			// The load dialog exists only when onResume opened it under flag 10, so it is closed
			// only in that case.
			if(mApplication.getFlag()==10)
			{
				mDialogFragment.loadFinish();
			}
		} else {
			// Touch stays disabled until update runs; with flag 10 it also closes the load dialog
			// opened in onResume.
			mApplication.setTouch(false);
			if(orderList2!= null)
			{
			orderList2.clear();
			}
			if(orderList!= null)
			{
			orderList.clear();
			}
			// The query below reads currentPage, so it asks for currentpage=1&pagesize=10.
			currentPage = 1; // 当前页
			carNeedingInfoId.clear();
			AbLogUtil.prepareLog(MyCarActivity.class);

			AbTask mAbTask = AbTask.newInstance();

			AbTaskItem item = new AbTaskItem();

			item.setListener(new AbTaskListListener() {

				@Override
				public List<?> getList() {

					List<Map<String, Object>> newList = null;
					try {
						newList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");

						objAll = HttpClientUtil.get(URL
								+ "/order/carneed/query?type=3&currentpage="
								+ currentPage + "&pagesize=" + pageSize);
						Log2.e(getClass(), "objAll=" + objAll.toString());
						if (objAll != null) {
							try {
								 // The server sends cnt as a string, so it is parsed before
								 // loadMoreTask compares pages against it.
								 cnt = Integer.parseInt(objAll.getString("cnt"));
								Log2.e(getClass(), "cnt=" + cnt);

								orderList = JSON
										.parseArray(objAll
												.getJSONArray("lst")
												.toString(), ReceiveOrder.class);

								JSONArray jsonList = new JSONArray();//发货人帐户id
								JSONObject newObj = new JSONObject();

								// Collects each order's account id for the batch request and
								// records its order id in the same position.
								for(int j=0; j < orderList.size(); j++)
								{
									jsonList.put(orderList.get(j).getAcntid());
									carNeedingInfoId.add(orderList.get(j).getCarneedinginfoId());
								}
								newObj.put("ids", jsonList);
								JSONObject obj2 = HttpClientUtil.post(URL
										+ "/account/info/batch", newObj,getActivity());//根据订单中的发货人用户ID批量查询发货人的相关信息
								if(obj2!=null)
								{
								orderList2 = JSON.parseArray(
										obj2.getJSONArray("extraobj").toString(),
										ReceiveOrder.class);
								
								// Compares every order with every account record; an order takes
								// the fields of each matching record, so with duplicate acntids
								// the last match wins.
								for(int i=0; i<orderList.size(); i++)
								{
									for(int j=0; j<orderList2.size(); j++)
									{
										if(orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid()))
										{
											orderList.get(i).setComname(orderList2.get(j).getComname());
											orderList.get(i).setMobile(orderList2.get(j).getMobile());
											orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
										}
									}
								}
								}else
								{
									AbToastUtil.showToast(getActivity(),"服务器断开连接");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AbToastUtil.showToast(getActivity(), "服务器断开连接");
						}

						// Bounded by the length of the response's lst array, which matches
						// orderList because orderList was parsed from that array.
						for (int i = 0; i < objAll.getJSONArray("lst")
								.length(); i++) {
							map = new HashMap<String, Object>();

							map.put("hotelName", orderList.get(i).getComname());
							map.put("startPlace", orderList.get(i).getPosstart());
							map.put("destination", orderList.get(i).getPosdest());
							// Only the date part of timestart is shown, in the yyyy-MM-dd pattern.
							map.put("startTime",
									formatter.format(new Date(orderList.get(i)
											.getTimestart())));
							map.put("peopleNum", orderList.get(i).getSeating() + "人");
							// The whole order is stored under a key the adapter does not bind, so
							// the click handler can read it back from the row.
							map.put("order", orderList.get(i));

							newList.add(map);
						}
					} catch (Exception e) {
						// Any failure yields null, and update then shows an empty list.
						newList = null;
					}
					return newList;
				}

				@Override
				public void update(List<?> result) {

					List<Map<String, Object>> newList = (List<Map<String, Object>>) result;

					// All row data is dropped here, on the UI thread, before page 1's rows are added,
					// so the refreshed rows are not appended to old ones. An empty or null result
					// still ends the header refresh below, so the spinner stops.
					list.clear();
					if (newList != null && newList.size() > 0) {
						list.addAll(newList);
					}
					msimpleAdapter.notifyDataSetChanged();

					mAbPullToRefreshView1.onHeaderRefreshFinish();
					if(mApplication.getFlag()==10)
					{
						mDialogFragment.loadFinish();
					}
					mApplication.setTouch(true);
				}
			});
			mAbTask.execute(item);
		}
	}

	/**
	 * Clears the account records and advances the page before the connectivity check, and steps
	 * the page back if there is no network.
	 */
	public void loadMoreTask() {
		orderList2.clear();
		currentPage++;

		boolean isConnection = HttpGetDataUtil.isConnectivity(getActivity());

		if (!isConnection) {
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			currentPage--;
			mAbPullToRefreshView1.onFooterLoadFinish();
		} else {
			// currentPage has already been incremented, so this asks whether the new page can
			// still hold rows. For example, with cnt 25, page 3 gives 30 - 25 = 5, which is under
			// 10, so it loads. Page 4 gives 15, so it stops.
			if (currentPage * pageSize - cnt < pageSize) {

				AbTask mAbTask = AbTask.newInstance();

				AbTaskItem item = new AbTaskItem();
				item.setListener(new AbTaskListListener() {

					@Override
					public List<?> getList() {
						List<Map<String, Object>> newList = null;
						try {
							newList = new ArrayList<Map<String, Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");

							objAll2 = HttpClientUtil
									.get(URL
											+ "/order/carneed/query?type=3&currentpage="
											+ currentPage + "&pagesize="
											+ pageSize);
							Log2.e(getClass(), "objAll2=" + objAll2.toString());
							if (objAll2 != null) {
								try {
									orderList3 = JSON.parseArray(
											objAll2.getJSONArray("lst")
													.toString(),
											ReceiveOrder.class);
									JSONArray jsonList2 = new JSONArray();
									JSONObject newObj2 = new JSONObject();
									
									for(int j=0; j < orderList3.size(); j++)
									{
										jsonList2.put(orderList3.get(j).getAcntid());
									}
									newObj2.put("ids", jsonList2);

									JSONObject obj3 = HttpClientUtil.post(URL
											+ "/account/info/batch",
											newObj2,getActivity());
									if(obj3!=null)
									{
										// Status 0 is the success case here; any other status
										// shows the server's info text and merges nothing.
										if (obj3.getInt("status") == 0) {
											orderList2 = JSON.parseArray(
													obj3.getJSONArray("extraobj")
															.toString(),
													ReceiveOrder.class);			
											for(int i=0; i<orderList3.size(); i++)
											{
												for(int j=0; j<orderList2.size(); j++)
												{
													if(orderList3.get(i).getAcntid().equals(orderList2.get(j).getAcntid()))
													{
														orderList3.get(i).setComname(orderList2.get(j).getComname());
														orderList3.get(i).setMobile(orderList2.get(j).getMobile());
														orderList3.get(i).setAcntname(orderList2.get(j).getAcntname());
													}
												}
											}
											// Appending keeps orderList in row order, which the
											// index arithmetic below relies on.
											orderList.addAll(orderList3);
										}else
										{
											AbToastUtil.showToast(getActivity(), obj3.getString("info"));
										}
									}else
									{
										AbToastUtil.showToast(getActivity(), "服务器断开连接");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								AbToastUtil.showToast(getActivity(), "服务器断开连接");
							}

							for (int i = 0; i < objAll2.getJSONArray("lst")
									.length(); i++) {
								map = new HashMap<String, Object>();

								// Row i of page p sits at orderList index (p - 1) * 10 + i, for
								// example page 2, row 0 is index 10; this holds while every
								// earlier page added exactly pageSize orders.
								map.put("hotelName",
										orderList.get((currentPage - 1)
												* pageSize + i).getComname());
								map.put("startPlace",
										orderList.get((currentPage - 1)
												* pageSize + i).getPosstart());
								map.put("destination",
										orderList.get((currentPage - 1)
												* pageSize + i).getPosdest());
								map.put("startTime",
										formatter.format(new Date(orderList
												.get((currentPage - 1)
														* pageSize + i)
												.getTimestart())));
								map.put("peopleNum",
										orderList.get((currentPage - 1)
												* pageSize + i).getSeating()
												+ "人");
								map.put("order", orderList.get((currentPage - 1) * pageSize + i));

								newList.add(map);

								// Extends the order ids in step with the rows just built, keeping
								// positions aligned with orderList.
								carNeedingInfoId
								.add(orderList.get((currentPage - 1) * pageSize + i)
										.getCarneedinginfoId());
							}

						} catch (Exception e) {
							// Any failure returns an empty list, so update treats the page as not
							// loaded.
							newList.clear();
						}
						return newList;
					}

					@Override
					public void update(List<?> result) {
						List<Map<String, Object>> newList = (List<Map<String, Object>>) result;
						if (newList != null && newList.size() > 0) {

							list.addAll(newList);
							Log2.e(getClass(), "list=" + list.toString());
							msimpleAdapter.notifyDataSetChanged();
							// The maps are already in list by then, so clearing this result list
							// leaves the rows shown.
							newList.clear();
						} else {
							// This page was not loaded, so the next pull-up asks for it again.
							currentPage--;
						}
						mAbPullToRefreshView1.onFooterLoadFinish();
					}
				});
				mAbTask.execute(item);
			} else {
				// The next page would start past cnt, so the footer is closed without a request.
				AbToastUtil.showToast(getActivity(), "没有更多数据了");
				mAbPullToRefreshView1.onFooterLoadFinish();
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Flag 10 opens a load dialog whose onLoad runs refreshTask; refreshTask or its update
		// then closes the dialog through loadFinish.
		if (mApplication.getFlag() == 10) {
			mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),
					R.drawable.ic_load, "查询中,请等一小会");

			mDialogFragment
					.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

						@Override
						public void onLoad() {
							refreshTask();
						}
					});
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * Confirms the order at a row position, which indexes orderList because the rows are built in
	 * the same order.
	 */
	@Override
	public void confirmOrder(int position) {

		try {
			JSONObject obj = new JSONObject();
			// The server identifies the order by its carneedinginfoid.
			obj.put("carneedinginfoid", orderList.get(position).getCarneedinginfoId());
			
			Log2.e(getClass(), "orderList2.size()=" + orderList2.size());
			
			JSONObject obj_result = HttpClientUtil.post(
					URL + "/order/fixgenorder", obj,getActivity());
			if(obj_result!=null)
			{
				Log2.e(getClass(), "obj_result.toString()=" + obj_result.toString());
				// Status 0 shows the server's info and opens the order screen; any other status
				// shows the info and stays on this list.
				if(obj_result.getInt("status")==0)
				{
					Toast.makeText(getActivity(), obj_result.getString("info").toString(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							MyOrderMainActivity.class);
					startActivity(intent);
				}else
				{
					Toast.makeText(getActivity(), obj_result.getString("info").toString(), Toast.LENGTH_SHORT).show();
				}
			}else
			{
				// A null response and a JSON error show different failure toasts, numbered 1 and
				// 2, so the two cases can be told apart.
				Log2.e(getClass(), "err=null");
				Toast.makeText(getActivity(), "确认订单失败[1]", Toast.LENGTH_SHORT)
				.show();
			}
		
		} catch (JSONException e) {
			Log2.e(getClass(), "err=catch");
			Toast.makeText(getActivity(), "确认订单失败[2]", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
