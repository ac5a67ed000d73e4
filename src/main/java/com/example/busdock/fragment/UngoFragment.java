/*
 * Shows the user's orders in a pull-to-refresh list, backed by a paged order query plus a batch
 * account lookup. Loading is split in two: requestOfUngo and requestMoreUngo run on a worker
 * thread through AbTask. They fill OrderList1 with orders, merged with the matching account
 * details and with states 0, 1 and 6 removed. The task's update callback then copies rows into
 * list, which the SimpleAdapter displays. refreshTask rebuilds the whole list on resume or on a
 * header pull; loadMoreTask appends one page per footer pull. currentPage and pageCount are shared
 * state between the two tasks.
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
import com.example.busdock.util.Log2;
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

public class UngoFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	/**
	 * Its header pull calls refreshTask and its footer pull calls loadMoreTask; each task tells it
	 * to stop spinning when its update runs.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
    private ListView mListView = null;
    private SimpleAdapter myListViewAdapter;
    private View view;
    /**
     * Holds every order kept so far, across all loaded pages; rows are built from it by index.
     */
    public List<Order> OrderList1;
    /**
     * Account records from the latest batch lookup, used only to copy company, contact and phone
     * into orders.
     */
    public List<Order1> OrderList2;
    /**
     * Holds one freshly fetched page before its kept orders are appended to OrderList1.
     */
    public List<Order> OrderList3;
    /**
     * Backing data of myListViewAdapter; each map's keys match the adapter's from-array, and the
     * extra "order" key carries the Order for item clicks.
     */
    private List<Map<String,Object>> list=null;
    public String URL=null;
    /**
     * Number of pages derived from the server's total count; loadMoreTask stops once currentPage
     * passes it.
     */
    private int pageCount;
    public int currentPage;
    /**
     * Size of OrderList1 before the latest page was appended, so loadMoreTask builds rows only for
     * the new tail.
     */
    public int lastNumOfUngo=0;
    public int numOfButton;
	private AbLoadDialogFragment mDialogFragment = null;
	
	@Override  
	public void onResume()  
	{  
	    // onCreateView has already run by now, so refreshTask can use the list and the adapter;
	    // every resume reloads from page one.
	    super.onResume();  
	    
	    Log2.e(getActivity(), "onres");
	    refreshTask();
	}  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) {
		new HttpUtil();
		// Base address that every request path in both request methods is appended to; it must be
		// set before any task runs.
		URL="http://www.busdock.example";
		view = inflater.inflate(R.layout.ungo_order, container, false);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        mListView = (ListView) view.findViewById(R.id.mListView);
        
        loadPullToRereshView();
      // Called after the views are found, because it binds the adapter and click listener to
      // mListView.
      setListView();
        return view;
    }
      public void loadPullToRereshView(){
        
    	//设置监听器
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        //设置进度条的样式
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
    }
   public void setListView(){
       // The adapter keeps a reference to this same list object, so later code clears and fills it
       // in place rather than replacing it.
       list=new ArrayList<Map<String, Object>>();
       myListViewAdapter = new SimpleAdapter(getActivity(), list, R.layout.orderreceivelist_item, new String[]{
    		   "tv_travelAgency","tv_from", "tv_people","tv_to","tv_dateOfStart"},
               new int[]{R.id.tv_travelAgency,R.id.tv_startPlace, R.id.tv_peopleNum, R.id.tv_destination,R.id.tv_startTime});
      //listView监听器
       mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

   		@Override
   		public void onItemClick(AdapterView<?> parent, View itemView, int position,
   				long id) {
   			//获取当前点击item
   			 Order tempOrder = (Order) list.get(position).get("order");
   			    
   			    Bundle bundle = new Bundle();

   				// The Order is passed as a Serializable extra under the "orderDetial" key, which
   				// LineItemActivity must read with that same spelling.
   				bundle.putSerializable("orderDetial", tempOrder);
   				Intent intent=new Intent(getActivity(),LineItemActivity.class);
   				intent.putExtras(bundle);
   				startActivity(intent);
   			
   		}
   	});
        mListView.setAdapter(myListViewAdapter);
   }
   public void requestOfUngo(){
	if(OrderList1!=null)
	OrderList1.clear();
	// Always requests page 1 with page size 10; the same size is assumed in the page count below.
	String url=URL+"/order/order/query?type=0&orderby=0&currentpage=1&pagesize=10";
	String accounturl=URL+"/account/info/batch";
	String costInfo=URL+"/car/carneeding/info/batch";
	// Refreshing resets paging, so the next loadMoreTask asks for page 2.
	currentPage=1;
	org.json.JSONObject orderResponse=HttpClientUtil.get(url);
	if(orderResponse!=null){
		try {
			// With a count of 25, 25/10 is 2 and pageCount becomes 3.
			pageCount=((orderResponse.getInt("cnt")/10)+1);
			OrderList1=JSON.parseArray(orderResponse.getJSONArray("lst").toString(),Order.class);
			Log2.e(getActivity(),OrderList1.size()+"");
			JSONArray idArray=new JSONArray();
			org.json.JSONObject accountIds=new org.json.JSONObject();
			// Gathers each order's account id so all accounts are fetched in one batch POST.
			for(int i=0;i<OrderList1.size();i++){
				idArray.put(OrderList1.get(i).getUseacntid());
			}
			accountIds.put("ids", idArray);
			org.json.JSONObject AccountInfo=HttpClientUtil.post(accounturl, accountIds,getActivity());
			if(AccountInfo!=null){
				OrderList2=JSON.parseArray(AccountInfo.getJSONArray("extraobj").toString(),Order1.class);
				for(int i=0;i<OrderList1.size();i++){
	    			for(int j=0;j<OrderList2.size();j++){
	    				// Nested scan pairs each order with every account whose id matches; the
	    				// account's legal person becomes the order's contact.
	    				if(OrderList1.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
	    					OrderList1.get(i).setComname(OrderList2.get(j).getComname());
	    					OrderList1.get(i).setContact(OrderList2.get(j).getLegalperson());
	    					OrderList1.get(i).setPhonenum(OrderList2.get(j).getMobile());
	    				}
	    			}
	    			
	    		}
			}else{
	    		 AbToastUtil.showToast(getActivity(),"服务器出错");
	    		 getActivity().finish();
		}
			
			// Walks backward so that removing an element does not shift the indices still to be
			// visited.
			for(int i=OrderList1.size()-1;i>=0;i--){
				if(OrderList1.get(i).getState()==1||OrderList1.get(i).getState()==0||OrderList1.get(i).getState()==6){
					OrderList1.remove(i);
				}
				
			}
			Log2.e(getActivity(), OrderList1.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}else{
		 AbToastUtil.showToast(getActivity(),"服务器出错");
		 getActivity().finish();
	}
 }
   public void requestMoreUngo(){
		// Asks for whichever page loadMoreTask has already advanced currentPage to.
		String url=URL+"/order/order/query?type=0&orderby=0&currentpage="+currentPage+"&pagesize=10";
		String accounturl=URL+"/account/info/batch";
		String costInfo=URL+"/car/carneeding/info/batch";


		org.json.JSONObject orderResponse=HttpClientUtil.get(url);
		if(orderResponse!=null){
			try {
			
				// This page's orders are parsed into their own list so they can be enriched and
				// filtered before joining OrderList1.
				OrderList3=JSON.parseArray(orderResponse.getJSONArray("lst").toString(),Order.class);
				JSONArray idArray=new JSONArray();
				org.json.JSONObject accountIds=new org.json.JSONObject();
				for(int i=0;i<OrderList3.size();i++){
					idArray.put(OrderList3.get(i).getUseacntid());
				}
				accountIds.put("ids", idArray);
				org.json.JSONObject AccountInfo=HttpClientUtil.post(accounturl, accountIds,getActivity());
				if(AccountInfo!=null){
					OrderList2=JSON.parseArray(AccountInfo.getJSONArray("extraobj").toString(),Order1.class);
					for(int i=0;i<OrderList3.size();i++){
		    			for(int j=0;j<OrderList2.size();j++){
		    				if(OrderList3.get(i).getUseacntid()==OrderList2.get(j).getAcntid()){
		    					OrderList3.get(i).setComname(OrderList2.get(j).getComname());
		    					OrderList3.get(i).setContact(OrderList2.get(j).getLegalperson());
		    					OrderList3.get(i).setPhonenum(OrderList2.get(j).getMobile());
		    				}
		    			}
		    			
		    		}
					// Applies the same state filter as requestOfUngo, so loaded pages match the
					// first page.
					for(int i=OrderList3.size()-1;i>-1;i--){
						if(OrderList3.get(i).getState()==0||OrderList3.get(i).getState()==1||OrderList3.get(i).getState()==6){
							OrderList3.remove(i);
						}
						
					}
					// The size is captured before appending. For example, with 7 kept orders and 4
					// new ones, lastNumOfUngo is 7 and rows are built for indices 7 to 10.
					if(OrderList1!=null){
						lastNumOfUngo=OrderList1.size();
					}else{
						lastNumOfUngo=0;
					}
					if(OrderList3.size()>0)
						OrderList1.addAll(OrderList3);
		
				}else{
		    		 AbToastUtil.showToast(getActivity(),"服务器出错");
		    		 getActivity().finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			 AbToastUtil.showToast(getActivity(),"服务器出错");
			 getActivity().finish();
		}
	 }
    /**
     * 下拉刷新接口
     * @param view
     */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A header pull reloads everything rather than fetching only newer items.
		refreshTask();
	}
	
	 /**
     * 加载更多接口
     * @param view
     */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoreTask();
		
	}
	public void refreshTask() {
    	//耗时任务加载后更新界面
    	AbLogUtil.prepareLog(getActivity());
    	AbTask mAbTask = AbTask.newInstance();
    	AbTaskItem item = new AbTaskItem();

    	// AbTask calls getList off the main thread and then passes its result to update on the
    	// main thread.
    	item.setListener(new AbTaskListListener() {

    		//在线程池里执行
    		@Override
    		public List<?> getList() {

    			List<Map<String,Object>> tempList = null;
    	    	
    				if(HttpGetDataUtil.isConnectivity(getActivity())){
    					Log2.e(getActivity(), "refreshTask()+zhixing");
    					// Fills OrderList1 synchronously on this worker thread before the rows
    					// below are built from it.
    					requestOfUngo();
    			try {
    					tempList=new ArrayList<Map<String,Object>>();
    					
    					// Each kept order becomes one row map; the keys must match the from-array
    					// given to the SimpleAdapter.
    					for(int i=0;i<OrderList1.size();i++){
    						Map<String,Object> map=new HashMap<String,Object>();
    				        map.put("tv_travelAgency", OrderList1.get(i).getComname());
    					    map.put("tv_from", OrderList1.get(i).getPosstart());
    					    map.put("tv_people",OrderList1.get(i).getSeating()+"人");
    					    map.put("tv_to", OrderList1.get(i).getPosdest());
    					    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
    					    // The start time is treated as epoch milliseconds and shown to the
    					    // hour in the device's default time zone.
    					    Date dt = new Date(OrderList1.get(i).getTimestart());
    					    String mDate= sdf.format(dt); 
    					    map.put("tv_dateOfStart", mDate);
    					    map.put("order", OrderList1.get(i));
    						tempList.add(map);
    					}
    			} catch (Exception e) {
    				// Any failure while building rows is only logged; rows built before the
    				// failure are still returned and shown.
    				Log.e("hhh", "error");
    				Log.e("hhh", String.valueOf(e.getMessage()));
    			} 
    					
    				}else{
    					AbToastUtil.showToast(getActivity(), "无网络连接");
    					// An empty list is returned when offline, so update clears the display.
    					tempList=new ArrayList<Map<String,Object>>();
    				}
    			
    			return tempList; 
    		}

    		//更新UI
    		@Override
    		public void update(List<?> paramList) {
    			AbLogUtil.d(getActivity(), "返回", true);

    			List<Map<String,Object>> newList = (List<Map<String,Object>>)paramList;
    			// The visible list is cleared and the adapter notified even when the new result is
    			// empty. A refresh without a network connection therefore leaves the list blank.
    			list.clear();
    			if ((newList != null)&&(newList.size() > 0)) {
    				list.addAll(newList);
    				// The worker's list is emptied once its rows have been copied into the
    				// adapter's list.
    				newList.clear();
    			}
    			myListViewAdapter.notifyDataSetChanged();
    			// Stops the header spinner even when nothing was loaded.
    			mAbPullToRefreshView.onHeaderRefreshFinish();

    		}
    		
    	});
    	mAbTask.execute(item);
    }
    
    
	   public void loadMoreTask() {
	    	//耗时任务加载后更新界面
	    	AbTask mAbTask = AbTask.newInstance();
	    	// The page number is advanced before the bounds check. With pageCount 3, the third
	    	// footer pull after a refresh asks for page 4 and shows the no-data toast instead.
	    	currentPage++;

	    	//判断是否是最后一页
	    	if(currentPage > pageCount ){
	    		AbToastUtil.showToast(getActivity(),"没有数据");
	    		// No task runs on this branch, so the footer spinner is stopped here directly.
	    		mAbPullToRefreshView.onFooterLoadFinish();
	    	}else{

	    		//将工作放到子线程中，消息设置到主线程中
	    		AbTaskItem item = new AbTaskItem();
	    		item.setListener(new AbTaskListListener() {
	    			
	    			//在主线程中执行
	        		@Override
	        		public void update(List<?> paramList) {
	        			// 返回给当前的list，设置进去
	        			List<Map<String,Object>> newList = (List<Map<String,Object>>)paramList;
	        			// Rows are appended rather than replacing the list, and the adapter is
	        			// notified only when the page produced rows.
	        			if ( (newList != null) && (newList.size() > 0) ) {
	        				list.addAll(newList);
	        				myListViewAdapter.notifyDataSetChanged();
	        				newList.clear();
	        			}
	        			
	        			// Stops the footer spinner in every case, including an empty or failed
	        			// page.
	        			mAbPullToRefreshView.onFooterLoadFinish();
	        			
	        		}
	            	//在线程池里执行
	        		@Override
	        		public List<?> getList() {

	        			List<Map<String,Object>> tempList = null;
	        			try {
	        				if(!HttpGetDataUtil.isConnectivity(getActivity())){
	        					AbToastUtil.showToast(getActivity(), "无网络连接");
	        					// 这一页没有加载，页码退回
	        					currentPage--;
	        					tempList=new ArrayList<Map<String,Object>>();
	        				}else{
	        			requestMoreUngo();
	        			tempList=new ArrayList<Map<String,Object>>();
	        			Log2.e(getActivity(),"loadMore"+lastNumOfUngo);
	        			Log2.e(getActivity(),"loadMore"+OrderList1.size());

	        			// Only the orders appended by requestMoreUngo are turned into rows; if the
	        			// whole page was filtered out, nothing is added.
	        			if(lastNumOfUngo<OrderList1.size()){
	        			for(int i = lastNumOfUngo;i<OrderList1.size();i++){
    						Map<String,Object> map=new HashMap<String,Object>();

    						 map.put("tv_travelAgency", OrderList1.get(i).getComname());
    						    map.put("tv_from", OrderList1.get(i).getPosstart());
    						    map.put("tv_people",OrderList1.get(i).getSeating()+"人");
    						    map.put("tv_to", OrderList1.get(i).getPosdest());
    						    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
    						    Date dt = new Date(OrderList1.get(i).getTimestart());
     					        String mDate = sdf.format(dt);
    						    map.put("tv_dateOfStart",mDate);
    						    // Keeps the Order itself in the row so the click listener can pass
    						    // it on.
    						    map.put("order", OrderList1.get(i));
    						  
    						tempList.add(map);
 				  }
	        			}
	        			
	        				}
	        		} catch (Exception e) {
	    				// As in refreshTask, errors are only logged, and whatever rows were built
	    				// are returned.
	    				Log.e("hhh", "error");
	    				Log.e("hhh", String.valueOf(e.getMessage()));
	    			} 
	        			return tempList; 

	        		}
	        		
	        	});
	    		mAbTask.execute(item);
	    	}

	    }
}
