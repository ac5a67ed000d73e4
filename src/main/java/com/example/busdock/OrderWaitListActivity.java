/*
 * Shows a paged list of waiting orders (query type=2) that are fetched from the server, enriched
 * with account details and bound to a ListView through a SimpleAdapter. Pulling down reloads page
 * one, and pulling up appends the next page. Both paths run their network work inside an AbTask.
 * getList builds row maps, and update hands those rows to the view. orderList and the row list
 * `list` are kept in the same order, so a clicked row position indexes its ReceiveOrder. cnt is
 * set by the refresh, and the adapter is created by setListView. The load-more path relies on
 * both, so it needs a refresh to run first.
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
import android.widget.TextView;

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
import com.alibaba.fastjson.JSON;
import com.example.busdock.util.InitTitleBar;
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
 * Implements both pull listeners, so the pull view calls back into this activity for header
 * refresh and footer load.
 */
public class OrderWaitListActivity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	/**
	 * Fields marked with AbIocView are bound by view id and are used only after setAbContentView
	 * in onCreate.
	 */
	@AbIocView(id = R.id.btn_all2)
	private Button btn_all;
	@AbIocView(id = R.id.btn_suree2)
	private Button btn_sure;
	@AbIocView(id = R.id.btn_wait2)
	private Button btn_wait;
	@AbIocView(id = R.id.lv_confirmAndWait)
	private ListView listView;
	@AbIocView(id = R.id.tv_w_startTime)
	private TextView startTime;
	@AbIocView(id = R.id.tv_w_destination)
	private TextView destination;
	@AbIocView(id = R.id.tv_w_peopleNum)
	private TextView peopleNum;
	@AbIocView(id = R.id.tv_w_hotelName)
	private TextView hotelName;
	
	@AbIocView(id = R.id.jPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView1;
	
	/**
	 * Total order count parsed from the "cnt" field during refresh. loadMoreTask reads it to
	 * decide whether another page exists.
	 */
	private int cnt;
	private JSONObject objAll;
	private JSONObject objAll2;
	/**
	 * Orders backing the visible rows, in row order. Refresh replaces it, load more appends to it,
	 * and the item click reads it by position.
	 */
	private List<ReceiveOrder> orderList = null;
	/**
	 * Account records from the batch account call, matched to orders by acntid.
	 */
	private List<ReceiveOrder> orderList2 = null;
	/**
	 * One page of orders fetched by load more before it is merged into orderList.
	 */
	private List<ReceiveOrder> orderList3 = null;
	private List<ReceiveOrder> orderList4 = null;
	/**
	 * The rows the adapter shows. Load more appends to this same instance, so notifyDataSetChanged
	 * is enough to show the new rows.
	 */
	private List<Map<String, Object>> list = null;
	private List<Map<String, Object>> newList = null;
	private SimpleAdapter simpleAdapter = null;
	private AbLoadDialogFragment mDialogFragment = null;
	private int pageSize = 10;
	/**
	 * One-based page number sent as currentpage. Refresh resets it to 1, and load more advances
	 * it.
	 */
	private int currentPage = 1;
	public String URL = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before any task can run, because both task paths read or clear these lists.
		orderList = new ArrayList<ReceiveOrder>();
		orderList2 = new ArrayList<ReceiveOrder>();
		orderList3 = new ArrayList<ReceiveOrder>();
		orderList4 = new ArrayList<ReceiveOrder>();
		list = new ArrayList<Map<String, Object>>();
		newList = new ArrayList<Map<String, Object>>();
		new HttpUtil();
		URL = "http://www.transit-api.example";
		objAll = new JSONObject();		
		
		// Must run before the annotated view fields below are used.
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.orderconfirmlist);
		InitTitleBar.setTitleBar(this, "待接列表", 20, R.drawable.back_n_2, -1);

		// These three buttons switch between the order list screens by starting the matching
		// activity.
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderWaitListActivity.this,
						OrderReceiveListActivity.class);
				startActivity(intent);
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderWaitListActivity.this,
						OrderConfirmListActivity.class);
				startActivity(intent);
			}
		});
		btn_wait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderWaitListActivity.this,
						OrderWaitListActivity.class);
				startActivity(intent);
			}
		});

		// 设置监听器
		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);	
		
		// The position indexes orderList directly, which holds only while orderList and the rows
		// share the same order and length.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Intent intent = new Intent(OrderWaitListActivity.this, OrderReceiveActivity2.class);
				ReceiveOrder order = orderList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("receiveorder", order);
				intent.putExtras(bundle);
                startActivity(intent);				
			}
		});
		
		// 设置进度条的样式
		mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// 显示加载对话框,加载时刷新
	    mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load, "查询中,请等一小会");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				refreshTask();
			}

		});
	}
		
	/**
	 * A fresh adapter is created on each call. The key array and the id array pair up by position,
	 * so "peopleNum" fills tv_w_peopleNum in each item.
	 */
	public void setListView(List<Map<String, Object>> list) {

		simpleAdapter = new SimpleAdapter(this, list,
				R.layout.orderwaitlist_item, 
				new String[] { "startPlace", "destination", "peopleNum","startTime","hotelName"}, 
				new int[] { R.id.tv_w_startPlace, R.id.tv_w_destination,  R.id.tv_w_peopleNum, R.id.tv_w_startTime, R.id.tv_w_hotelName });
		listView.setAdapter(simpleAdapter);
	}

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
    	// Re-enables footer loading, which loadMoreTask turns off once the last page is reached.
    	mAbPullToRefreshView1.setLoadMoreEnable(true);

        refreshTask();
    }
    
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
    	loadMoreTask();
    }
    
	//刷新的操作
	public void refreshTask() {
		boolean isConnection = HttpGetDataUtil.isConnectivity(this);
		if(!isConnection){
			AbToastUtil.showToast(this, "网络未连接无法查询接单信息");
			// The offline path still finishes the dialog and the header, so neither spinner keeps
			// running.
			mDialogFragment.loadFinish();
			mAbPullToRefreshView1.onHeaderRefreshFinish();
			return;
		}
		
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
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
								
					// For the first page the query ends with currentpage=1&pagesize=10.
					objAll = HttpClientUtil.get(URL+"/order/carneed/query?type=2&currentpage="+currentPage+"&pagesize="+pageSize);
					Log.e("s", String.valueOf(objAll));
					if(objAll != null)
					{
						try {
							cnt = Integer.parseInt(objAll.getString("cnt"));
							Log.e("cnt", cnt+"");
							// Replaces orderList with this page's orders.
							orderList =JSON.parseArray(objAll.getJSONArray("lst").toString(), ReceiveOrder.class);
							
							// Collects each order's acntid and posts them as {"ids":[...]} to the
							// batch account endpoint.
							JSONArray jsonList = new JSONArray();
			        		JSONObject newObj = new JSONObject();
			        		for(int j = 0; j < orderList.size(); j ++){
								jsonList.put(orderList.get(j).getAcntid());
			        		}
			        		newObj.put("ids", jsonList);
							JSONObject obj2 = HttpClientUtil.post(URL+"/account/info/batch", newObj, OrderWaitListActivity.this);
							if(obj2 != null)
			        		{
								if(obj2.getInt("status") == 0){
									orderList2 = JSON.parseArray(obj2.getJSONArray("extraobj").toString(), ReceiveOrder.class);
									
									// Copies comname, mobile and acntname from every account
									// record whose acntid matches. If several records match one
									// order, the last one wins.
									for(int i = 0; i < orderList.size(); i ++){
										for(int j = 0 ; j < orderList2.size(); j ++){
											if(orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid())){
												orderList.get(i).setComname(orderList2.get(j).getComname());
												orderList.get(i).setMobile(orderList2.get(j).getMobile());
												orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
											}
										}
									}
								}else{
									AbToastUtil.showToast(OrderWaitListActivity.this, obj2.getString("info"));
								}
			        		}else{
			        			AbToastUtil.showToast(OrderWaitListActivity.this, "服务器断开连接");
			        		}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
					}else{
						AbToastUtil.showToast(OrderWaitListActivity.this, "服务器断开连接");
					}
					
					/* for循环构建list */ 
					for (int i = 0; i < objAll.getJSONArray("lst").length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("hotelName", orderList.get(i).getComname());
						map.put("startPlace", orderList.get(i).getPosstart());
						map.put("destination", orderList.get(i).getPosdest());
						// timestart is passed to Date as epoch milliseconds and shown only as a
						// yyyy-MM-dd date.
						map.put("startTime", formatter.format(new Date(orderList.get(i).getTimestart())));
						map.put("peopleNum", orderList.get(i).getSeating());
						newList1.add(map); 
						
					} 
			    } catch (Exception e) {
			        newList1.clear();
				    AbToastUtil.showToastInThread(OrderWaitListActivity.this, e.getMessage());
			    }
				 
				return newList1; 
			}
			 			
			@Override
			public void update(List<?> result) { 
				mDialogFragment.loadFinish();
				AbLogUtil.d(MyCarActivity.class, "返回", true);
				List<Map<String, Object>> newList1=(List<Map<String, Object>>)result; 
				
				//旧行在主线程上清空
				list.clear();
				if (newList1 != null && newList1.size() > 0) {
					list.addAll(newList1);
				    //清空以便下次使用
					newList1.clear();
				} else {
					// 没拿到第1页：订单与行一起清空（有结果时任务已换好 orderList）
					orderList.clear();
				}
				// Rebuilds the adapter over `list`, which is also the instance that load more
				// appends to.
				setListView(list);
					
				// Ends the header refresh animation in every case, including when the result is
				// empty.
				mAbPullToRefreshView1.onHeaderRefreshFinish();
			}
		});
		//执行任务
		mAbTask.execute(item);
    }
	
	//加载更多的操作
	public void loadMoreTask() {
		// currentPage is advanced before the checks. The offline branch steps it back, so a failed
		// attempt does not skip a page.
		orderList2.clear();
		currentPage ++;
		boolean isConnection = HttpGetDataUtil.isConnectivity(this);
		if(!isConnection){
			AbToastUtil.showToast(this, "网络未连接无法查询接单信息");
			currentPage --;
			mAbPullToRefreshView1.onFooterLoadFinish();
		}
		
		else if(currentPage*pageSize-cnt >= pageSize){
			AbToastUtil.showToast(OrderWaitListActivity.this, "没有更多数据了");
		    mAbPullToRefreshView1.onFooterLoadFinish();
		    // Footer loading stays off until the next header refresh turns it back on.
		    mAbPullToRefreshView1.setLoadMoreEnable(false);
		}else{
		    AbTask mAbTask = AbTask.newInstance();
		    AbTaskItem item = new AbTaskItem();
		    item.setListener(new AbTaskListListener() {
				
				@Override
				public List<?> getList() {
					List<Map<String, Object>> newList2 = null;
				    try {
				        newList2 = new ArrayList<Map<String, Object>>();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
									
						objAll2 = HttpClientUtil.get(URL+"/order/carneed/query?type=2&currentpage="+currentPage+"&pagesize="+pageSize);
						Log.e("hhh", String.valueOf(objAll2));
						if(objAll2 != null)
						{
							try {
								orderList3 =JSON.parseArray(objAll2.getJSONArray("lst").toString(), ReceiveOrder.class);
								// addAll adds the same object references, so the account details
								// set on orderList3 below also show up in orderList.
								orderList.addAll(orderList3);
								
								JSONArray jsonList2 = new JSONArray();
				        		JSONObject newObj2 = new JSONObject();
				        		for(int j = 0; j < orderList3.size(); j ++){
									jsonList2.put(orderList3.get(j).getAcntid());
				        		}
				        		newObj2.put("ids", jsonList2);
								JSONObject obj3 = HttpClientUtil.post(URL+"/account/info/batch", newObj2, OrderWaitListActivity.this);
								if(obj3 != null)
				        		{
									if(obj3.getInt("status") == 0){
										orderList2 = JSON.parseArray(obj3.getJSONArray("extraobj").toString(), ReceiveOrder.class);
										
										for(int i = 0; i < orderList3.size(); i ++){
											for(int j = 0 ; j < orderList2.size(); j ++){
												if(orderList3.get(i).getAcntid().equals(orderList2.get(j).getAcntid())){
													orderList3.get(i).setComname(orderList2.get(j).getComname());
													orderList3.get(i).setMobile(orderList2.get(j).getMobile());
													orderList3.get(i).setAcntname(orderList2.get(j).getAcntname());
												}
											}
										}
									}else{
										AbToastUtil.showToast(OrderWaitListActivity.this, obj3.getString("info"));
									}
				        		}else{
				        			AbToastUtil.showToast(OrderWaitListActivity.this, "服务器断开连接");
				        		}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
						}else{
							AbToastUtil.showToast(OrderWaitListActivity.this, "服务器断开连接");
							// Steps the page back when the server gives no response.
							currentPage --;
						}
						
						/* for循环构建list */ 
						for (int i = 0; i < objAll2.getJSONArray("lst").length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							// Row i of page p comes from orderList index (p-1)*pageSize+i. For
							// example, page 2 row 0 reads index 10. This assumes orderList holds
							// exactly the earlier pages, each of pageSize entries.
							map.put("hotelName", orderList.get((currentPage - 1)*pageSize+i).getComname());
							map.put("startPlace", orderList.get((currentPage - 1)*pageSize+i).getPosstart());
							map.put("destination", orderList.get((currentPage - 1)*pageSize+i).getPosdest());
							map.put("startTime", formatter.format(new Date(orderList.get((currentPage - 1)*pageSize+i).getTimestart())));
							map.put("peopleNum", orderList.get((currentPage - 1)*pageSize+i).getSeating());
							newList2.add(map); 
							
						} 
				    } catch (Exception e) {
				        newList2.clear();
				    }
					 
					return newList2; 
				}
				 			
				@Override
				public void update(List<?> result) { 
					List<Map<String, Object>> newList2 = (List<Map<String, Object>>)result; 
											
					// The new rows are appended to the list the adapter already holds, and the
					// adapter is notified so they appear below the existing ones.
					if (newList2 != null && newList2.size() > 0) {
						list.addAll(newList2);
						Log.e("listaaa", list.toString());
						simpleAdapter.notifyDataSetChanged();
						// Cleared only after its maps have been copied into `list`.
						newList2.clear();
					}
					// Ends the footer animation whether or not any rows arrived.
					mAbPullToRefreshView1.onFooterLoadFinish();
				}
			});
			mAbTask.execute(item);
		}

    }
    
}
