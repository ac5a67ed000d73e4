/*
 * Shows a paged list of orders fetched over HTTP, refreshed by pulling the list down and extended
 * by pulling it up. Each fetch runs in an AbTask: getList runs off the UI thread, requests one
 * page of orders, looks up account details for that page's account ids in one batch call, copies
 * company name, mobile and account name onto the matching orders, and builds one row map per
 * order. update then applies those rows to the adapter on the UI thread. A refresh replaces every
 * row from page 1, while a load-more appends the next page, and both share currentPage, cnt and
 * orderList. When the application flag is 10, onResume opens a load dialog whose load callback
 * starts the first refresh.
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
import com.example.busdock.OrderReceiveActivity2;
import com.example.busdock.R;
import com.example.busdock.application.MyApplication;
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
 * 待确认单
 */
public class WaitFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener ,AbPullToRefreshView.OnFooterLoadListener{
	private ListView listView;
	/**
	 * Holds every order loaded so far, in server order, page after page. Load-more reads it by
	 * position, so it must hold earlier pages in full and in order.
	 */
	private List<ReceiveOrder> orderList = null;
	/**
	 * Receives the account details returned by the batch lookup, matched to orders by account id.
	 */
	private List<ReceiveOrder> orderList2 = null;
	/**
	 * Holds the orders of the page fetched by the latest load-more, before they are appended to
	 * orderList.
	 */
	private List<ReceiveOrder> orderList3 = null;
	private List<ReceiveOrder> orderList4 = null;
	/**
	 * Backs the adapter. The instance built in setListView is the one the adapter keeps.
	 */
	private List<Map<String, Object>> list = null;
	private List<Map<String, Object>> newList = null;
	private SimpleAdapter simpleAdapter = null;
    private MyApplication mApplication;
    private AbLoadDialogFragment mDialogFragment = null;

	/**
	 * Latest refresh response. getList reads its "lst" array again to decide how many rows to
	 * build.
	 */
	private JSONObject objAll;
    private JSONObject objAll2;


	private AbPullToRefreshView mAbPullToRefreshView1;

	/**
	 * Rows per page, sent as pagesize and used both in the stop check and in the row index
	 * arithmetic of load-more.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	/**
	 * Total order count reported by the last refresh. It stays 0 until a refresh succeeds.
	 */
	private int cnt;

	// 接口地址
	public String URL = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		orderList = new ArrayList<ReceiveOrder>();
		orderList2 = new ArrayList<ReceiveOrder>();
		orderList3 = new ArrayList<ReceiveOrder>();
		orderList4 = new ArrayList<ReceiveOrder>();

		list = new ArrayList();
		newList = new ArrayList<Map<String, Object>>();
		
		new HttpUtil();
		URL = "http://www.transit.example";
		// This empty object is overwritten by the first refresh response.
		objAll = new JSONObject();

		View mView = inflater.inflate(R.layout.confirmfragment, container, false);
		listView = (ListView) mView.findViewById(R.id.listView);
		mAbPullToRefreshView1 = (AbPullToRefreshView)mView.findViewById(R.id.mPullRefreshView1);

		mApplication = (MyApplication) getActivity().getApplication();

