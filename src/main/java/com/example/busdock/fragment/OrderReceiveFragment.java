/*
 * Shows a paged list of vehicle-need orders in a pull-to-refresh ListView, lets the user filter
 * the loaded rows by seat bracket from a title-bar popup, and opens a detail screen for a tapped
 * order. onCreateView builds the title bar, the adapter and the listeners, then calls refreshTask.
 * refreshTask runs a background AbTask that fetches page 1, asks a batch account endpoint for
 * details of each order's acntid, merges them into the orders and turns the orders into row maps
 * that are appended to list on the UI thread. loadMoreTask does the same for the next page and
 * appends to both orderList and list, which stay aligned by index. seatFlag tells the row click
 * whether the shown rows come from list/orderList or from the filtered newList/orderList4.
 */
package com.example.busdock.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.alibaba.fastjson.JSON;
import com.example.busdock.MyCarActivity;
import com.example.busdock.OrderConfirmListActivity;
import com.example.busdock.OrderReceiveActivity;
import com.example.busdock.OrderReceiveListActivity;
import com.example.busdock.OrderWaitListActivity;
import com.example.busdock.R;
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
 * The fragment is its own header and footer listener for the pull-to-refresh view, so a pull down
 * restarts paging at page 1 and a pull up fetches the following page.
 */
public class OrderReceiveFragment extends Fragment implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {

    @AbIocView(id = R.id.tv_destination)
    private TextView destination;
    @AbIocView(id = R.id.tv_peopleNum)
    private TextView peopleNum;
    @AbIocView(id = R.id.tv_startTime)
    private TextView startTime;

    private ListView listView;
    /**
     * orderList holds the parsed orders in the same order as the row maps in list, so index i of
     * one matches index i of the other; the row click and the seat filter both look orders up by
     * that shared position.
     */
    private List<ReceiveOrder> orderList = null;
    /**
     * orderList2 receives the account records returned by the batch account query; their comname,
     * mobile and acntname are copied onto orders with an equal acntid.
     */
    private List<ReceiveOrder> orderList2 = null;
    /**
     * orderList3 holds only the orders of the page just fetched by loadMoreTask, before they are
     * merged with account data and appended to orderList.
     */
    private List<ReceiveOrder> orderList3 = null;
    /**
     * orderList4 holds the orders kept by the seat filter, index-aligned with newList, and is the
     * source for row clicks while seatFlag is false.
     */
    private List<ReceiveOrder> orderList4 = null;
    private AbPullToRefreshView mAbPullToRefreshView1;
    /**
     * list backs simpleAdapter; the update callbacks on the UI thread add rows to it, and
     * refreshTask clears it before loading a new first page.
     */
    private List<Map<String, Object>> list = null;
    /**
     * This newList is the filtered row list shown after a seat bracket is picked; it is separate
     * from the local newList variables declared inside the refresh task callbacks.
     */
    private List<Map<String, Object>> newList = null;
    private SimpleAdapter simpleAdapter = null;
    // 每行的数据与显示它的控件
    private static final String[] FROM = {"startPlace", "destination", "peopleNum", "startTime", "hotelName"};
    /**
     * TO pairs position by position with FROM, so hotelName is shown in tv_travelAgency and
     * peopleNum in tv_peopleNum.
     */
    private static final int[] TO = {R.id.tv_startPlace, R.id.tv_destination, R.id.tv_peopleNum, R.id.tv_startTime, R.id.tv_travelAgency};
    private AbLoadDialogFragment mDialogFragment = null;
    private View view;
    private AbActivity mActivity;
    private Button btn_all, btn_wait, btn_sure;
    /**
     * objAll holds the last first-page response and objAll2 the last load-more response; the
     * length of their lst arrays sets how many rows are built.
     */
    private JSONObject objAll, objAll2;
    private PopupWindow popup;
    /**
     * The popup lists these five brackets in order; position p selects the bracket with upper
     * bound (p + 2) * 10, so the 20座 entry at position 0 maps to 20.
     */
    private String[] arr = {"20座", "30座", "40座", "50座", "60座"};
    private View popView;
    /**
     * pageSize and currentPage go straight into the query string; currentPage is 1-based and is
     * reset to 1 by refreshTask.
     */
    private int pageSize = 10;
    private int currentPage = 1;
    public String URL = null;
    /**
     * seatFlag is true while the full list is shown and false after a seat filter is applied;
     * refreshTask and loadMoreTask set it back to true.
     */
    private boolean seatFlag = true;
    /**
     * cnt is the total order count read from the first-page response; loadMoreTask compares it
     * with currentPage * pageSize to decide when no page is left.
     */
    private int cnt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, wires the title bar, seat popup, navigation buttons and list
        // listeners, and starts the first load before returning the view.
        view = inflater.inflate(R.layout.activity_orderreceivelist, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        mAbPullToRefreshView1 = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView1);
        btn_all = (Button) view.findViewById(R.id.btn_all);
        btn_wait = (Button) view.findViewById(R.id.btn_wait);
        btn_sure = (Button) view.findViewById(R.id.btn_suree);
        Log.e("devuser", listView.toString());
        // The cast requires the host activity to be an AbActivity, since its title bar and
        // inflater are used below.
        mActivity = (AbActivity) getActivity();
        Log.e("devuser", "mactivity+order" + mActivity.getTaskId());
        // The popup content is inflated once here and reused by each PopupWindow that
        // initPopupWindow creates.
        popView = mActivity.getLayoutInflater().inflate(R.layout.seatnumlist, null, false);
        Log.e("devuser", popView.toString());

