/*
 * Shows a pull-to-refresh list of empty-car offers fetched from a server, lets the user open a
 * row's detail, delete a row by long press, and publish a new offer. Refresh and load-more each
 * run an AbTask: getList calls request or requestLoad, which fetch a page, fill each EmptyCar with
 * car and account data from two batch posts, and then build row maps, and update copies those maps
 * into the adapter's list. emptyCarList1 holds every fetched record in display order, and list
 * holds one map per row with that record under "car". Long presses go through myHandler: message 0
 * opens a confirm dialog and message 1 deletes the row.
 */
package com.example.busdock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.example.busdock.EmptyActivity;
import com.example.busdock.EmptyCarDetailActivity;
import com.example.busdock.EmptyListActivity;
import com.example.busdock.R;
import com.example.busdock.RealNameActivity;
import com.example.busdock.application.MyApplication;
import com.example.busdock.util.Log2;
import com.example.entity.Acntinfo;
import com.example.entity.Car;
import com.example.entity.EmptyCar;
import com.example.entity.carInfo;
import com.example.entity.emptyCarInfo;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Its header pull calls onHeaderRefresh and its footer pull calls onFooterLoad, both
	 * registered in onCreateView.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	/**
	 * Backing list of the SimpleAdapter, so refresh and load-more change it in place rather than
	 * reassigning it. Each map uses the adapter's from-keys plus "car", which no view shows and
	 * which holds the record itself.
	 */
	private List<Map<String, Object>> list = null;
	private List<Object> arrayList = new ArrayList<Object>();
	private SimpleAdapter myListViewAdapter;
	private List<emptyCarInfo> emptyCarList = new ArrayList<emptyCarInfo>();
	private List<carInfo> carList = new ArrayList<carInfo>();
	private int total = 20;
	/**
	 * Last page requested: request resets it to 1, and loadMoreTask increments it before fetching,
	 * so the first load-more asks for page 2.
	 */
	private int currentPage = 1;
	private AbLoadDialogFragment mDialogFragment = null;
	private View view;
	private JSONObject json;
	private AbActivity mActivity;
	/**
	 * Set in request from the server's "cnt" as cnt / 10 + 1 with integer division, e.g. cnt 25
	 * gives 3.
	 */
	private int pageCount;
	/**
	 * All records shown, null until the first request gets a reply; refresh replaces it and
	 * load-more appends to it.
	 */
	private List<EmptyCar> emptyCarList1;
	/**
	 * Only the page fetched by the latest requestLoad, before it is appended to emptyCarList1.
	 */
	private List<EmptyCar> emptyCarList2;
	/**
	 * Car batch data used by both request and requestLoad to fill carnumber and seating.
	 */
	private List<Car> emptyCarList3;
	private List<Acntinfo> emptyCarList4;
	private List<Acntinfo> emptyCarList5;
	private View fabu_layout;
	private MyApplication mApplication;
	private String mobile;
	private LayoutInflater mInflater;
	/**
	 * Base for every request path below; set in onCreateView, so no request may run before it.
	 */
	public String URL = null;
	String tag = "EmptyFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		new HttpUtil();
		URL = "http://www.server.example";
		// setListView runs at the end of this method, so the adapter exists before onResume's
		// refreshTask fills it.
		view = inflater.inflate(R.layout.emptyfragment_layout, container, false);
		fabu_layout = view.findViewById(R.id.fabu_layout);
		mApplication = (MyApplication) getActivity().getApplication();
		fabu_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any check state other than 3 routes the user through the real-name dialog
				// instead of the publish screen.
				if (mApplication.getLicenceCheckState() != 3) {
					mInflater = LayoutInflater.from(getActivity());
					View mView = mInflater.inflate(R.layout.realnamedialog,
							null);
					mView = mInflater.inflate(R.layout.realnamedialog, null);

					// Either dialog button closes the dialog again through removeDialog.
					AbDialogUtil.showDialog(mView);
					Button btn_yes = (Button) mView.findViewById(R.id.btn_yes);
					Button btn_no = (Button) mView.findViewById(R.id.btn_no);
					btn_yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									RealNameActivity.class);
							// Both branches set flag 1 before starting the next activity.
							mApplication.setFlag(1);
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
					Intent intent = new Intent(getActivity(),
							EmptyActivity.class);
					mApplication.setFlag(1);
					getActivity().startActivity(intent);
				}
			}
		});

		// The host must be an AbActivity, because loadDiolog inflates its dialog with that
		// activity's mInflater.
		mActivity = (AbActivity) getActivity();
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		mListView = (ListView) view.findViewById(R.id.mListView);

		// listview的item点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						EmptyCarDetailActivity.class);

				// Each row carries its own record under "car", so the row shown opens even while
				// a task is changing emptyCarList1.
				EmptyCar carorder = (EmptyCar) list.get(position).get("car");
				// 利用Bundle传输数据
				Bundle bundle = new Bundle();
				// The record travels to the detail screen serialized under "carorder".
				bundle.putSerializable("carorder", carorder);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		setListView();

		return view;
	}

	/**
	 * Creates a fresh list and adapter. Keys and view ids pair by position, e.g. "tv_from" fills
	 * empty_from, and "car" has no view.
	 */
	public void setListView() {
		list = new ArrayList<Map<String, Object>>();
		myListViewAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.emptylist_item, new String[] { "tv_numOfBus", "tv_from", "tv_to",
						"dateOfStart", "dateOfend", "tv_countOfSeat", "phone" }, new int[] {
						R.id.empty_acntname, R.id.empty_from, R.id.empty_to,
						R.id.empty_dateOfStart, R.id.empty_dateOfend,
						R.id.empty_seatnum, R.id.empty_phone });

		// 长按监听
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// 长按获得item的positon
			@Override
			public boolean onItemLongClick(AdapterView<?> list, View view,
					int position, long id) {
				final int mposition = position;

				// The long press only posts message 0; myHandler then opens the dialog.
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putInt("position", mposition);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				return true;
			}
		});

		mListView.setAdapter(myListViewAdapter);
	}

	/**
	 * 长按弹出对话框
	 * 
	 * @param position
	 */
	public void loadDiolog(int position) {
		// The position is captured so the right button can pass it on. The left button only closes
		// the dialog.
		final int mposition = position;
		View mView = mActivity.mInflater.inflate(
				R.layout.emptylistactivity_text_button, null);
		AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
				R.animator.fragment_top_exit,
				R.animator.fragment_pop_top_enter,
				R.animator.fragment_pop_top_exit);

		Button leftBtn1 = (Button) mView.findViewById(R.id.left_btn);
		Button rightBtn1 = (Button) mView.findViewById(R.id.right_btn);
		leftBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(getActivity());
			}
		});

		rightBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before message 1 is posted, and message 1 runs the delete.
				AbDialogUtil.removeDialog(mActivity);
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("position", mposition);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * Created with no looper argument, this Handler uses the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 长按删除item的Handler
			case 0:
				final int mposition = msg.getData().getInt("position");
				loadDiolog(mposition);
				break;
			case 1:
				final int position = msg.getData().getInt("position");
				// With no connectivity, no request is sent and the row stays.
				if (HttpGetDataUtil.isConnectivity(getActivity())) {
					// The long-pressed row carries its own record under "car".
					EmptyCar car = (EmptyCar) list.get(position).get("car");
					// deleteRequest performs its HTTP post inside handleMessage, so the handler's
					// thread waits for the reply.
					int status = deleteRequest(car.getEmptycarinfoid());
					// Any other status, including -1 from a failed reply, leaves both the row and
					// the record in place.
					if (status == 0) {
						// The adapter row and its record are removed together.
						list.remove(position);
						emptyCarList1.remove(car);
						myListViewAdapter.notifyDataSetChanged();
					}
				} else {
					AbToastUtil.showToast(getActivity(), "无网络连接");
				}
				break;

			}
		}
	};

	/**
	 * Looks the pull view up in the host activity's layout rather than this fragment's view, then
	 * repeats the listener and drawable setup done in onCreateView.
	 */
	public void loadPullToRefreshView() {
		mAbPullToRefreshView = (AbPullToRefreshView) getActivity()
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView = (AbPullToRefreshView) getActivity()
				.findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// On the first pull before any reply, emptyCarList1 is still null, so the null check is
		// needed before clearing it.
		if (emptyCarList1 != null) {
			emptyCarList1.clear();
		}
		refreshTask();

	}

	/**
	 * 刷新任务
	 */
	public void refreshTask() {

		// getList fetches only when connected, then maps whatever emptyCarList1 holds. If it is
		// still null, size() throws, the catch empties the result, and update shows no rows.
		AbLogUtil.prepareLog(EmptyListActivity.class);
		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public List<?> getList() {
				List<Map<String, Object>> newList = null;
				try {
					newList = new ArrayList<Map<String, Object>>();
					if (HttpGetDataUtil.isConnectivity(getActivity())) {
						request();
					}

					for (int i = 0; i < emptyCarList1.size(); i++) {

						Map<String, Object> map = new HashMap<String, Object>();

						map.put("tv_numOfBus", emptyCarList1.get(i)
								.getCarnumber());
						map.put("tv_from", emptyCarList1.get(i).getPosstart());
						map.put("tv_to", emptyCarList1.get(i).getPosdest());

						// Timestamps are read as epoch milliseconds and shown to the hour with
						// dots as date separators.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy.MM.dd HH");
						Date dt = new Date(emptyCarList1.get(i).getTimestart());

						String mDate = sdf.format(dt);
						map.put("dateOfStart", mDate);

						SimpleDateFormat sdf1 = new SimpleDateFormat(
								"yyyy.MM.dd HH");
						Date dt1 = new Date(emptyCarList1.get(i).getTimeend());

						String mDate1 = sdf.format(dt1);
						map.put("dateOfend", mDate1);
						// The seat count is stored as text with a suffix, unlike the load-more
						// rows, which store the raw value.
						map.put("tv_countOfSeat", emptyCarList1.get(i)
								.getSeating()+"人");
						map.put("phone", emptyCarList1.get(i).getMobile());
						map.put("car", emptyCarList1.get(i));
						newList.add(map);
					}
				} catch (Exception e) {
					// Any exception drops the rows built so far, so update never receives part of
					// a page.
					newList.clear();
				}
				return newList;
			}

			@Override
			public void update(List<?> paramList) {
				AbLogUtil.d(EmptyListActivity.class, "返回", true);
				List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
				// The displayed list is cleared even when the new result is empty, so a failed
				// refresh shows no rows; the adapter is told either way.
				list.clear();
				if (newList != null && newList.size() > 0) {
					list.addAll(newList);
					newList.clear();
				}
				myListViewAdapter.notifyDataSetChanged();

				// Ends the header spinner only after the adapter has been told about the change.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		});
		mAbTask.execute(item);

	}

	/**
	 * 向服务器请求数据--刷新
	 */
	public void request() {

		// Always the first page of 10, and currentPage goes back to 1 so later footer loads
		// continue from page 2.
		String url = URL + "/car/emptycarlist?type=2&seating=0&currentpage="
				+ 1 + "&pagesize=" + 10;
		currentPage = 1;
		String url1 = URL + "/car/info/batch";
		String url2 = URL + "/account/info/batch";
		json = HttpClientUtil.get(url);
		try {

			// A null reply changes nothing, so emptyCarList1 keeps whatever it held.
			if (json != null) {
				pageCount = json.getInt("cnt") / 10 + 1;
				
				Log2.e(getClass(), "json=" + json.toString());
				Log2.e(getClass(), "json.length=" + json.getJSONArray("lst").length());
				emptyCarList1 = JSON.parseArray(json.getJSONArray("lst")
						.toString(), EmptyCar.class);
				
				// Builds one id per record in list order, duplicates kept, and posts each set as
				// {"ids": [...]}.
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				JSONArray jsonList1 = new JSONArray();
				JSONObject json4 = new JSONObject();
				
				for (int i = 0; i < emptyCarList1.size(); i++) {
					jsonList.put(emptyCarList1.get(i).getCarid());
					jsonList1.put(emptyCarList1.get(i).getAcntid());
				}
				json3.put("ids", jsonList);
				json4.put("ids", jsonList1);
				JSONObject json1 = HttpClientUtil.post(url1, json3, getActivity());
				JSONObject json2 = HttpClientUtil.post(url2, json4, getActivity());
				Log2.e(getClass(), "json1="+json1.toString());
				Log2.e(getClass(), "json2="+json2.toString());
				
				// Each batch reply carries its objects under "extraobj". A reply of null throws
				// here, and the caller's catch in getList handles it.
				emptyCarList3 = JSON.parseArray(json1.getJSONArray("extraobj")
						.toString(), Car.class);
				emptyCarList4 = JSON.parseArray(json2.getJSONArray("extraobj")
						.toString(), Acntinfo.class);
				Log2.e(getClass(), "json.length=" + json.getJSONArray("lst").length());
				Log2.e(getClass(), "emptyCarList4.size=" + emptyCarList4.size());
			
				// Each record is matched against every Car by carid, so a later match overwrites
				// an earlier one. Records with no match keep the values parsed from "lst".
				for (int i = 0; i < emptyCarList1.size(); i++) {
					for (int j = 0; j < emptyCarList3.size(); j++) {
						if (emptyCarList1.get(i).getCarid() == emptyCarList3
								.get(j).getCarid()){
							emptyCarList1.get(i).setCarnumber(emptyCarList3.get(j).getCarnumber()); 
							emptyCarList1.get(i).setSeating(emptyCarList3.get(j).getSeating());
						}
						
					}
				}

				// Same matching by acntid, which fills mobile and account name.
				for (int i = 0; i < emptyCarList1.size(); i++) {
					for (int j = 0; j < emptyCarList4.size(); j++) {
						if (emptyCarList1.get(i).getAcntid() == emptyCarList4
								.get(j).getAcntid()){
							emptyCarList1.get(i).setMobile(emptyCarList4.get(j).getMobile());
							emptyCarList1.get(i).setAcntname(emptyCarList4.get(j).getAcntname());
						}
					}
				}
				// Reversed, so the last entry of the page is shown first.
				Collections.reverse(emptyCarList1);
			}
		} catch (JSONException e) {
			Log2.e(getClass(), "e=" + e.getMessage());
			e.printStackTrace();
		}

	}

	public int deleteRequest(int emptycarinfoid) {
		String url = URL + "/car/delemptycarinfo";
		JSONObject temp = new JSONObject();
		// -1 is the result whenever the post fails or its status can't be read.
		int status = -1;
		try {
			// The body is {"emptycarinfoid": id}, and the server's "status" field is returned
			// unchanged.
			temp.put("emptycarinfoid", emptycarinfoid);
			JSONObject json1 = HttpClientUtil
					.post(url, temp, getActivity());
			if (json1 != null) {
				status = json1.getInt("status");
			} else {
				AbToastUtil.showToast(getActivity(), "服务器出错");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Status stays -1 when the server reply is null or has no readable status.
		return status;
	}

	/**
	 * 向服务器请求数据--加载
	 */
	public void requestLoad() {
		// Uses currentPage as already incremented by loadMoreTask.
		String url = URL + "/car/emptycarlist?type=2&seating=0&currentpage="
				+ currentPage + "&pagesize=" + 10;
		String url1 = URL + "/car/info/batch";
		String url2 = URL + "/account/info/batch";
		// The merging steps below match request, but they write into emptyCarList2 and
		// emptyCarList5 so the refresh results are left alone.
		json = HttpClientUtil.get(url);
		if (json != null) {
			try {
				Log2.e(getClass(), "json != null");
				emptyCarList2 = JSON.parseArray(json.getJSONArray("lst")
						.toString(), EmptyCar.class);
				JSONArray jsonList = new JSONArray();
				JSONObject json3 = new JSONObject();
				JSONArray jsonList1 = new JSONArray();
				JSONObject json4 = new JSONObject();
				
				for (int i = 0; i < emptyCarList2.size(); i++) {
					jsonList.put(emptyCarList2.get(i).getCarid());
					jsonList1.put(emptyCarList2.get(i).getAcntid());
				}
				json3.put("ids", jsonList);
				json4.put("ids", jsonList1);
				JSONObject json1 = HttpClientUtil.post(url1, json3, getActivity());
				JSONObject json2 = HttpClientUtil.post(url2, json4, getActivity());
				
				emptyCarList3 = JSON.parseArray(json1.getJSONArray("extraobj")
						.toString(), Car.class);
				emptyCarList5 = JSON.parseArray(json2.getJSONArray("extraobj")
						.toString(), Acntinfo.class);
				for (int i = 0; i < emptyCarList2.size(); i++) {
					for (int j = 0; j < emptyCarList3.size(); j++) {
						if (emptyCarList2.get(i).getCarid() == emptyCarList3
								.get(j).getCarid()){
							emptyCarList2.get(i).setCarnumber(emptyCarList3.get(j).getCarnumber());
							emptyCarList2.get(i).setSeating(emptyCarList3.get(j).getSeating());
						}
					}
				}

				for (int i = 0; i < emptyCarList2.size(); i++) {
					for (int j = 0; j < emptyCarList5.size(); j++) {
						if (emptyCarList2.get(i).getAcntid() == emptyCarList5
								.get(j).getAcntid()){
							emptyCarList2.get(i).setMobile(emptyCarList5.get(j).getMobile());
							emptyCarList2.get(i).setAcntname(emptyCarList5.get(j).getAcntname());
						}
							
					}
				}
				// 新的一页倒序后接在已有的行之后
				Collections.reverse(emptyCarList2);
				// The appended page follows the existing rows, which is what lets loadMoreTask
				// start its loop at the old size.
				emptyCarList1.addAll(emptyCarList2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// On a null reply nothing is appended, so loadMoreTask's loop adds no rows.
			AbToastUtil.showToast(getActivity(), "服务器出错");
		}
	}

	/**
	 * 加载任务
	 */
	public void loadMoreTask() {

		AbTask mAbTask = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		// The increment happens before the check, e.g. with pageCount 3 and currentPage 3 it
		// becomes 4, so no task runs and the footer is closed.
		currentPage++;
		if (currentPage > pageCount) {
			AbToastUtil.showToast(getActivity(), "没有数据了");
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			item.setListener(new AbTaskListListener() {

				@Override
				public List<?> getList() {
					List<Map<String, Object>> newList = null;
					try {
						// Waits one second before fetching.
						Thread.sleep(1000);
						// The size before the append, e.g. 10 rows, 10 more fetched, the loop
						// covers indices 10 to 19.
						int first = emptyCarList1.size();
						requestLoad();
						newList = new ArrayList<Map<String, Object>>();
						if (currentPage <= pageCount) {
							// Only the entries of the page just added are turned into maps.
							for (int i = first; i < emptyCarList1
									.size(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								Log2.e(getClass(), "carList.size()"+carList.size());

								map.put("tv_numOfBus", emptyCarList1.get(i)
										.getCarnumber());
								map.put("tv_from", emptyCarList1.get(i).getPosstart());
								map.put("tv_to", emptyCarList1.get(i).getPosdest());
								// Load-more rows use dashes as date separators, while refresh rows
								// use dots.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH");
								Date dt = new Date(emptyCarList1.get(i)
										.getTimestart());

								String mDate = sdf.format(dt);
								map.put("dateOfStart", mDate);

								SimpleDateFormat sdf1 = new SimpleDateFormat(
										"yyyy-MM-dd HH");
								Date dt1 = new Date(emptyCarList1.get(i)
										.getTimeend());

								String mDate1 = sdf.format(dt1);
								map.put("dateOfend", mDate1);
								map.put("tv_countOfSeat", emptyCarList1.get(i)
										.getSeating());
								map.put("phone", emptyCarList1.get(i)
										.getMobile());
								map.put("car", emptyCarList1.get(i));
								newList.add(map);
							}
						} else {
							AbToastUtil.showToast(getActivity(), "没有数据了");
							mAbPullToRefreshView.onFooterLoadFinish();
							newList.clear();
						}
					} catch (Exception e) {
						// After an exception the result is empty, so update adds nothing but still
						// closes the footer.
						newList = new ArrayList<Map<String, Object>>();
					}
					return newList;
				}

				@Override
				public void update(List<?> paramList) {
					// Appends to the shown rows without clearing them, unlike refreshTask's
					// update.
					List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
					if (newList != null && newList.size() > 0) {
						list.addAll(newList);
						myListViewAdapter.notifyDataSetChanged();
						newList.clear();
					}
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			});
			mAbTask.execute(item);
		}

	}

	@Override
	public void onResume() {
		// Each resume, including the first after onCreateView, runs a full refresh. request
		// replaces emptyCarList1 only when the server replies.
		super.onResume();
		refreshTask();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Each footer pull becomes one loadMoreTask, which checks pageCount first.
		loadMoreTask();
	}

}
