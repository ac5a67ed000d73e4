/*
 * Shows the server's type 3 car-need orders as a paged list that refreshes on a pull. Tapping a
 * row opens that order's details. refreshTask fetches page 1 on an AbTask worker. It then asks the
 * account service in one batch request for each order's company name, mobile and account name, and
 * builds one row map per order for MySimpleAdapter. loadMoreTask does the same for the next page
 * and appends it. orderList, list and carNeedingInfoId are filled in the same order, so a row's
 * position also finds its order and its car-need id. The load dialog shown in onCreate starts the
 * first refresh; a header pull, the confirmOrder2 callback or a footer pull start later ones.
 */
package com.example.busdock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.example.busdock.adapter.MySimpleAdapter;
import com.example.busdock.myinterface.ConfirmOrderListener2;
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

public class OrderConfirmListActivity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, ConfirmOrderListener2{
	@AbIocView(id = R.id.tv_c_hotelName)
	private TextView hotelName;
	@AbIocView(id = R.id.tv_c_startTime)
	private TextView startTime;
	@AbIocView(id = R.id.tv_c_destination)
	private TextView destination;
	@AbIocView(id = R.id.tv_c_peopleNum)
	private TextView peopleNum;
	@AbIocView(id = R.id.jPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView1;
	/**
	 * Orders behind the rows, by row position. refreshTask replaces it with page 1, loadMoreTask
	 * appends later pages, and the item click reads it by position.
	 */
	private List<ReceiveOrder> orderList=null;
	/**
	 * Account records from the latest batch lookup, matched to orders by acntid.
	 */
	private List<ReceiveOrder> orderList2=null;
	/**
	 * Orders of the page that loadMoreTask is loading.
	 */
	private List<ReceiveOrder> orderList3=null;
	private List<ReceiveOrder> orderList4=null;
	/**
	 * Row maps shown in the list view, keyed by the names that setListView binds to views.
	 */
	private List<Map<String, Object>> list=null;
	private List<Map<String, Object>> newList=null;
	private MySimpleAdapter msimpleAdapter =null;
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Total order count read from the page 1 response; loadMoreTask compares it with the pages
	 * requested to tell when none are left.
	 */
	private int  cnt;
	/**
	 * Car-need ids in row order, handed to each adapter that setListView builds.
	 */
	private ArrayList<String> carNeedingInfoId=null;
	/**
	 * Latest page 1 response; objAll2 holds the latest load-more response.
	 */
	private JSONObject objAll= null;
	private JSONObject objAll2= null;
	//每页条目数
	private int pageSize = 10;
	/**
	 * 1-based number of the last page requested.
	 */
	private int currentPage = 1;
	public String URL = null;
	@AbIocView(id = R.id.lv_confirmAndWait)
	private ListView listView;
	@AbIocView(id = R.id.btn_all2)
	private Button btn_all;
	@AbIocView(id = R.id.btn_suree2)
	private Button btn_sure;
	@AbIocView(id = R.id.btn_wait2)
	private Button btn_wait;
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		orderList=new ArrayList<ReceiveOrder>();
		orderList2=new ArrayList<ReceiveOrder>();
		orderList3=new ArrayList<ReceiveOrder>();
		orderList4=new ArrayList<ReceiveOrder>();
		list=new ArrayList<Map<String,Object>>();
		newList=new ArrayList<Map<String,Object>>();
		carNeedingInfoId=new ArrayList<String>();
		new HttpUtil();
		URL = "http://www.transit-api.example";
		objAll = new JSONObject();
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.orderconfirmlist);
		InitTitleBar.setTitleBar(OrderConfirmListActivity.this, "确认列表", 20, R.drawable.back_n, -1);
		btn_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderConfirmListActivity.this,OrderReceiveListActivity.class);
				OrderConfirmListActivity.this.startActivity(intent);
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new instance of this same activity, which loads page 1 again from the
				// start.
				Intent intent=new Intent(OrderConfirmListActivity.this,OrderConfirmListActivity.class);
				OrderConfirmListActivity.this.startActivity(intent);
			}
		});
		btn_wait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderConfirmListActivity.this,OrderWaitListActivity.class);
				OrderConfirmListActivity.this.startActivity(intent);
			}
		});
		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);
		//点击项查看详细信息
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(OrderConfirmListActivity.this,OrderReceiveActivity2.class);
				// position indexes orderList, whose orders are kept in the same order as the rows.
				ReceiveOrder order=orderList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("receiveorder", order);
				//将Bundle对象bundle放入Intent中，利用putExtras()方法
				intent.putExtras(bundle);
				OrderConfirmListActivity.this.startActivity(intent);
			}
		});
		mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // 显示进度框
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.drawable.ic_load,"查询中,请等一小会");
        // The dialog's load callback starts the first refresh, and refreshTask's loadFinish closes
        // the dialog again.
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
            	refreshTask();
            }
        });
        
	}
    //填充Listview的内容
	public void setListView (List<Map<String, Object>> list) {
    	// Keys and view ids pair up by position: startPlace fills tv_c_startPlace, destination
    	// fills tv_c_destination, and so on to hotelName.
    	msimpleAdapter =new MySimpleAdapter(OrderConfirmListActivity.this,list, R.layout.orderconfirmlist_item,new String[]{"startPlace","destination","peopleNum","startTime","hotelName"},
				new int[]{R.id.tv_c_startPlace,R.id.tv_c_destination,R.id.tv_c_peopleNum,R.id.tv_c_startTime,R.id.tv_c_hotelName},carNeedingInfoId);
		listView.setAdapter(msimpleAdapter);
	}
	//确认成功后刷新列表，已确认的需求不再属于type 3
	@Override
	public void confirmOrder2(int orderId) {
		// The refresh runs in the background, so this notify only redraws the current rows. The
		// new page 1 arrives later in update, which sets a new adapter.
		refreshTask();
		msimpleAdapter.notifyDataSetChanged();
	}
	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Loading more is turned back on because loadMoreTask turns it off after the last page,
		// and a refresh starts again from page 1.
		mAbPullToRefreshView1.setLoadMoreEnable(true);
        refreshTask();
	}
	@Override
    public void onFooterLoad(AbPullToRefreshView view) {
        loadMoreTask();
    }
    /**
     * 刷新操作
     */
    public void refreshTask() {
    	boolean isConnection=HttpGetDataUtil.isConnectivity(OrderConfirmListActivity.this);
		if (!isConnection) {
			AbToastUtil.showToast(OrderConfirmListActivity.this, "网络未连接无法查询接单信息");
			// No task runs on this path, so the dialog and the header refresh are closed here
			// rather than in update.
			mDialogFragment.loadFinish();
			mAbPullToRefreshView1.onHeaderRefreshFinish();
		}
		else{
		// Paging state and cached ids are reset before the page 1 request. The rows shown stay, with
		// the orders they were built from, until the worker replaces orderList and update, on the UI
		// thread, replaces the rows.
        currentPage = 1;
        carNeedingInfoId.clear();
        AbLogUtil.prepareLog(MyCarActivity.class);
        // 异步获取数据
        AbTask mAbTask = AbTask.newInstance();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener() {

            @Override
            public List<?> getList() {
                // Runs on the AbTask worker; the list it returns is handed to update.
                List<Map<String, Object>> newList = null;
                try {
                	newList=new ArrayList<Map<String,Object>>();
                	Map<String,Object> map=new HashMap<String,Object>();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					// With currentPage reset to 1 and pageSize 10, this asks for the first ten
					// type 3 orders.
					objAll= HttpClientUtil.get(URL+"/order/carneed/query?type=3&currentpage="+currentPage+"&pagesize="+pageSize);
				 	Log.e("s",String.valueOf(objAll));
				 	// 获得接单对象
				 	if (objAll != null) {
				 		try {
							// cnt is kept for loadMoreTask's end-of-data test, which treats it as
							// the total over all pages.
							cnt=Integer.parseInt(objAll.getString("cnt"));
							Log.e("cnt",cnt+"");
							orderList=JSON.parseArray(objAll.getJSONArray("lst").toString(), ReceiveOrder.class);
							// 获取订单对象中的Acntid
							JSONArray jsonList=new JSONArray();
							JSONObject newObj=new JSONObject();
							for (int i = 0; i < orderList.size(); i++) {
								// The ids array for the account lookup follows order position, and
								// the same loop records each row's car-need id in that order.
								jsonList.put(orderList.get(i).getAcntid());
								carNeedingInfoId.add(orderList.get(i).getCarneedinginfoId());
							}
							 newObj.put("ids", jsonList);
							 //http请求用户信息列表
							 JSONObject obj2 = HttpClientUtil.post(URL+"/account/info/batch", newObj,OrderConfirmListActivity.this);
							 	// 判断用户信息是否成功
								if (obj2 != null) {
										// Only status 0 carries account records in extraobj.
										// Otherwise the server's info text is shown, and the
										// orders keep the values they were parsed with.
										if (obj2.getInt("status") == 0) {
											orderList2=JSON.parseArray(obj2.getJSONArray("extraobj").toString(), ReceiveOrder.class);
											// Each order takes the fields of every account record
											// with the same acntid, so when two records share one,
											// the later record wins. An order with no match keeps
											// its parsed values.
											for (int i = 0; i < orderList.size(); i++) {
												for (int j = 0; j < orderList2.size(); j++) {
													if (orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid())) {
														orderList.get(i).setComname(orderList2.get(j).getComname());
														orderList.get(i).setMobile(orderList2.get(j).getMobile());
														orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
													}
												}
											}
										}
										else {
											AbToastUtil.showToast(OrderConfirmListActivity.this,obj2.getString("info"));
										}
									}
									else {
										AbToastUtil.showToast(OrderConfirmListActivity.this, "服务器断开连接");
									}
							 	
				 		} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				 	else {
						AbToastUtil.showToast(OrderConfirmListActivity.this, "服务器断开连接");
					}
					// Rows follow lst order, so row i shows orderList[i]; hotelName is the company
					// name copied in above.
					for (int i = 0; i < objAll.getJSONArray("lst").length(); i++) {
						map=new HashMap<String,Object>();
						map.put("hotelName", orderList.get(i).getComname());
					    map.put("startPlace", orderList.get(i).getPosstart());
					    map.put("destination", orderList.get(i).getPosdest());
					    // timestart is read as milliseconds since the epoch and shown as a date
					    // only, in the device's time zone; for example 86400000 gives 1970-01-02
					    // in UTC.
					    map.put("startTime",formatter.format(new Date(new Long(orderList.get(i).getTimestart()))));
					    map.put("peopleNum",orderList.get(i).getSeating());
					    newList.add(map);
					}
				} catch (Exception e) {
					// Any failure returns null. update then shows an empty list but still ends
					// the header refresh.
					return null;
				}
                return newList;
            }

            /* 更新已显示的UI */
            @SuppressWarnings("unchecked")
			@Override
            public void update(List<?> paramList) {
                // 获取数据、并显示
                mDialogFragment.loadFinish();

                List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
                // The old rows are dropped here, on the UI thread, and the adapter is rebuilt
                // even when page 1 returned no rows, so the list view shows an empty list then.
                list.clear();
                if (newList != null && newList.size() > 0) {
                	list.addAll(newList);
                } else {
                	// No page 1: the orders go with the rows (on success the task has replaced orderList).
                	orderList.clear();
                }
                setListView(list);
                
                // 通知Handler任务完成
                mAbPullToRefreshView1.onHeaderRefreshFinish();
            };

        });
        mAbTask.execute(item);}

    }

    /**
     * 
     * 载入更多
     */
    public void loadMoreTask() {
    	orderList2.clear();
    	// The page number is advanced before the network and end-of-data checks. Both checks
    	// therefore see the page being requested; offline it is taken back.
    	currentPage++;
    	// The connectivity check comes after the increment, so the offline branch takes the page
    	// back.
    	boolean isConnection=HttpGetDataUtil.isConnectivity(OrderConfirmListActivity.this);
		if (!isConnection) {
			AbToastUtil.showToast(OrderConfirmListActivity.this, "网络未连接无法查询接单信息");
			currentPage--;
			mAbPullToRefreshView1.onFooterLoadFinish();
		}
		else{
	    // The test reduces to (currentPage - 1) * pageSize >= cnt, meaning the earlier pages
	    // already cover every order. With cnt 25 and pageSize 10, page 3 gives 30 - 25 = 5 and is
	    // fetched; page 4 gives 40 - 25 = 15 and stops. currentPage is not taken back here; a
	    // header refresh resets it.
	    if (currentPage*pageSize-cnt>=pageSize) {
			AbToastUtil.showToast(OrderConfirmListActivity.this, "没有更多数据了");
			mAbPullToRefreshView1.onFooterLoadFinish();
			// Footer pulls stay off until onHeaderRefresh turns them back on.
			mAbPullToRefreshView1.setLoadMoreEnable(false);
		} else {
            // 异步获取数据
            AbTask mAbTask = AbTask.newInstance();
            AbTaskItem item = new AbTaskItem();
            item.setListener(new AbTaskListListener() {

                @Override
                public List<?> getList() {
                    List<Map<String, Object>> newList = null;
                    try {
                    	newList=new ArrayList<Map<String,Object>>();
                    	Map<String,Object> map=new HashMap<String,Object>();
    					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    					 // Same query as in refreshTask, for the page just advanced to.
    					 objAll2= HttpClientUtil.get(URL+"/order/carneed/query?type=3&currentpage="+currentPage+"&pagesize="+pageSize);
    				 	 Log.e("hhh",String.valueOf(objAll2));
    				 	// 获得接单对象
    				 	if (objAll2 != null) {
    				 		try {
    							orderList3=JSON.parseArray(objAll2.getJSONArray("lst").toString(), ReceiveOrder.class);
    							// The page is appended whatever the account lookup gives, so orderList
    							// keeps pageSize orders for every earlier page.
    							orderList.addAll(orderList3);
    							// 获取订单对象中的Acntid
    							JSONArray jsonList2=new JSONArray();
    							JSONObject newObj=new JSONObject();
    							// Unlike refreshTask, this loop records no car-need ids; they are
    							// added with the rows below.
    							for (int i = 0; i < orderList3.size(); i++) {
    								jsonList2.put(orderList3.get(i).getAcntid());
    							}
    							newObj.put("ids", jsonList2);
    						//http请求用户信息列表
    							JSONObject obj3 = HttpClientUtil.post(URL+"/account/info/batch", newObj,OrderConfirmListActivity.this);
    						 // 判断用户信息是否成功
							if (obj3 != null) {
									if (obj3.getInt("status") == 0) {
										orderList2=JSON.parseArray(obj3.getJSONArray("extraobj").toString(), ReceiveOrder.class);
										// Only the new page's orders are matched. They are the
										// same objects just appended to orderList, so the copied
										// names also reach the orders that the item click reads.
										for (int i = 0; i < orderList3.size(); i++) {
											for (int j = 0; j < orderList2.size(); j++) {
												if (orderList3.get(i).getAcntid().equals(orderList2.get(j).getAcntid())) {
													orderList3.get(i).setComname(orderList2.get(j).getComname());
													orderList3.get(i).setMobile(orderList2.get(j).getMobile());
													orderList3.get(i).setAcntname(orderList2.get(j).getAcntname());
												}
											}
										}
									}
									else {
										AbToastUtil.showToast(OrderConfirmListActivity.this,obj3.getString("info"));
									};
								}
								else {
									AbToastUtil.showToast(OrderConfirmListActivity.this, "服务器断开连接");
								}
    				 		} catch (JSONException e) {
    							e.printStackTrace();
    						}
    				 	 }
    				 	else {
							AbToastUtil.showToast(OrderConfirmListActivity.this, "服务器断开连接");
							// Taking the page back makes the next footer pull ask for the same
							// page again.
							currentPage--;
						}
    				 	for (int i = 0; i < objAll2.getJSONArray("lst").length(); i++) {
    						map=new HashMap<String,Object>();
    						// This index assumes orderList already holds exactly pageSize orders
    						// for every earlier page, in request order. For example, on page 2 row
    						// i reads orderList[10+i], which is filled by the addAll after the parse.
    						map.put("hotelName", orderList.get((currentPage-1)*pageSize + i).getComname());
    					    map.put("startPlace", orderList.get((currentPage-1)*pageSize + i).getPosstart());
    					    map.put("destination", orderList.get((currentPage-1)*pageSize + i).getPosdest());
    					    map.put("startTime",formatter.format(new Date(new Long(orderList.get((currentPage-1)*pageSize + i).getTimestart()))));
    					    map.put("peopleNum",orderList.get((currentPage-1)*pageSize + i).getSeating());
    					    newList.add(map);
    					    // Ids are appended in row order, which keeps carNeedingInfoId in step
    					    // with list across pages.
    					    carNeedingInfoId.add(orderList.get((currentPage-1)*pageSize + i).getCarneedinginfoId());
    					}
    					
    				} catch (Exception e) {
    					// Rows built before the failure are dropped, so update adds nothing and
    					// only ends the footer load.
    					newList.clear();
    				}
                       
                    return newList;
                }

                /* 更新已显示的UI */
                @SuppressWarnings("unchecked")
    			@Override
                public void update(List<?> paramList) {
                    List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
                    if (newList != null && newList.size() > 0) {
                    	// Rows go into list, the object last passed to setListView, and the
                    	// adapter is told to redraw. Unlike a refresh, no new adapter is built.
                    	list.addAll(newList);
                    	Log.e("listaaa",list.toString());
                    	msimpleAdapter.notifyDataSetChanged();
                    	// addAll has already copied the row references into list, so clearing the
                    	// returned list leaves the shown rows in place.
                    	newList.clear();
                    }
                    // 通知Handler任务完成
                    mAbPullToRefreshView1.onFooterLoadFinish();
                }


            });
            mAbTask.execute(item);
		   }
        }
    }
}