        new HttpUtil();
        URL = "http://www.orders.example";

        orderList = new ArrayList<ReceiveOrder>();
        orderList2 = new ArrayList<ReceiveOrder>();
        orderList3 = new ArrayList<ReceiveOrder>();
        orderList4 = new ArrayList<ReceiveOrder>();

        list = new ArrayList<Map<String, Object>>();
        newList = new ArrayList<Map<String, Object>>();
        // The adapter keeps a reference to list, so later changes to list only appear after
        // notifyDataSetChanged.
        simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.orderreceivelist_item, FROM, TO);
        listView.setAdapter(simpleAdapter);
        new HttpUtil();
        URL = "http://www.orders.example";
        objAll = new JSONObject();
        objAll2 = new JSONObject();
        AbTitleBar mAbTitleBar = mActivity.getTitleBar();
        Log.e("devuser", "order");

        mAbTitleBar.setTitleText("接单列表");
        mAbTitleBar.setTitleBarBackgroundColor(Color.rgb(255, 142, 9));
        mAbTitleBar.setTitleBarHeight(100);
        // Views already on the right of the activity's title bar are removed so that only the seat
        // button added next sits there.
        mAbTitleBar.clearRightView();
        View rightViewApp = mActivity.mInflater.inflate(R.layout.bt_seatnum, null);
        mAbTitleBar.addRightView(rightViewApp);
        mAbTitleBar.setTitleTextMargin(20, 0, 0, 0);
        final ImageView iv_seatNum = (ImageView) rightViewApp.findViewById(R.id.iv_seatNum);
        Button btn = mAbTitleBar.getTitleTextButton();
        btn.setTextColor(Color.BLACK);
        btn.setTextSize(20);
        btn.getPaint().setFakeBoldText(true);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
        iv_seatNum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Tapping the seat icon toggles the popup: a visible popup is dismissed, otherwise
                // a new one is built and anchored below the icon.
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    initPopupWindow();
                    popup.showAsDropDown(iv_seatNum);
                }
            }
        });


        // Page 1 starts loading here; the button, pull and row listeners below are attached while
        // the task runs.
        refreshTask();
        // The three buttons only open other list activities; they do not change this fragment's
        // data.
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderReceiveListActivity.class);
                startActivity(intent);

            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderConfirmListActivity.class);
                startActivity(intent);

            }
        });
        btn_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrderWaitListActivity.class);
                startActivity(intent);
            }
        });


        //设置下拉刷新和上拉加载更多的监听
        mAbPullToRefreshView1.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView1.setOnFooterLoadListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter currently on listView, so the order comes from
                // orderList for the full list or from orderList4 for the filtered one, each kept
                // in the same order as its row list.
                if(seatFlag){
                    Intent intent = new Intent(getActivity(), OrderReceiveActivity.class);
                    ReceiveOrder order = orderList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("receiveorder", order);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), OrderReceiveActivity.class);
                    ReceiveOrder order = orderList4.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("receiveorder", order);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        //设置进度条的样式
        mAbPullToRefreshView1.getHeaderView().setHeaderProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView1.getFooterView().setFooterProgressBarDrawable(
                this.getResources().getDrawable(R.drawable.progress_circular));
        return view;
    }

    /**
     * Builds a fresh 200 by 400 popup over popView each time it opens and fills its list with the
     * seat brackets from arr.
     */
    public void initPopupWindow() {
        popup = new PopupWindow(popView, 200, 400);
        popup.setFocusable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ListView seatNumList = (ListView) popView.findViewById(R.id.seatNumList);
        Log.e("devuser", seatNumList.toString());
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < arr.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("seatNum", arr[i]);
            listItems.add(map);
        }
        SimpleAdapter adp = new SimpleAdapter(getActivity(), listItems, R.layout.seatnumlist_item, new String[]{"seatNum"},
                new int[]{R.id.tv_seatNum});
        seatNumList.setAdapter(adp);
        seatNumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Load-more stays off while the filtered rows are shown; onHeaderRefresh turns it
                // back on.
                mAbPullToRefreshView1.setLoadMoreEnable(false);
                seatFlag = false;
                // Earlier filter results are cleared so a new bracket replaces, and does not add
                // to, the previous one.
                if(newList != null){
                    newList.clear();
                }
                if(orderList4 != null){
                    orderList4.clear();
                }

                // Example: position 2 (40座) gives seatNum 40, so rows with 31 to 40 people are
                // kept; each bracket excludes its lower bound and includes its upper bound.
                int seatNum = (position + 2) * 10;
                for(int i = 0 ; i<list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    ReceiveOrder ro = orderList.get(i);
                    // peopleNum holds the order's seating value, cast to String and parsed as an
                    // int here.
                    String str = (String) map.get("peopleNum");
                    int m = Integer.parseInt(str);
                    if (m <= seatNum && m > seatNum - 10) {
                        newList.add(map);
                        orderList4.add(ro);
                    }
                }
                // 显示筛选出的行，下拉刷新时换回全部
                listView.setAdapter(new SimpleAdapter(getActivity(), newList, R.layout.orderreceivelist_item, FROM, TO));
                popup.dismiss();
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Re-enables load-more, which the seat filter or the end-of-data check may have turned
        // off, before reloading page 1.
        mAbPullToRefreshView1.setLoadMoreEnable(true);
        refreshTask();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        loadMoreTask();
    }

    // 刷新接单信息任务
    public void refreshTask() {
        // Offline, the header spinner is stopped right away and the rows already shown are kept.
        boolean isConnection = HttpGetDataUtil.isConnectivity(getActivity());
        if (!isConnection) {
            AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
            mAbPullToRefreshView1.onHeaderRefreshFinish();
        } else {
            // orderList and list are cleared and the page reset before the task starts, so the
            // first page replaces the earlier rows instead of extending them.
            orderList.clear();
            list.clear();
            currentPage = 1;
            AbLogUtil.prepareLog(MyCarActivity.class);
            AbTask mAbTask = AbTask.newInstance();
            AbTaskItem item = new AbTaskItem();
            item.setListener(new AbTaskListListener() {
                @Override
                // 获取要显示的列表，非UI线程里执行
                public List<?> getList() {
                    // getList runs off the UI thread and builds row maps in a local list; only
                    // update, on the UI thread, adds them to list.
                    List<Map<String, Object>> newList = null;
                    try {
                        newList = new ArrayList<Map<String, Object>>();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        // The query asks for type 1 orders at currentPage, which refreshTask has
                        // just set to 1.
                        objAll = HttpClientUtil.get(URL + "/order/carneed/query?type=1&currentpage=" + currentPage + "&pagesize=" + pageSize);
                        Log.e("s", objAll.toString());
                        if (objAll != null) {
                            try {
                                // cnt arrives as a string and is parsed to int; loadMoreTask
                                // relies on it to stop paging.
                                cnt = Integer.parseInt(objAll.getString("cnt"));
                                Log.e("cnt", cnt + "");
                                // This assignment replaces the list object cleared before the task
                                // started with the page's parsed orders.
                                orderList = JSON.parseArray(objAll.getJSONArray("lst").toString(), ReceiveOrder.class);
                                // Collects each order's acntid, in order, into an ids array, so
                                // one batch request fetches the account details for the whole
                                // page.
                                JSONArray jsonList = new JSONArray();
                                JSONObject newObj = new JSONObject();
                                for (int j = 0; j < orderList.size(); j++) {
                                    jsonList.put(orderList.get(j).getAcntid());
                                }
                                newObj.put("ids", jsonList);
                                JSONObject obj2 = HttpClientUtil.post(URL + "/account/info/batch", newObj, getActivity());
                                if (obj2 != null) {
                                    // A status of 0 means the batch call succeeded; any other
                                    // status shows the server's info text as a toast, and the
                                    // orders keep no company, mobile or account name.
                                    if (obj2.getInt("status") == 0) {
                                        orderList2 = JSON.parseArray(obj2.getJSONArray("extraobj").toString(), ReceiveOrder.class);
                                        // The nested loop compares each order with every account
                                        // record; with n orders and m records it makes n*m
                                        // comparisons, and if an acntid repeats among the records
                                        // the last match wins.
                                        for (int i = 0; i < orderList.size(); i++) {
                                            for (int j = 0; j < orderList2.size(); j++) {
                                                if (orderList.get(i).getAcntid().equals(orderList2.get(j).getAcntid())) {
                                                    orderList.get(i).setComname(orderList2.get(j).getComname());
                                                    orderList.get(i).setMobile(orderList2.get(j).getMobile());
                                                    orderList.get(i).setAcntname(orderList2.get(j).getAcntname());
                                                }
                                            }
                                        }
                                    } else {
                                        AbToastUtil.showToast(getActivity(), obj2.getString("info"));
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

                        // One row map is built per element of lst, in order, so row i describes
                        // orderList.get(i); the keys match FROM.
                        for (int i = 0; i < objAll.getJSONArray("lst").length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("hotelName", orderList.get(i).getComname());
                            map.put("startPlace", orderList.get(i).getPosstart());
                            map.put("destination", orderList.get(i).getPosdest());
                            // timestart is read as epoch milliseconds and shown as a yyyy-MM-dd
                            // date in the device's default time zone.
                            map.put("startTime", formatter.format(new Date(orderList.get(i).getTimestart())));
                            map.put("peopleNum", orderList.get(i).getSeating());
                            newList.add(map);
                        }

                        return newList;
                    } catch (Exception e) {
                        // Any exception empties the returned rows, so update adds nothing and only
                        // stops the spinner.
                        newList.clear();
                    }
                    return newList;
                }

                @Override
                // 更新列表数据，在UI线程里执行
                public void update(List<?> paramList) {
                    AbLogUtil.d(getActivity(), "返回", true);
                    List<Map<String, Object>> newList = (List<Map<String, Object>>) paramList;
                    // Rows are appended to list only when the page returned some; the adapter is
                    // notified and the spinner stopped either way.
                    if (newList != null && newList.size() > 0) {
                        list.addAll(newList);
                        newList.clear();
                    }
                    simpleAdapter.notifyDataSetChanged();
                    mAbPullToRefreshView1.onHeaderRefreshFinish();
                }
            });

            // Right after the task starts, the full-list adapter is put back and seatFlag reset,
            // so clicks index orderList even before new data arrives.
            mAbTask.execute(item);
            seatFlag = true;
            listView.setAdapter(simpleAdapter);
        }

    }

    public void loadMoreTask() {
        // Account records from the previous fetch are cleared before the next page is requested.
        orderList2.clear();
        // currentPage is advanced first and stepped back if there is no connection, so the same
        // page is asked for again on the next pull.
        currentPage++;
        boolean isConnection = HttpGetDataUtil.isConnectivity(getActivity());
        if (!isConnection) {
            AbToastUtil.showToast(getActivity(), "网络未连接无法查询接单信息");
            currentPage--;
            mAbPullToRefreshView1.onFooterLoadFinish();
        } else {
            // With cnt 25 and pageSize 10, page 3 gives 30 - 25 = 5, under 10, so it loads; page 4
            // gives 40 - 25 = 15, so the no-more toast shows and load-more is turned off, and
            // currentPage is not stepped back in this branch.
            if (currentPage * pageSize - cnt >= pageSize) {
                AbToastUtil.showToast(getActivity(), "没有更多数据了");
                mAbPullToRefreshView1.onFooterLoadFinish();
                mAbPullToRefreshView1.setLoadMoreEnable(false);
            } else {
                AbTask mAbTask = AbTask.newInstance();
                AbTaskItem item = new AbTaskItem();
                item.setListener(new AbTaskListListener() {
                    @Override
                    // 获取要显示的列表，非UI线程里执行
                    public List<?> getList() {
                        List<Map<String, Object>> newList2 = null;
                        try {
                            newList2 = new ArrayList<Map<String, Object>>();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                            // Same query as refreshTask but for the advanced currentPage, with the
                            // response kept in objAll2.
                            objAll2 = HttpClientUtil.get(URL + "/order/carneed/query?type=1&currentpage=" + currentPage + "&pagesize=" + pageSize);
                            Log.e("hhh", objAll2.toString());
                            if (objAll2 != null) {
                                try {
                                    // orderList3 holds just this page; after account details are
                                    // merged it is appended to orderList behind the earlier pages.
                                    orderList3 = JSON.parseArray(objAll2.getJSONArray("lst").toString(),
                                            ReceiveOrder.class);
                                    JSONArray jsonList2 = new JSONArray();
                                    JSONObject newObj2 = new JSONObject();
                                    for (int j = 0; j < orderList3.size(); j++) {
                                        jsonList2.put(orderList3.get(j).getAcntid());
                                    }
                                    newObj2.put("ids", jsonList2);
                                    JSONObject obj3 = HttpClientUtil.post(URL + "/account/info/batch", newObj2, getActivity());
                                    if (obj3 != null) {
                                        if (obj3.getInt("status") == 0) {
                                            orderList2 = JSON.parseArray(obj3.getJSONArray("extraobj").toString(),
                                                    ReceiveOrder.class);
                                            for (int i = 0; i < orderList3.size(); i++) {
                                                for (int j = 0; j < orderList2.size(); j++) {
                                                    if (orderList3.get(i).getAcntid().equals(orderList2.get(j).getAcntid())) {
                                                        orderList3.get(i).setComname(orderList2.get(j).getComname());
                                                        orderList3.get(i).setMobile(orderList2.get(j).getMobile());
                                                        orderList3.get(i).setAcntname(orderList2.get(j).getAcntname());
                                                    }
                                                }
                                            }
                                            // Orders of this page join orderList only when the
                                            // batch account call returns status 0.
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

                            // Rows are read from orderList at offset (currentPage - 1) * pageSize,
                            // where this page starts when all earlier pages were full; for page 2
                            // with pageSize 10, row i reads orderList index 10 + i.
                            for (int i = 0; i < objAll2.getJSONArray("lst").length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("hotelName", orderList.get((currentPage - 1) * pageSize + i).getComname());
                                map.put("startPlace", orderList.get((currentPage - 1) * pageSize + i).getPosstart());
                                map.put("destination", orderList.get((currentPage - 1) * pageSize + i).getPosdest());
                                map.put("startTime", formatter.format(new Date(orderList.get((currentPage - 1) * pageSize + i)
                                        .getTimestart())));
                                map.put("peopleNum", orderList.get((currentPage - 1) * pageSize + i).getSeating());
                                newList2.add(map);
                            }
                            return newList2;
                        } catch (Exception e) {
                            // Any exception empties the returned rows, so update adds nothing and
                            // only stops the footer spinner.
                            newList2.clear();
                        }
                        return newList2;
                    }

                    @Override
                    // 更新列表数据，在UI线程里执行
                    public void update(List<?> paramList) {
                        List<Map<String, Object>> newList2 = (List<Map<String, Object>>) paramList;
                        // The adapter is notified only when rows were added, while the footer
                        // spinner is stopped in every case.
                        if (newList2 != null && newList2.size() > 0) {
                            list.addAll(newList2);
                            Log.e("listaaa", list.toString());
                            simpleAdapter.notifyDataSetChanged();
                            newList2.clear();
                        }
                        mAbPullToRefreshView1.onFooterLoadFinish();
                    }
                });

                mAbTask.execute(item);
                // seatFlag is set back to true so row clicks look orders up in orderList.
                seatFlag = true;
            }
        }

    }
}
