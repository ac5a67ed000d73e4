/*
 * Shows a paged list of orders fetched from the server, fills in each order's company and contact
 * details from a second batch request, and lets the user pull down to reload page one or pull up
 * to append the next page. refreshTask and loadMoreTask each run an AbTask. Its getList makes the
 * blocking HTTP calls through requestOfIntent or requestMoreIntent and turns orders into row maps.
 * Its update then writes those rows into the adapter's list. OrderList1 accumulates every order
 * loaded so far. currentPage and pageCount, set by the first-page request, bound how far paging
 * can go.
 */
package com.example.busdock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.example.entity.Order;
import com.example.entity.Order1;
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

public class IntentFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	private View view;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private List<Map<String, Object>>list = null;
	private SimpleAdapter myListViewAdapter;
	/**
	 * Total page count taken from the server's "cnt" as cnt / 10 + 1, so a count of 25 gives 2 + 1
	 * = 3 pages.
	 */
	private int pageCount;
	private AbLoadDialogFragment mDialogFragment = null;
	/**
	 * Reset to 1 by requestOfIntent and advanced by loadMoreTask before each next-page request,
	 * which reads it to build the page URL.
	 */
	public int currentPage;
	/**
	 * All orders loaded since the last refresh; row building reads from it, and load-more appends
	 * each new page to it.
	 */
	public List<Order>OrderList1;
	/**
	 * Account records from the most recent batch request, used only to copy company, contact and
	 * phone into orders.
	 */
	public List<Order1>OrderList2;
	/**
	 * The page just fetched by load-more, held here until it is merged and appended to OrderList1.
	 */
	public List<Order>OrderList3;
	public String URL = null;
	public int numOfButton;
	public int lastNumOfUngo=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HttpUtil httpUtil = new HttpUtil();
		// Base address that every request path in this fragment is appended to.
		URL = "http://www.shuttle.example";
		view = inflater.inflate(R.layout.intent_order, container, false);
		mAbPullToRefreshView = (AbPullToRefreshView)view.findViewById(R.id.mPullRefreshView);
		mListView = (ListView)view.findViewById(R.id.mListView);
		// Listeners and the adapter are wired before the view is returned; the data itself arrives
		// later through refreshTask in onResume.
		loadPullToRereshView();
		Log.e("hurenjie", "qqqq");
		setListView();
		Log.e("hurenjie", "llll");
	    return view;
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Each resume reloads page one, replacing whatever rows were shown.
	    refreshTask();
	}
	
	/**
	 * 加载刷新和加载更多控件的属性操作
	 */
	public void loadPullToRereshView() {
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
	}
	/**
	 * 装载listview并给listview添加事件
	 */
	public void setListView(){
		// This list backs the adapter, so the update callbacks change it in place and then notify;
		// assigning a new list here later would detach it from the adapter.
		list = new ArrayList<Map<String, Object>>();
		mListView = (ListView)view.findViewById(R.id.mListView);
		// The five keys map row-map entries to the five view ids in the same order; the extra
		// "order" entry has no view and rides along for the click handler.
		myListViewAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.orderreceivelist_item, 
				new String[]{"tv_travelAgency","tv_from","tv_people","tv_to","tv_dateOfStart"}, 
				new int[]{R.id.tv_travelAgency,R.id.tv_startPlace,R.id.tv_peopleNum,R.id.tv_destination,R.id.tv_startTime});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter displays, so the stored Order is
				// the one on the tapped row.
				Order tempOrder = (Order) list.get(position).get("order");
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderDetial", tempOrder);
				Intent intent = new Intent(getActivity(), LineItemActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mListView.setAdapter(myListViewAdapter);
	}
	/**
	 * 获得数据，并更新
	 */
	public void requestOfIntent(){
		// Clears earlier orders up front, so when the query fails the list is empty instead of
		// holding stale pages.
		if(OrderList1!=null){
			OrderList1.clear();
		}
		currentPage=1;
		// Refresh always asks for page 1 with a page size of 10, matching the divisor used for
		// pageCount.
		String orderUrl = URL + "/order/order/query?type=1&orderby=0&currentpage=1"+ "&pagesize=10";
		String accountBatch = URL + "/account/info/batch";
		String acarneedingInfoBatch = URL + "/car/carneeding/info/batch";
		JSONObject orderLists;	
		Log.e("hurenjie", "ssssss");
		orderLists = HttpClientUtil.get(orderUrl);
		Log.e("hurenjie", String.valueOf(orderLists));
		if(orderLists!=null){
			try {
				pageCount = orderLists.getInt("cnt") / 10 + 1;
				//得到行程订单列表
				JSONArray temp = orderLists.getJSONArray("lst");
				OrderList1=JSON.parseArray(temp.toString(), Order.class); 
				//根据行程订单列表得到账户列表
				JSONArray jArray= new JSONArray();
				JSONObject paramsAccount = new JSONObject();
				// Collects the account id of every order into one "ids" array, so all account
				// details come back in a single batch POST.
				for (int i = 0; i<OrderList1.size(); i++){
					jArray.put(OrderList1.get(i).getUseacntid());					
				}
				paramsAccount.put("ids", jArray);
				JSONObject result = HttpClientUtil.post(accountBatch, paramsAccount, getActivity());
				//根据账户列表匹配行程订单信息
				if (result != null) {
					Log.e("hurenjie", result.toString());
					OrderList2 = JSON.parseArray(result.getJSONArray("extraobj").toString(), Order1.class);
					for (int i=0;i<OrderList1.size();i++){						
						for(int j=0; j<OrderList2.size();j++){
							// Each order is compared with every returned account; on equal ids the
							// company name, legal person (as contact) and mobile are copied, and
							// if several accounts match, the last one wins.
							if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList1.get(i).setComname(OrderList2.get(j).getComname());
								OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
				} else{
					// The account batch failed, but OrderList1 keeps the orders, so rows still
					// show, without company names.
					AbToastUtil.showToast(getActivity(), "服务器出错");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A failed order query closes the hosting activity, not just this fragment.
			AbToastUtil.showToast(getActivity(), "服务器出错");
			getActivity().finish();
		}		
	}
	/**
	 * 获得更多的数据
	 */
	public void requestMoreIntent(){
		Log.e("第一次", "第一次");
		// currentPage has already been incremented by loadMoreTask, so this fetches the next
		// unseen page.
		String orderUrl = URL + "/order/order/query?type=1&orderby=0&currentpage="+ currentPage + "&pagesize=10";		
		String accountBatch = URL + "/account/info/batch";
		String acarneedingInfoBatch = URL + "/car/carneeding/info/batch";
		JSONObject orderLists;	
		orderLists = HttpClientUtil.get(orderUrl);
		Log.e("Myorderdetialbsatch", String.valueOf(orderLists));
		if(orderLists!=null){
			try {
				JSONArray temp = orderLists.getJSONArray("lst");
				//得到行程订单列表
				OrderList3=JSON.parseArray(temp.toString(), Order.class);
				//根据行程订单列表得到账户列表
				JSONArray jArray= new JSONArray();
				JSONObject paramsAccount = new JSONObject();
				for (int i = 0; i<OrderList3.size(); i++){
					jArray.put(OrderList3.get(i).getUseacntid());					
				}
				paramsAccount.put("ids", jArray);
				JSONObject result = HttpClientUtil.post(accountBatch, paramsAccount, getActivity());
				//根据账户列表匹配行程订单信息
				if (result != null) {
					OrderList2 = JSON.parseArray(result.getJSONArray("extraobj").toString(), Order1.class);
					for (int i=0;i<OrderList3.size();i++){						
						for(int j=0; j<OrderList2.size();j++){
							if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
								OrderList3.get(i).setComname(OrderList2.get(j).getComname());
								OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
								OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
							}
						}
					}
					// The page is appended only after the account batch succeeds; otherwise the
					// activity is finished and nothing is added.
					OrderList1.addAll(OrderList3);
				} else{
					AbToastUtil.showToast(getActivity(), "服务器出错");
					getActivity().finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AbToastUtil.showToast(getActivity(), "服务器出错");
			getActivity().finish();
		}		
	}
	
	// 初始化刷新器
	public void refreshTask() {
		// getList does the network work and builds rows; update then replaces the displayed rows
		// and stops the header spinner.
		AbLogUtil.prepareLog(this.getActivity());
		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> items) {
				// 更新意向订单列表
				AbLogUtil.d(MyOrderActivity.class, "返回", true);
				List<Map<String, Object>> newList = (List<Map<String, Object>>)items;		
				// Rows are cleared even when the new list is empty, so an offline or failed
				// refresh leaves an empty list on screen.
				list.clear();
				if(newList!=null&&newList.size()>0){
					list.addAll(newList);
					// newList is emptied after its maps are copied into the adapter's list.
					newList.clear();					
				}
				myListViewAdapter.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public List<?> getList() {
				List<Map<String, Object>> newList = null;
				if(HttpGetDataUtil.isConnectivity(getActivity())){
					Log.e("hurenjie", "ddddd");
					requestOfIntent();
					Log.e("hurenjie", "edddddd");
					try {
						newList = new ArrayList<Map<String,Object>>();
						// An exception while building rows is caught below; whatever rows were
						// built before it are still returned.
						for(int i=0;i<OrderList1.size();i++){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("tv_travelAgency", OrderList1.get(i).getComname());
							map.put("tv_from", OrderList1.get(i).getPosstart());
							// Seat count shown with a people suffix, for example 4 becomes "4人".
							map.put("tv_people", OrderList1.get(i).getSeating()+"人");
							map.put("tv_to", OrderList1.get(i).getPosdest());
							// The start time is read as epoch milliseconds and shown to the hour,
							// such as "2020-03-05 14".
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
							Date dt = new Date(OrderList1.get(i).getTimestart());
							String mDate = sdf.format(dt);
							map.put("tv_dateOfStart",mDate);
							map.put("order", OrderList1.get(i));
							newList.add(map);
						}
					} catch (Exception e) {
						Log.e("hhh", "error");
						Log.e("hhh", String.valueOf(e.getMessage()));
					}
				}else{
					AbToastUtil.showToast(getActivity(), "无网络连接");
					// Offline yields an empty list, which the update step uses to clear the
					// displayed rows.
					newList = new ArrayList<Map<String,Object>>();
				}			
				return newList;
			}
		});
		mAbTask.execute(item);
	}
	
	//初始化加载更多
	public void loadMoreTask() {
		AbTask mAbTask = AbTask.newInstance();
		// Incremented before the bound check: with pageCount 3 and currentPage 3, it becomes 4,
		// the request is skipped and only the footer spinner is stopped.
		currentPage ++;
		
		if(currentPage > pageCount){
			AbToastUtil.showToast(getActivity(), "没有数据");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else{
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> items) {
				List<Map<String, Object>> newList = (List<Map<String, Object>>)items;			
				if(newList!=null&&newList.size()>0){
					list.addAll(newList);
					myListViewAdapter.notifyDataSetChanged();	
					newList.clear();					
				}
				// The footer spinner is stopped whether or not any rows were added, including when
				// getList returned null after an exception.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public List<?> getList() {
				List<Map<String, Object>> newList = null;
				
				try {
					
					if(HttpGetDataUtil.isConnectivity(getActivity())){
						requestMoreIntent();
						newList = new ArrayList<Map<String,Object>>();
						// Starts at the first order of the new page, for example (2 - 1) * 10 = 10
						// on page 2, so only the just-appended orders become new rows.
						for(int i= (currentPage-1) * 10;i<OrderList1.size();i++){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("tv_travelAgency", OrderList1.get(i).getComname());
							map.put("tv_from", OrderList1.get(i).getPosstart());
							map.put("tv_people", OrderList1.get(i).getSeating()+"人");
							map.put("tv_to", OrderList1.get(i).getPosdest());
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
							Date dt = new Date(OrderList1.get(i).getTimestart());
							String mDate = sdf.format(dt);
							map.put("tv_dateOfStart",mDate);
							map.put("order", OrderList1.get(i));
							newList.add(map);
						}
					}else{
						AbToastUtil.showToast(getActivity(), "无网络连接");
						// 这一页没有加载，页码退回
						currentPage--;
						newList = new ArrayList<Map<String,Object>>();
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
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Pull-up at the list footer loads the next page.
		loadMoreTask();
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Pull-down at the list header reloads from page one.
		refreshTask();
		
	}
}