		// Binds the adapter before the listeners are set, so any later refresh or load-more
		// already has an adapter to notify.
		setListView();

		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 跳转到订单详情
				Intent intent = new Intent(getActivity(), OrderReceiveActivity2.class);
				// Each row carries its order, so a tap while a refresh empties orderList still
				// opens the row shown.
				ReceiveOrder or = (ReceiveOrder) list.get(position).get("order");
				Bundle bundle = new Bundle();
				bundle.putSerializable("receiveorder", or); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));  
		mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));  

		return mView;

	}
	//设置为填充数据
	public void setListView() {
		// The adapter holds on to this instance. Later code must clear or add to it, never
		// reassign it, or the ListView will stop seeing updates.
		list = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(
				getActivity(),
				list,
				R.layout.orderwaitlist_item, 
				new String[] {"hotelName","startPlace","destination","peopleNum","startTime" }, //与R.layout.orderwaitlist_item中对应 
				new int[] { R.id.tv_w_hotelName,R.id.tv_w_startPlace,R.id.tv_w_destination,R.id.tv_w_peopleNum,R.id.tv_w_startTime});
		listView.setAdapter(simpleAdapter);
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Re-enables footer loading each time the user refreshes from the top.
		mAbPullToRefreshView1.setLoadMoreEnable(true);
		refreshTask();

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
		
	}
	
	public void refreshTask()
	{

		boolean isConnection = HttpGetDataUtil.isConnectivity(getActivity());
		if (!isConnection)
		{
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			mAbPullToRefreshView1.onHeaderRefreshFinish();
			// mDialogFragment is assigned only in onResume, under this same flag check, so the
			// dialog is closed only when it was opened.
			if(mApplication.getFlag() == 10)
			{
				mDialogFragment.loadFinish();
			}
		}
		else
		{
            // A refresh starts from page 1 with empty lists (the rows are cleared in update), so
            // the new results replace the old rows rather than adding to them.
            orderList.clear();
            // Touch is disabled while loading. It is enabled again in update after every refresh.
            mApplication.setTouch(false);
			// Set before the task runs, so the background request always asks for page 1.
			currentPage = 1;

			// 打印日志
			AbLogUtil.prepareLog(getActivity());

			AbTask mAbTask = AbTask.newInstance();
			AbTaskItem item = new AbTaskItem();
            item.setListener(new AbTaskListListener() {

				/**
				 * 获得接单列表 后台执行,不更新UI界面
				 */
				@Override
				public List<?> getList() {

					List<Map<String, Object>> newList1 = null;

					try {
						newList1 = new ArrayList<Map<String, Object>>();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

						// The query always uses type=2. The page number and page size come from
						// the fields at the moment the background thread runs.
						objAll = HttpClientUtil.get(URL + "/order/carneed/query?type=2&currentpage=" + currentPage + "&pagesize=" + pageSize); // 网络查询数据
						Log2.e(this.getClass(),"objAll=" + objAll.toString());
						// 如果获取成功,解析json数组
						if (objAll != null) {
							try {
								// cnt arrives as a string and is parsed here. A non-numeric value
								// throws and is caught by the outer handler, which empties the
								// rows.
								cnt = Integer.parseInt(objAll.getString("cnt"));
								Log2.e(this.getClass(), "cnt=" + cnt);
							
								orderList = JSON.parseArray(objAll.getJSONArray("lst").toString(), ReceiveOrder.class);

								JSONArray jsonList = new JSONArray();
								int j = 0;
								JSONObject newObj = new JSONObject();
								// Collects the account id of each order on the page, so one POST
								// fetches the details for all of them.
								for (j = 0; j < orderList.size(); j++) {
									jsonList.put(orderList.get(j).getAcntid());
								}
								newObj.put("ids", jsonList);
								JSONObject obj2 = HttpClientUtil.post(URL + "/account/info/batch", newObj,getActivity());
																
								if (obj2 != null) {
									orderList2 = JSON.parseArray(obj2.getJSONArray("extraobj").toString(), ReceiveOrder.class);
									// Compares every order against every returned account. When
									// ids repeat, the last match wins. Orders with no match keep
									// their own values.
									for (int i = 0; i < orderList.size(); i++) {
										for (j = 0; j < orderList2.size(); j++) {
											if (orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid())) {

												orderList.get(i).setComname(orderList2.get(j).getComname());
												orderList.get(i).setMobile(orderList2.get(j).getMobile());
												orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
												
											}
										}
									}
								} else {
									AbToastUtil.showToast(getActivity(), "服务器断开连接");

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AbToastUtil.showToast(getActivity(), "服务器断开连接");
						}

						int i = 0;
						// 列表显示每条
						for (i = 0; i < objAll.getJSONArray("lst").length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("hotelName",orderList.get(i).getComname());
							map.put("startPlace",orderList.get(i).getPosstart());
							map.put("destination",orderList.get(i).getPosdest());
							map.put("startTime",formatter.format(new Date(orderList.get(i).getTimestart())));
							map.put("peopleNum",orderList.get(i).getSeating() + "人");
							// The "order" key is not in the adapter's from array, so it is never
							// shown. It is kept for the item click handler.
							map.put("order",orderList.get(i));
							newList1.add(map);
						}
						

						
					} catch (Exception e) {
						// Any failure drops rows that were only partly built, so update shows an
						// empty list rather than a partial page.
						newList1.clear();
						AbToastUtil.showToastInThread(getActivity(), e.getMessage());
					}
					return newList1;
				}

				/**
				 * 获得所有接单列表 更新UI界面
				 * 
				 * @param paramList
				 *            返回数据
				 */
				@Override
				public void update(List<?> paramList) {
					AbLogUtil.d(MyCarActivity.class, "返回", true);
					List<Map<String, Object>> newList1 = (List<Map<String, Object>>) paramList;
					// The old rows are dropped here, on the UI thread, and the adapter is told even
					// when nothing came back.
					list.clear();
					if (newList1 != null && newList1.size() > 0) {
						list.addAll(newList1); // 注意：用add而不是赋值
						newList1.clear();

					} 
					// Runs even when no rows came back, so a failed refresh clears the screen.
					simpleAdapter.notifyDataSetChanged();
					mAbPullToRefreshView1.onHeaderRefreshFinish();
					if(mApplication.getFlag() == 10)
					{
						mDialogFragment.loadFinish();  //dismiss dialog

					}
					mApplication.setTouch(true);
                }
			});
			// 下载线程
			mAbTask.execute(item);

		}
		      

	}
	
	public void loadMoreTask()
	{
		// Clears the account details left over from the previous lookup before this page's lookup
		// fills them in again.
		orderList2.clear();  //必须清除
		// The page number is incremented before any check. Each path that does not load the page
		// has to step it back.
		currentPage++;
		boolean isConnection = HttpGetDataUtil.isConnectivity(getActivity());
		if (!isConnection)
		{
			AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
			// No network, so the page number goes back and the same page is asked for next time.
			currentPage--;
			mAbPullToRefreshView1.onFooterLoadFinish();
		}
		else
		{
		// Stops paging once the requested page would start past the total count from the last
		// refresh. With cnt = 25: page 3 gives 30 - 25 = 5, so it loads; page 4 gives 40 - 25 = 15,
		// so it stops. currentPage was already incremented above and is not rolled back here.
		if((currentPage*pageSize - cnt) >= pageSize){
			// Stop case: the page number keeps its increment and is not stepped back on this path.
			AbToastUtil.showToast(getActivity(), "没有更多数据了");
			mAbPullToRefreshView1.onFooterLoadFinish();
			
		}else{

			AbTask mAbTask = AbTask.newInstance();
			AbTaskItem item = new AbTaskItem();
	        item.setListener(new AbTaskListListener() {

				/**
				 * 获得接单列表 后台执行,不更新UI界面
				 */
				@Override
				public List<?> getList() {

					List<Map<String, Object>> newList2 = null;

					try {
						newList2 = new ArrayList<Map<String, Object>>();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						
						objAll2 = HttpClientUtil.get(URL + "/order/carneed/query?type=2&currentpage=" + currentPage + "&pagesize=" + pageSize); // 网络查询数据
						Log2.e(this.getClass(),"objAll2=" + objAll2.toString());

						if (objAll2 != null) {
							
							try {

								orderList3 = JSON.parseArray(objAll2.getJSONArray("lst")
										.toString(), ReceiveOrder.class);

								JSONArray jsonList2 = new JSONArray();
								int j = 0;
								JSONObject newObj2 = new JSONObject();
								for (j = 0; j < orderList3.size(); j++) {
									jsonList2.put(orderList3.get(j).getAcntid());
								}
								newObj2.put("ids", jsonList2);
								JSONObject obj3 = HttpClientUtil.post(URL + "/account/info/batch", newObj2,getActivity());

								if (obj3 != null) {
									// Unlike refresh, load-more checks the status field of the
									// batch response and merges only when it is 0.
									int statusCode = obj3.getInt("status");

									if (statusCode == 0) {
										orderList2 = JSON.parseArray(obj3
												.getJSONArray("extraobj").toString(),
												ReceiveOrder.class);

										for (int i = 0; i < orderList3.size(); i++) {

											for (j = 0; j < orderList2.size(); j++) {
												if (orderList3
														.get(i)
														.getAcntid()
														.equals(orderList2.get(j)
																.getAcntid())) {

													orderList3.get(i).setComname(
															orderList2.get(j)
																	.getComname());
													orderList3.get(i).setMobile(
															orderList2.get(j)
																	.getMobile());
													orderList3.get(i).setAcntname(
															orderList2.get(j)
															.getAcntname());
													
												}
											}
										}

										// This page is appended to orderList only when the account
										// lookup returns status 0. Otherwise the row loop below
										// fails and update steps currentPage back.
										orderList.addAll(orderList3);

									} else {
										AbToastUtil.showToast(getActivity(), obj3.getString("info"));
									}
								} else {
									AbToastUtil.showToast(getActivity(), "服务器断开连接");

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AbToastUtil.showToast(getActivity(), "服务器断开连接");
						}

						// 列表显示每条
						for (int i = 0; i < objAll2.getJSONArray("lst").length(); i++) {
							
							Map<String, Object> map = new HashMap<String, Object>();
							// Rows for page p start at orderList index (p-1)*pageSize. For
							// example, with p = 2 and pageSize 10, rows come from indices 10 to
							// 19. This holds only if each earlier page added exactly pageSize
							// orders. If this page was not appended, the lookup throws and the
							// catch below empties the rows.
							map.put("hotelName",orderList.get((currentPage-1)*pageSize+i).getComname());
							map.put("startPlace",orderList.get((currentPage-1)*pageSize+i).getPosstart());
							map.put("destination",orderList.get((currentPage-1)*pageSize+i).getPosdest());
							map.put("startTime",formatter.format(new Date(orderList.get((currentPage-1)*pageSize+i).getTimestart())));
							map.put("peopleNum",orderList.get((currentPage-1)*pageSize+i).getSeating() + "人");
							map.put("order",orderList.get((currentPage-1)*pageSize+i));
							newList2.add(map);
						}
						

						
					} catch (Exception e) {
						// Clearing makes update treat this page as not loaded and step the page
						// number back.
						newList2.clear();
					}
					return newList2;
				}

				/**
				 * 获得所有接单列表 更新UI界面
				 * 
				 * @param paramList
				 *            返回数据
				 */
				@Override
				public void update(List<?> paramList) {
					List<Map<String, Object>> newList2 = (List<Map<String, Object>>) paramList;
					if (newList2 != null && newList2.size() > 0) {
						// New rows are appended after the existing ones, so rows already on screen
						// keep their positions.
						list.addAll(newList2); // 注意：用add而不是赋值
						Log2.e(this.getClass(),"list=" + list.toString());
						simpleAdapter.notifyDataSetChanged();
						newList2.clear();
					} else {
						// This page was not loaded, so the next pull-up asks for it again.
						currentPage--;
					}
					mAbPullToRefreshView1.onFooterLoadFinish();
					
				
                }
			});
			// 下载线程
			mAbTask.execute(item);
			
		}

		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// 加载查询对话框
		if(mApplication.getFlag() == 10)
		{
			// Only this dialog's load callback starts a refresh when the fragment appears.
			// Otherwise rows appear only after the user pulls down.
			mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),R.drawable.ic_load, "查询中,请等一小会");
			mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
				@Override
				public void onLoad() {
					refreshTask();
				}
			});
		}
	}
		
@Override
public void onPause() {
        // No work beyond the superclass on pause. A task already running is not stopped here.
        super.onPause();
    }

}
