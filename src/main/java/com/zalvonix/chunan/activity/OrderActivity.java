/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded page by page from the server
 * and filtered by an order state picked in a drop-down popup. Every load goes through viewOrders,
 * which opens a loading dialog and posts the request on a worker thread. The reply comes back as a
 * VIEWORDERS message to the handler hd on the main thread, which appends rows to itemList (the
 * list the adapter displays) and advances pageCount. pageCount, orderState and itemList are shared
 * by the pull gestures, the filter popup, the reload link and onStart, and each of these resets
 * them before reloading. A long press on an order in state "3" opens a delete popup, and its
 * confirmation sends a delete request that is answered by a DELETE_ORDER message.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.OrderListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.popupwindow.DeleteProPopUpWindow;
import com.zalvonix.chunan.util.ListStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

    private TextView title;
    private ImageView back, select;
    private ListView categories;
    private PullToRefreshListView orderList;
    private PopupWindow popupwindow;
    private SimpleAdapter categoryAdapter;
    /**
     * Backing list owned by orderAdapter; every change to it is followed by notifyDataSetChanged
     * so the list view stays in step.
     */
    private ArrayList<HashMap<String, Object>> itemList;
    private String userID = "";
    private OrderListAdapter orderAdapter;
    /**
     * Number of the next page to request, starting at 1; the value 0 marks that the last page has
     * been reached and stops pull-up loads.
     */
    private int pageCount = 1;
    /**
     * Order state filter sent with every request; it starts at "0" and is replaced by the
     * orderStateID picked in the filter popup.
     */
    private String orderState = "0";
    private MyApplication myApp;
    /**
     * Loading dialog of the latest request; the refresh handlers read isShowing() on it to avoid
     * starting a second load while one is pending.
     */
    private Dialog dialog;
    private DeleteProPopUpWindow delPopUpwindow;
    private LinearLayout refresh_empty_orderList;
    private LinearLayout refresh_failed_orderList;
    private TextView txt_refresh_failed_orderList_reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ManageActivity.push(this);
        myApp = MyApplication.getInstance();
        // The user ID comes from the application's stored preferences and is sent with every order
        // request.
        userID = myApp.getPrePoint("userID");
        setContentView(R.layout.activity_orderlist_layout);
        // init must run here, before onStart, because onStart uses itemList and orderAdapter.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, for example on return from the detail screen, the
        // list is cleared and reloaded from page 1. This first viewOrders call also creates
        // dialog, which the refresh and reload handlers need to be non-null.
        itemList.clear();
        orderAdapter.notifyDataSetChanged();
        pageCount = 1;
        viewOrders(userID, pageCount, orderState);
    }

    /**
     * Created on the main thread, so handleMessage runs there; the worker threads only send
     * messages, and all view changes happen in this method.
     */
    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonStr = msg.getData().getString("jsonMsg");
            switch (msg.what) {
                // 订单列表查询结果
                case MsgWhat.VIEWORDERS:
                    try {
                        // The dialog is dismissed first so the isShowing() guards allow the next
                        // load.
                        if (dialog.isShowing()) dialog.dismiss();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // success is read as a string, so any value other than "true" (ignoring
                        // case) counts as failure and shows the failed panel.
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            JSONArray orders = jsonObject.getJSONArray("order");
                            for (int i = 0; i < orders.length(); i++) {
                                JSONObject order = orders.getJSONObject(i);
                                HashMap<String, Object> items = new HashMap<String, Object>();
                                items.put("orderName", order.get("proName").toString());
                                items.put("orderID", order.get("orderID").toString());
                                items.put("orderTime", order.get("orderTime").toString());
                                items.put("orderState", order.get("orderState").toString());
                                items.put("proPrice", order.get("price").toString());
                                items.put("proImage", order.get("proImage").toString());
                                itemList.add(items);
                            }
                            // Three outcomes: a page with rows shows the list and moves pageCount
                            // on (1 to 2); an empty page after earlier rows sets pageCount to the
                            // 0 sentinel and shows the last-page toast; no rows at all shows the
                            // empty panel.
                            if (itemList.size() > 0) {
                                if (orders.length() > 0) {
                                    orderList.setVisibility(View.VISIBLE);
                                    refresh_empty_orderList.setVisibility(View.GONE);
                                    refresh_failed_orderList.setVisibility(View.GONE);
                                    pageCount++;
                                    orderAdapter.notifyDataSetChanged();
                                } else {
                                    pageCount = 0;
                                    myApp.showShortToast("已经是最后一页了~");
                                }
                            } else {
                                orderList.setVisibility(View.GONE);
                                refresh_empty_orderList.setVisibility(View.VISIBLE);
                                refresh_failed_orderList.setVisibility(View.GONE);
                            }
                        } else {
                            refresh_empty_orderList.setVisibility(View.GONE);
                            orderList.setVisibility(View.GONE);
                            refresh_failed_orderList.setVisibility(View.VISIBLE);
                        }
                        // The pull indicator is ended on every path, including failure, by queuing
                        // onRefreshComplete on the list's message queue.
                        orderList.post(new Runnable() {

                            @Override
                            public void run() {
                                orderList.onRefreshComplete();
                            }
                        });
                    } catch (Exception e) {
                        // Any parse error, such as a missing key or an unparseable reply, is shown
                        // the same way as a success value other than "true".
                        refresh_empty_orderList.setVisibility(View.GONE);
                        orderList.setVisibility(View.GONE);
                        refresh_failed_orderList.setVisibility(View.VISIBLE);
                        orderList.post(new Runnable() {

                            @Override
                            public void run() {
                                orderList.onRefreshComplete();
                            }
                        });
                    }
                    break;
                // 删除订单结果
                case MsgWhat.DELETE_ORDER:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            myApp.showLongToast("删除成功");
                            // The row index is read back from the delete popup, which was built
                            // with position - 1 in onItemLongClick. The popup closes only on
                            // success; on failure it stays open.
                            itemList.remove(Integer.parseInt(delPopUpwindow.getParam(1).toString()));
                            orderAdapter.notifyDataSetChanged();
                            delPopUpwindow.dismiss();
                        } else {
                            myApp.showLongToast("错误");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        title = (TextView) findViewById(R.id.title);
        title.setText("我的订单");
        orderList = (PullToRefreshListView) findViewById(R.id.orderList);
        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        orderList.setMode(Mode.BOTH);
        back = (ImageView) findViewById(R.id.back);
        select = (ImageView) findViewById(R.id.select);
        refresh_empty_orderList = (LinearLayout) findViewById(R.id.refresh_empty_orderList);
        refresh_failed_orderList = (LinearLayout) findViewById(R.id.refresh_failed_orderList);
        txt_refresh_failed_orderList_reload = (TextView) findViewById(R.id.txt_refresh_failed_orderList_reload);
        itemList = new ArrayList<HashMap<String, Object>>();
        orderAdapter = new OrderListAdapter(OrderActivity.this, itemList);
        orderList.setAdapter(orderAdapter);
        back.setOnClickListener(this);
        select.setOnClickListener(this);
        orderList.setOnItemClickListener(this);
        txt_refresh_failed_orderList_reload.setOnClickListener(this);
        // The long-click listener is set on the inner ListView from getRefreshableView, so
        // onItemLongClick receives that list's positions.
        orderList.getRefreshableView().setOnItemLongClickListener(this);
        orderList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 with an empty list; the request is skipped while
                // the loading dialog is still showing.
                pageCount = 1;
                itemList.clear();
                orderAdapter.notifyDataSetChanged();
                orderList.requestLayout();
                if (!dialog.isShowing()) {
                    viewOrders(userID, pageCount, orderState);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pageCount of 0 means an earlier load found no more orders, so only the toast
                // is shown and the indicator is ended without a request.
                if (pageCount != 0) {
                    if (!dialog.isShowing()) {
                        viewOrders(userID, pageCount, orderState);
                    }
                } else {
                    myApp.showShortToast("已经是最后一页了~");
                    orderList.post(new Runnable() {

                        @Override
                        public void run() {
                            orderList.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a new filter popup each time it is opened from the select button; picking a state
     * reloads the list with that filter.
     */
    public void initmPopupWindowView() {
        // 获取自定义布局文件main_top_right_dialog.xml的视图
        View customView = getLayoutInflater().inflate(R.layout.main_top_right_dialog, null, false);
        // 创建PopupWindow实例,宽度和高度均为100
        popupwindow = new PopupWindow(customView, 100, 100);
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        // 设置动画效果
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere on the popup content dismisses it and clears the field, so the
                // next select click builds a fresh popup. Returning false lets the touch continue
                // to the state list.
                popupwindow.setFocusable(false);
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });
        categories = (ListView) customView.findViewById(R.id.catgoryList);
        categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap itemAtPosition = (HashMap) categories.getItemAtPosition(position);
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                // The picked entry's orderStateID becomes the filter, and the paging and rows are
                // reset before the load. This path does not check the loading dialog.
                orderState = itemAtPosition.get("orderStateID").toString();
                pageCount = 1;
                itemList.clear();
                orderAdapter.notifyDataSetChanged();
                viewOrders(userID, pageCount, orderState);
            }
        });
        // Each map from ListStringUtil.orderState() supplies its orderStateName value to the row's
        // text view.
        categoryAdapter = new SimpleAdapter(OrderActivity.this, ListStringUtil.orderState(), R.layout.order_state_list,
                new String[]{"orderStateName"}, new int[]{R.id.orderStateName});
        categories.setAdapter(categoryAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ManageActivity.pop(getClass());
                break;
            case R.id.select:
                // The select button toggles the popup: it closes an open popup and otherwise
                // builds and shows a new one just below the button.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    popupwindow.showAsDropDown(v, 0, 5);
                }
                break;
            case R.id.deletePro:
                // Sends the delete for the order ID held by the delete popup opened in
                // onItemLongClick.
                deleteOrder(String.valueOf(delPopUpwindow.getParam(0)));
                break;
            case R.id.txt_refresh_failed_orderList_reload:
                // The reload link restores the list view and hides both panels before loading page
                // 1 again.
                pageCount = 1;
                itemList.clear();
                orderAdapter.notifyDataSetChanged();
                orderList.requestLayout();
                orderList.setVisibility(View.VISIBLE);
                refresh_empty_orderList.setVisibility(View.GONE);
                refresh_failed_orderList.setVisibility(View.GONE);
                if (!dialog.isShowing()) {
                    viewOrders(userID, pageCount, orderState);
                }
                break;
        }
    }

    private void viewOrders(String userID, int pageNO, String orderState) {
        // Every call replaces dialog with a new loading dialog; the handler dismisses it when the
        // reply arrives.
        dialog = new SysMessage(OrderActivity.this).showLoading("正在查询,请稍后...");
        final JSONObject json = new JSONObject();
        try {
            json.put("userID", userID);
            json.put("serviceID", 1);
            json.put("pageNO", pageNO);
            json.put("orderState", orderState);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {

            @Override
            public void run() {
                // Blocking HTTP call on the worker thread; its result string is passed under
                // "jsonMsg", the key the handler reads.
                String jsonStr = HttpUtil.httpUtilPost(
                        "http://203.0.113.10:17777/sioChuNanWeb/viewAllOrder.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.VIEWORDERS;
                hd.sendMessage(message);
            }
        }.start();
    }

    private void deleteOrder(final String orderID) {
        new Thread() {

            @Override
            public void run() {
                // The order ID is appended as the orderId query parameter of a GET request; the
                // reply is handled as DELETE_ORDER.
                String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/DeleteOrder.do?orderId="
                        + orderID);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.DELETE_ORDER;
                hd.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView orderId = (TextView) view.findViewById(R.id.orderID);
        // The list position is one ahead of the itemList index, so position 1 reads itemList[0].
        // The order ID comes from the row's orderID text, and the image comes from the backing
        // map.
        String pic = itemList.get(position - 1).get("proImage").toString();
        Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
        intent.putExtra("orderID", orderId.getText().toString());
        intent.putExtra("pic", pic);
        intent.putExtra("type", 1);
        OrderActivity.this.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextView orderId = (TextView) view.findViewById(R.id.orderID);
        // Only orders whose state is "3" get the delete popup; for other states the long press
        // does nothing but is still consumed by returning true.
        String orderState = itemList.get(position - 1).get("orderState").toString();
        if ("3".equals(orderState)) {
            delPopUpwindow = new DeleteProPopUpWindow(OrderActivity.this, OrderActivity.this, orderId.getText()
                    .toString(), position - 1);
            delPopUpwindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen through ManageActivity; super is not called.
            ManageActivity.pop(getClass());
        }
        return false;
    }
}
