/*
 * Shows the orders waiting to be taken as a paged list, with pull-down refresh, pull-up paging and
 * a seat-size filter. refreshTask loads page one and loadMoreTask appends later pages. Each task
 * fetches a page of orders, then posts their account ids to a batch endpoint and copies company,
 * mobile and account name onto the matching orders. It then turns each order into a row map for
 * the SimpleAdapter. The orders in orderList and the rows in list are kept in the same order, so a
 * row's position indexes its order. The seat popup builds a filtered pair, newList and orderList4,
 * and seatFlag tells the item click which pair is on screen.
 */
package com.example.busdock;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class OrderReceiveListActivity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {
	@AbIocView(id = R.id.mPullRefreshView1)
	private AbPullToRefreshView mAbPullToRefreshView1;
	@AbIocView(id = R.id.listView)
	private ListView listView;
	@AbIocView(id = R.id.btn_all)
    private Button btn_all;
	@AbIocView(id = R.id.btn_suree)
	private Button btn_sure;
	@AbIocView(id = R.id.btn_wait)
	private Button btn_wait;
	@AbIocView(id = R.id.tv_startTime)
	private TextView startTime;
	@AbIocView(id = R.id.tv_destination)
	private TextView destination;
	@AbIocView(id = R.id.tv_peopleNum)
	private TextView peopleNum;
	private PopupWindow popup;
	/**
	 * orderList holds every loaded order in row order. orderList2 receives the batch account
	 * details, orderList3 holds the page just fetched by loadMoreTask, and orderList4 holds the
	 * orders that match the filtered rows in newList.
	 */
	private List<ReceiveOrder> orderList = null, orderList2 = null, orderList3 = null, orderList4 = null;//声明传送数据list
	/**
	 * list backs simpleAdapter and is changed in place by both tasks; newList holds the rows kept
	 * by the seat filter.
	 */
	private List<Map<String, Object>> list = null, newList = null;
	private SimpleAdapter simpleAdapter = null;
	//每行的数据与显示它的控件
	private static final String[] FROM = { "startPlace", "destination", "peopleNum", "startTime", "hotelName" };
	/**
	 * FROM keys pair with TO view ids by index, so the company name stored under hotelName is
	 * shown in tv_travelAgency.
	 */
	private static final int[] TO = { R.id.tv_startPlace, R.id.tv_destination, R.id.tv_peopleNum, R.id.tv_startTime, R.id.tv_travelAgency };
	private AbLoadDialogFragment mDialogFragment = null;
	public String URL = null;
	/**
	 * Popup labels; a label's position p selects the seat bucket (p + 2) * 10 in the filter.
	 */
	private String[] arr = { "20座","30座","40座","50座","60座" } ;
	/**
	 * cnt is the total order count reported by the server on refresh, and loadMoreTask uses it to
	 * decide whether another page exists.
	 */
	private int pageSize = 10, currentPage = 1, cnt;
	/**
	 * True while the full list is shown, false while the seat filter's rows are shown.
	 */
	private boolean seatFlag = true;
	private JSONObject objAll, objAll2;

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The lists are created before the content view so that the adapter bound below and both
		// tasks always start with non-null lists.
		orderList = new ArrayList<ReceiveOrder>();
		orderList2 = new ArrayList<ReceiveOrder>();
		orderList3 = new ArrayList<ReceiveOrder>();
		orderList4 = new ArrayList<ReceiveOrder>();
		list = new ArrayList<Map<String, Object>>();
	    newList = new ArrayList<Map<String, Object>>();
	    new HttpUtil();
        URL = "http://www.fleet.example";
        objAll = new JSONObject();
        objAll2 = new JSONObject();
		super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_orderreceivelist);
        InitTitleBar.setTitleBar(OrderReceiveListActivity.this, "接单列表",
   				20,
   				R.drawable.back_n,
   				R.layout.bt_seatnum);
        // The seat icon comes from the bt_seatnum title-bar layout; a tap closes an open popup or
        // builds a fresh one and drops it below the icon.
        final ImageView iv_seatNum = (ImageView)findViewById(R.id.iv_seatNum);
        iv_seatNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(popup!=null && popup.isShowing()){
	        	   popup.dismiss();
	        	}else{
	              initPopupWindow();
	              popup.showAsDropDown(iv_seatNum);  
	        	}
			}
		});
        btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					// Starts a new instance of this same activity, which loads page one again
					// through its own load dialog.
					Intent intent = new Intent(OrderReceiveListActivity.this,OrderReceiveListActivity.class);
					startActivity(intent);
				}
			});
            
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderReceiveListActivity.this,OrderConfirmListActivity.class);
				startActivity(intent);
			}
		});
		
		btn_wait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderReceiveListActivity.this,OrderWaitListActivity.class);
				startActivity(intent);
			}
		});

		mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView1.setOnFooterLoadListener(this);
		// The adapter keeps a reference to list, so the tasks change list and then call
		// notifyDataSetChanged instead of making a new adapter.
		simpleAdapter = new SimpleAdapter(this, list, R.layout.orderreceivelist_item, FROM, TO);
		listView.setAdapter(simpleAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes whichever adapter is on screen, so the orders must
				// come from orderList for the full list or from orderList4 for the filtered rows.
				if(seatFlag){
					Intent intent =new Intent(OrderReceiveListActivity.this,OrderReceiveActivity.class);
					ReceiveOrder order = orderList.get(arg2);
					Bundle bundle = new Bundle();
					bundle.putSerializable("receiveorder", order);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent intent =new Intent(OrderReceiveListActivity.this,OrderReceiveActivity.class);
					ReceiveOrder order = orderList4.get(arg2);
					Bundle bundle = new Bundle();
					bundle.putSerializable("receiveorder", order);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		 mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		 mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		 // Nothing is queried until the load dialog calls onLoad, so the first page is fetched
		 // from here and not from onResume.
		 mDialogFragment = AbDialogUtil.showLoadDialog(OrderReceiveListActivity.this, R.drawable.ic_load, "查询中,请等一小会");
	     mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
	
	            @Override
	            public void onLoad() {
	            	OrderReceiveListActivity.this.refreshTask();
	            }
	        });
	}
	
	public void initPopupWindow(){
		  View popView = getLayoutInflater().inflate(R.layout.seatnumlist,null,false);

	      // The popup is 200 by 400 pixels and focusable; with a background drawable set, touches
	      // outside it can dismiss it.
	      popup = new PopupWindow(popView,200,400);
		  popup.setFocusable(true);
		  popup.setBackgroundDrawable(new BitmapDrawable());
		  popup.setOutsideTouchable(true);
		  popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		  ListView seatNumList =(ListView) popView.findViewById(R.id.seatNumList);
		  List<Map<String,Object>> listItems=new ArrayList<Map<String,Object>>();
		  for(int i=0;i<arr.length;i++){
			  Map<String,Object> map = new HashMap<String, Object>();
			  map.put("seatNum",arr[i]);
			  listItems.add(map);
		  }
		  SimpleAdapter adp = new SimpleAdapter(this,listItems,
				  R.layout.seatnumlist_item,
				  new String[]{"seatNum"},
				  new int[]{R.id.tv_seatNum});
		  seatNumList.setAdapter(adp);
		  
		  seatNumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg4) {
				// Paging is turned off while filtered, because pages appended later would not pass
				// the filter; onHeaderRefresh turns it back on.
				mAbPullToRefreshView1.setLoadMoreEnable(false);
				seatFlag = false;
				newList.clear();
				orderList4.clear();
				// Keeps orders whose people count m satisfies seatNum - 10 < m <= seatNum; for
				// example, position 0 gives 20 and keeps counts 11 to 20, and position 4 gives 60
				// and keeps 51 to 60.
				int seatNum = ( position + 2 ) * 10;
				for(int i=0; i<list.size(); i++){
					Map<String, Object> map = list.get(i);
					ReceiveOrder ro = orderList.get(i);
					String str = (String)map.get("peopleNum");
					// peopleNum holds the order's seating value, cast to String and parsed here,
					// so a non-numeric value throws NumberFormatException.
					int m = Integer.parseInt(str);
					if(m <= seatNum && m>seatNum - 10){
						newList.add(map);
						orderList4.add(ro);
					}
				}
				//显示筛选出的行，下拉刷新时换回全部
				listView.setAdapter(new SimpleAdapter(OrderReceiveListActivity.this, newList,
						R.layout.orderreceivelist_item, FROM, TO));
			popup.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		 // Undoes the seat filter's paging block before loading page one again.
		 mAbPullToRefreshView1.setLoadMoreEnable(true);
		 refreshTask();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshTask(){
		// When offline, the load dialog and header spinner are finished at once so the UI does not
		// wait on a task that never runs.
		boolean isConnection = HttpGetDataUtil.isConnectivity(this);
		  if(isConnection==false){
			   AbToastUtil.showToast(this, "网络未连接无法查询接单信息");
			   mDialogFragment.loadFinish();
			   mAbPullToRefreshView1.onHeaderRefreshFinish();
			   return;
		   }else{
			   // Clears the loaded orders and rows and resets to page one before the task fetches
			   // data.
			   orderList.clear();
			   list.clear();
			   currentPage = 1;
		   AbLogUtil.prepareLog(MyCarActivity.class);
		   AbTask mAbTask = AbTask.newInstance();
		   AbTaskItem item = new AbTaskItem();
		   // The list that getList returns is passed to update, which applies it to the screen.
		   item.setListener(new AbTaskListListener() {
			
			@Override
			public List<?> getList() {
				List<Map<String,Object>> newList = null;
				try {
					newList = new ArrayList<Map<String, Object>>();
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");  
				    // Requests orders of type 1, one page of pageSize entries starting at
				    // currentPage.
				    objAll = HttpClientUtil.get(URL + "/order/carneed/query?type=1&currentpage=" + currentPage + "&pagesize=" + pageSize);
				    Log2.e(getClass(), "objAll="+objAll);
				    if (objAll != null) {
						try {
							// Stores the total order count that loadMoreTask compares against the
							// pages already loaded.
							cnt = Integer.parseInt(objAll.getString("cnt"));
							Log2.e(getClass(), "cnt="+cnt);
							orderList = JSON.parseArray(objAll.getJSONArray("lst").toString(), ReceiveOrder.class);
							JSONArray jsonList = new JSONArray();
							JSONObject newObj = new JSONObject();
							for (int j = 0; j < orderList.size(); j++) {
								// Collects each order's account id into {"ids": [...]} for a
								// single batch lookup of account details.
								jsonList.put(orderList.get(j).getAcntid());
							}
							newObj.put("ids", jsonList);
							JSONObject obj2 = HttpClientUtil.post(URL + "/account/info/batch", newObj, OrderReceiveListActivity.this);
							if (obj2 != null) {
								// A status of 0 means the lookup succeeded; any other status shows
								// the server's info text instead.
								if(obj2.getInt("status") == 0){
									orderList2 = JSON.parseArray(obj2.getJSONArray("extraobj").toString(), ReceiveOrder.class);
									for(int i=0; i<orderList.size(); i++){
										for(int j=0; j<orderList2.size(); j++){
											// Matches orders to account records by acntid; an
											// order with no matching record keeps the values it
											// was parsed with.
											if(orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid())){
												orderList.get(i).setComname(orderList2.get(j).getComname());
												orderList.get(i).setMobile(orderList2.get(j).getMobile());
												orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
											}
										}
									}
								}else{
									AbToastUtil.showToast(OrderReceiveListActivity.this, obj2.getString("info"));
								}
							} else {
								AbToastUtil.showToast(OrderReceiveListActivity.this, "服务器断开连接");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    } else {
						AbToastUtil.showToast(OrderReceiveListActivity.this, "服务器断开连接");
				    }
				  
				    // One row per entry in the "lst" array, built in the same order as orderList
				    // so that row positions index orders.
				    for(int j=0; j<objAll.getJSONArray("lst").length(); j++){    
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("hotelName",orderList.get(j).getComname());
						map.put("startPlace",orderList.get(j).getPosstart());
						map.put("destination", orderList.get(j).getPosdest());
						// timestart is read as epoch milliseconds and shown as yyyy-MM-dd.
						map.put("startTime", formatter.format(new Date(orderList.get(j).getTimestart().longValue())));
						map.put("peopleNum",orderList.get(j).getSeating());
						newList.add(map);
				    }
				    
				} catch (Exception e){
					// On any exception the rows are emptied, so update adds nothing and the list
					// stays cleared.
					newList.clear();
				}
				return newList;
			}
			@Override
			public void update(List<?> paramList) {
				  mDialogFragment.loadFinish();
                  //通过任务中的返回值更新ui
				  AbLogUtil.d(MyCarActivity.class, "返回", true);
				  List<Map<String,Object>> newList = (List<Map<String,Object>>)paramList;		
				  // Rows are appended to the list the adapter watches and then redrawn; the header
				  // spinner is finished whether rows arrived or not.
				  if(newList!=null&&newList.size()>0){
					  list.addAll(newList);
				      newList.clear();
				  }
				  simpleAdapter.notifyDataSetChanged();
				  mAbPullToRefreshView1.onHeaderRefreshFinish();
			}
		});
	    mAbTask.execute(item);
	    // These run right after the task starts and do not wait for its result; they bring back
	    // the unfiltered adapter and let clicks read orderList again.
	    seatFlag = true;
	    listView.setAdapter(simpleAdapter);
		}
       }
	
	/**
	 * 增量数据
	 */
   public void loadMoreTask(){
	   orderList2.clear();
	   boolean isConnection = HttpGetDataUtil.isConnectivity(this);
	   // The page number is advanced before the checks and moved back if the device is offline.
	   currentPage++;
	   if(isConnection == false){
		   AbToastUtil.showToast(this, "网络未连接无法查询接单信息");
		   currentPage--;
		   mAbPullToRefreshView1.onFooterLoadFinish();
		   return;
	   }else {
		   // For example, with cnt 25 and pageSize 10, page 3 gives 30 - 25 = 5, so it loads. Page
		   // 4 gives 15 >= 10, so it stops and turns paging off. With cnt 20, page 3 gives 10 and
		   // stops.
		   if(currentPage*pageSize-cnt>=pageSize){
		    	AbToastUtil.showToast(OrderReceiveListActivity.this, "没有更多数据了");
				mAbPullToRefreshView1.onFooterLoadFinish();
				mAbPullToRefreshView1.setLoadMoreEnable(false);
				return;
		   }
		   AbTask mAbTask = AbTask.newInstance();
		   AbTaskItem item = new AbTaskItem();
		   item.setListener(new AbTaskListListener() {
			
				@Override
				public List<?> getList() {
					List<Map<String,Object>> newList = null;
					try {
						newList = new ArrayList<Map<String, Object>>();
						SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");  
						objAll2 = HttpClientUtil.get(URL + "/order/carneed/query?type=1&currentpage=" + currentPage + "&pagesize=" + pageSize);
						Log2.e(getClass(), "objAll2="+objAll2);
						if (objAll2 != null) {
							try {
								orderList3 = JSON.parseArray(objAll2.getJSONArray("lst").toString(), ReceiveOrder.class);
								// The new orders are appended before the enrichment below; addAll
								// adds the same objects, so setting fields on orderList3 also
								// updates those entries in orderList.
								orderList.addAll(orderList3);
								JSONArray jsonList2 = new JSONArray();
								JSONObject newObj2 = new JSONObject();
								for (int j = 0; j < orderList3.size(); j++) {
									jsonList2.put(orderList3.get(j).getAcntid());
								}
								newObj2.put("ids", jsonList2);
								JSONObject obj3 = HttpClientUtil.post(URL + "/account/info/batch", newObj2, OrderReceiveListActivity.this);
								if (obj3 != null) {
									if(obj3.getInt("status") == 0){
										orderList2 = JSON.parseArray(obj3.getJSONArray("extraobj").toString(), ReceiveOrder.class);
										for(int i=0; i<orderList3.size(); i++){
											for(int j=0; j<orderList2.size(); j++){
												if(orderList3.get(i).getAcntid().equals(orderList2.get(j).getAcntid())){
													orderList3.get(i).setComname(orderList2.get(j).getComname());
													orderList3.get(i).setMobile(orderList2.get(j).getMobile());
													orderList3.get(i).setAcntname(orderList2.get(j).getAcntname());
												}
											}
										}
									}else{
										AbToastUtil.showToast(OrderReceiveListActivity.this, obj3.getString("info"));
									}
								} else {
									AbToastUtil.showToast(OrderReceiveListActivity.this, "服务器断开连接");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AbToastUtil.showToast(OrderReceiveListActivity.this, "服务器断开连接");
							// A missing response moves the page number back so the same page is
							// requested next time.
							currentPage--;
						}
						Map<String, Object> map = null;
						for(int i=0; i<objAll2.getJSONArray("lst").length(); i++){
							map = new HashMap<String, Object>();
							// (currentPage - 1) * pageSize + i points at the orders just appended
							// when earlier pages were full; for example, page 2 with pageSize 10
							// reads indices 10 to 19.
							map.put("hotelName", orderList.get((currentPage-1)*pageSize+i).getComname());
							map.put("startPlace", orderList.get((currentPage-1)*pageSize+i).getPosstart());
							map.put("destination", orderList.get((currentPage-1)*pageSize+i).getPosdest());
							map.put("startTime", formatter.format(new Date(orderList.get((currentPage-1)*pageSize+i).getTimestart().longValue())));
							map.put("peopleNum",orderList.get((currentPage-1)*pageSize+i).getSeating());
							newList.add(map);
						}
					} catch (Exception e){
						newList.clear();
					}
					return newList;
				}
				@Override
				public void update(List<?> paramList) {
					 // Appends the new rows to the watched list and redraws it; the footer spinner
					 // is finished in every case.
					 List<Map<String,Object>> newList = (List<Map<String,Object>>)paramList;
					 if(newList!=null&&newList.size()>0){
						    list.addAll(newList);
						    Log2.e(getClass(), "list="+list.toString());
						    if(simpleAdapter!=null){
							    simpleAdapter.notifyDataSetChanged();
						    }
							newList.clear();
						}
					 mAbPullToRefreshView1.onFooterLoadFinish();
				}
		});
	    mAbTask.execute(item);
	    // Set as soon as the task starts; the click handler then reads orderList, which the task
	    // appends to.
	    seatFlag = true;
	  }
     }
}
