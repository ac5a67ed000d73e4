/*
 * Shows the user's finished orders as a paged list with pull-to-refresh and pull-up load more, and
 * opens a detail screen when an order is tapped. A refresh, run on resume or on header pull,
 * fetches page one of type 6 orders, sends their account ids in one batch request, and copies
 * company name, contact and phone into each order. Load more fetches the next page the same way
 * and appends it. OrderList1 holds every order loaded so far, and the adapter's list holds one
 * display map per order. currentPage and pageCount, shared between the two paths, decide when no
 * pages are left.
 */
package com.example.busdock.fragment;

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
import com.example.busdock.LineItemActivity;
import com.example.busdock.R;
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

/**
 * 已完成订单列表：
 * 通过type=6查询已完成订单，orderby=0为排序方式。
 */
public class FinishedFragment extends Fragment implements
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	//配置全局View
	private View view;
	/**
	 * Every finished order loaded so far: page one, then each later page appended. Each row's
	 * "order" value refers to an element here.
	 */
	public List<Order> OrderList1;
	/**
	 * Account records from the latest batch lookup, replaced on every request. They are only used
	 * to fill in company details on the orders.
	 */
	public List<Order1> OrderList2;
	
	/**
	 * Orders of the page just fetched by requestMoreFinished, held until they are enriched and
	 * appended to OrderList1.
	 */
	public List<Order> OrderList3;
	
	
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * The adapter's backing rows, changed in place and then followed by notifyDataSetChanged. Each
	 * map has the adapter's five display keys plus "order" for the click handler.
	 */
	private List<Map<String, Object>> list = null;
	private SimpleAdapter myListViewAdapter;
	
	public int numOfButton;
	
	public String URL = null;
	public int lastNumOfUngo = 0;
	
	/**
	 * Total pages from the server's count, set only by requestOfFinished and checked by
	 * loadMoreTask before fetching another page.
	 */
	private int pageCount;
	public int currentPage;
	private AbLoadDialogFragment mDialogFragment = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HttpUtil httpUtil = new HttpUtil();
		// Base address that every request path in this fragment is appended to.
		URL = "http://www.orders-service.example";
		//加载我的布局
		view = inflater.inflate(R.layout.finished_order, container, false);
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) view.findViewById(R.id.mListView);
		
		// The adapter and its list must exist before onResume starts refreshTask, because that
		// task's update callback writes into list.
		setListView();
		loadPullToRereshView();
				
		//返回view
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page one each time the fragment resumes, so the list is rebuilt after returning
		// from the detail screen.
		refreshTask();
	}
	
	
	/**
	 * 初始化下拉刷新和上拉加载
	 */
	public void loadPullToRereshView() {
		
		//设置下拉刷新监听
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		//设置上拉加载更多监听
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		mAbPullToRefreshView.getHeaderView()
        .setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView()
        .setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
	}

	
	public void setListView() {
		// Created once and handed to the adapter. Refresh and load more then clear or append to
		// this same instance rather than replacing it.
		list = new ArrayList<Map<String, Object>>();
		

		
		//用列表数据创建适配器
		myListViewAdapter = new SimpleAdapter(getActivity(), list, R.layout.orderreceivelist_item,
				new String[] { "tv_travelAgency", "tv_from", "tv_people", "tv_to", "tv_dateOfStart" }, 
				new int[] { R.id.tv_travelAgency, R.id.tv_startPlace, R.id.tv_peopleNum, R.id.tv_destination,R.id.tv_startTime });
		
		//列表界面跳入详细界面
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped row's map carries its Order under "order", and the Order is
						// passed to LineItemActivity as a Serializable extra.
						Order tempOrder = (Order) list.get(position).get("order");
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderDetial", tempOrder);
						Intent intent = new Intent();
						intent.setClass(getActivity(), LineItemActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
		mListView.setAdapter(myListViewAdapter);
		
	}
	
	
	
	
	public void requestOfFinished(){
				
				if (OrderList1 != null) {
					OrderList1.clear();
				}
				// Refresh always restarts at page one, so the next load more asks for page two.
				currentPage =1;
				String finishedUrl = URL+"/order/order/query?type=6&orderby=0&currentpage="+1+"&pagesize=10";
				
				String payedUrl = URL+"/account/info/batch";
				String userUrl=URL+"/car/carneeding/info/batch";
				JSONObject jsonObjectOfResponse = HttpClientUtil.get(finishedUrl);
				if(jsonObjectOfResponse!=null){
				
					try {
						// Example: cnt 25 gives 25/10+1 = 3 pages of 10.
						pageCount=jsonObjectOfResponse.getInt("cnt")/10+1;//求出页数，不足补1
						OrderList1 = JSON.parseArray(jsonObjectOfResponse.getJSONArray("lst").toString(), Order.class);
						// Account ids of this page's orders are gathered so one batch request
						// returns the company details for all of them.
						JSONArray useids = new JSONArray();
						JSONObject object = new JSONObject();
						for(int i = 0; i<OrderList1.size(); i++){
							
							useids.put(OrderList1.get(i).getUseacntid());
							
						}
						object.put("ids", useids);
						// Request body is {"ids":[...]}. The reply's "extraobj" array is parsed
						// into Order1 records.
						JSONObject jsonObjectOfResponse2 = HttpClientUtil.post(payedUrl, object, getActivity());
						if(jsonObjectOfResponse2!=null){
						OrderList2 = JSON.parseArray(jsonObjectOfResponse2.getJSONArray("extraobj").toString(), Order1.class);
						
						// For each order, every account record with the same id copies its company
						// name, legal person as contact, and mobile. With several matches the last
						// one wins. Orders with no match keep their current values.
						for ( int i =0;i<OrderList1.size();i++){
							for(int j =0;j<OrderList2.size();j++){
								if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
									OrderList1.get(i).setComname(OrderList2.get(j).getComname());
									OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
									OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
								} 
							}
						}
						}else{
							
							// If only the batch lookup fails, the orders stay without company
							// details and the screen stays open. A failed order query below closes
							// the host activity instead.
							AbToastUtil.showToast(getActivity(), "服务器出错");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					AbToastUtil.showToast(getActivity(), "服务器出错");
					getActivity().finish();
				}
	}
	public void requestMoreFinished(){	
		Log.e("第一次", "第一次");
				
				// currentPage has already been advanced by loadMoreTask before this runs.
				String finishedUrl = URL+"/order/order/query?type=6&orderby=0&currentpage="+currentPage+"&pagesize=10";
				
				String payedUrl = URL+"/account/info/batch";
				String userUrl=URL+"/car/carneeding/info/batch";
				JSONObject jsonObjectOfResponse = HttpClientUtil.get(finishedUrl);
				
				Log.e("Myorderdetialbsatch", String.valueOf(jsonObjectOfResponse));
				if(jsonObjectOfResponse!=null){
				
					try {
					
						OrderList3 = JSON.parseArray(jsonObjectOfResponse.getJSONArray("lst").toString(), Order.class);
						
						JSONArray useids = new JSONArray();
						JSONObject object = new JSONObject();
						for(int i = 0; i<OrderList3.size(); i++){
							
							useids.put(OrderList3.get(i).getUseacntid());
							
						}
						object.put("ids", useids);
						JSONObject jsonObjectOfResponse2 = HttpClientUtil.post(payedUrl, object, getActivity());
	
						if(jsonObjectOfResponse2!=null){
							OrderList2 = JSON.parseArray(jsonObjectOfResponse2.getJSONArray("extraobj").toString(), Order1.class);
							
							for ( int i =0;i<OrderList3.size();i++){
								for(int j =0;j<OrderList2.size();j++){
									if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
										OrderList3.get(i).setComname(OrderList2.get(j).getComname());
										OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
										OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
									} 
								}
							}
							// The page is appended only after the batch lookup succeeds. Otherwise
							// it is dropped and the host activity is finished.
							OrderList1.addAll(OrderList3);
						
						}else{
							
							AbToastUtil.showToast(getActivity(), "服务器出错");
							getActivity().finish();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
						AbToastUtil.showToast(getActivity(), "服务器出错");
						getActivity().finish();
				}
	
		
	}

	/**
	 * 刷新
	 */
    
    public void refreshTask() {
		AbLogUtil.prepareLog(getActivity());
		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		
		// getList builds the rows for page one, and update receives its return value and shows it.
		item.setListener(new AbTaskListListener(){

			@Override
			public void update(List<?> paramList) {
				AbLogUtil.d(getActivity(), "返回", true);
				List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
				// All rows are replaced, so a null or empty result leaves the list empty.
				list.clear();
				if (newList != null && newList.size() > 0) {
					list.addAll(newList);
					// The maps are already copied into list, so clearing newList does not remove
					// any rows.
					newList.clear();
				}
				myListViewAdapter.notifyDataSetChanged();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				
			}

			@Override
			public List<?> getList() {
				List<Map<String, Object>> newList = null;
				// When offline, an empty list is returned, so update clears the rows.
				if(HttpGetDataUtil.isConnectivity(getActivity())){
				requestOfFinished();//加载请求完成订单信息
				try{
				newList = new ArrayList<Map<String, Object>>();
				// If OrderList1 is still null after a failed request, size() throws. The catch
				// below then leaves newList empty, or partly filled if the throw happens mid-loop.
				for(int i=0;i<OrderList1.size();i++){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tv_travelAgency", OrderList1.get(i).getComname());//租车公司名
					map.put("tv_from", OrderList1.get(i).getPosstart());
					map.put("tv_people", OrderList1.get(i).getSeating()+"人");
					map.put("tv_to", OrderList1.get(i).getPosdest());
					// new Date(long) reads timestart as milliseconds since the epoch. The pattern
					// keeps only the date and the hour (00–23).
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
					Date dt = new Date(OrderList1.get(i).getTimestart());
					String mDate = sdf.format(dt);
					map.put("tv_dateOfStart", mDate);
					map.put("order", OrderList1.get(i));
					newList.add(map);
				}
				}catch(Exception e ){
					Log.e("hhh", "error");
					Log.e("hhh", String.valueOf(e.getMessage()));
				}
				}else{
					 AbToastUtil.showToast(getActivity(), "无网络连接");
					 newList = new ArrayList<Map<String, Object>>();
				}
				return newList;
				
			}
			
		});
		mAbTask.execute(item);
		
	}

	/**
	 * 加载更多
	 */
	public void loadMoreTask() {
		AbTask mAbTask = AbTask.newInstance();
		// The page number advances before the check. Example: with pageCount 3 and currentPage 3,
		// it becomes 4 > 3, so the toast shows and no request is sent.
		currentPage ++;
		
		if(currentPage>pageCount){
			AbToastUtil.showToast(getActivity(), "没有数据");
			mAbPullToRefreshView.onFooterLoadFinish();
		}else{
			AbTaskItem item = new AbTaskItem();
			

		
			item.setListener(new AbTaskListListener() {
			
				@Override
				public void update(List<?> paramList) {
					
					List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
					if (newList != null && newList.size() > 0) {
						// New rows go after the existing ones. Unlike refresh, nothing is cleared.
						list.addAll(newList);
						myListViewAdapter.notifyDataSetChanged();
						newList.clear();
					}
					// Finishes the footer spinner even when no rows arrived.
					mAbPullToRefreshView.onFooterLoadFinish();
				
				}
				
				@Override
				public List<?> getList() {
					List<Map<String, Object>> newList = null;
					try{
					if(HttpGetDataUtil.isConnectivity(getActivity())){
					requestMoreFinished();
					
					newList = new ArrayList<Map<String, Object>>();
					//只转换本页新加载的订单
					for(int i=((currentPage-1)*10);i<OrderList1.size();i++){
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tv_travelAgency", OrderList1.get(i).getComname());//租车公司名
						map.put("tv_from", OrderList1.get(i).getPosstart());
						map.put("tv_people", OrderList1.get(i).getSeating()+"人");
						map.put("tv_to", OrderList1.get(i).getPosdest());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
						Date dt = new Date(OrderList1.get(i).getTimestart());
						String mDate = sdf.format(dt);
						map.put("tv_dateOfStart", mDate);
						map.put("order", OrderList1.get(i));
						newList.add(map);
					}
					return newList;
					}else{
						 AbToastUtil.showToast(getActivity(), "无网络连接");
						 // 这一页没有加载，页码退回
						 currentPage--;
						 newList = new ArrayList<Map<String, Object>>();
						 return newList;
					}
					}catch(Exception e ){
						Log.e("hhh", "error");
						Log.e("hhh", String.valueOf(e.getMessage()));
					}
				// Reached only after an exception, and returns null or the rows built before it.
				// update accepts either.
				return newList;
				
				}
				
				
			});
			
			mAbTask.execute(item);
		}

	
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
			loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
			refreshTask();
	}	

}
