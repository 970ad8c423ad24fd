/*
 * Shows one order's details and lets the user act on it according to the order's state. onCreate
 * reads the order id, picture name and a type flag from the launching intent, and onStart fetches
 * the order on a worker thread. Every network call follows the same pattern: a background HTTP
 * request whose reply string is put in a Bundle under "jsonMsg" and sent to the hd handler with a
 * MsgWhat code. The handler runs on the main thread and fills the views for VIEW_ORDER; for the
 * action replies it closes the screen through ManageActivity.pop on success. Clicks from the
 * layout and from the evaluation and refund popups all arrive in onClick, which starts the
 * matching request.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.farmer.activity.FarmPayActivity;
import com.zalvonix.chunan.popupwindow.EvaluationPopUpWindow;
import com.zalvonix.chunan.popupwindow.RefundOrderPopUpWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看订单详情
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
    // 返回
    private ImageView back;
    // 拨打电话
    private ImageView phoneCall;
    // 二维码
    private LinearLayout ll_orderEwm;
    // 配送信息
    private RelativeLayout rl_deliver;
    // 产品图片
    private ImageView proImage;
    private TextView deliverName, deliverPhone;// 配送方的信息
    private TextView orderName, orderID, orderTime; // 订单标题,id,订单时间
    private TextView proPrice; // 价格
    private TextView tv_order_id;// 订单id2
    private TextView tv_order_time;// 订单时间2
    private TextView tv_order_pay_type;// 支付方式
    private TextView order_pay_Time;// 支付时间
    private TextView order_type;// 订单类型(自取，配送)
    private TextView order_state; // 订单状态
    private TextView deliver_title;// 配送或自提标题
    private TextView order_deliverTime;// 配送时间
    private TextView address, refund_tongzhi; // 订单配送地址，退款通知
    private LinearLayout checkSuoYuan;
    private RelativeLayout pay_del_btn_layout, evaluation_layout, tongzhi_layout, ordercommit_layout;// 未付款的按钮，已完成的按钮
    private LinearLayout layout_time, layout_address, layout_name, layout_phone;
    private Button cancel_refund; // 取消退货
    private Button request_refund; // 申请退货
    private Button del_order, pay_order;// 删除订单,付款
    private Button evaluation, commitOrder;// 评论，确认收货
    private EvaluationPopUpWindow popupWindow; // 评论的popup
    private RefundOrderPopUpWindow request_refund_order_Window;
    // 启动该页面的intent
    private Intent intent;
    /**
     * Number used by the dial action on rl_deliver; it is only assigned when the order has an
     * address, so it stays null for orders without one.
     */
    private String phone;
    /**
     * Order id from the launching intent, sent with every request; the payment hand-off reads the
     * id displayed in orderID instead.
     */
    private String oID = "";
    /**
     * Picture file name appended to the upload path; an empty value shows the placeholder drawable
     * instead of downloading.
     */
    private String pic = "";
    /**
     * Total price copied from the VIEW_ORDER reply and passed to FarmPayActivity; it stays empty
     * until that reply has been handled.
     */
    private String price = "";
    private String proID = "";
    /**
     * Relative image path read by the ll_orderEwm dialog; null until VIEW_ORDER succeeds, which
     * the dialog treats like an empty value.
     */
    private String orderEwm;
    private String userID = "";
    /**
     * Intent flag, 0 when absent: only the value 1 unlocks the pay/delete, tongzhi,
     * confirm-receipt and evaluation controls, while any other value gives a read-only view whose
     * only action is dialing for a paid delivery order.
     */
    private int type;
    /**
     * Loading dialog created by commitOrder and dismissed when the USERCONFORMORDER reply arrives.
     */
    private Dialog dialog;//数据网络加载框

    private MyApplication myApp;
    // Handler消息捕捉
    private Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 获取从子线程中返回的数据
            String jsonStr = msg.getData().getString("jsonMsg");
            switch (msg.what) {
                case MsgWhat.VIEW_ORDER: // 获取订单信息的时候
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // success is read through toString and parseBoolean, so both the JSON
                        // boolean true and the string "true" count as success; any other value
                        // goes to the else branch.
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            JSONObject order = jsonObject.getJSONObject("order");
                            // Kept in fields because later clicks (the ll_orderEwm dialog and the
                            // checkSuoYuan page) need them after this message has been handled.
                            orderEwm = order.get("orderEwm").toString();
                            proID = order.get("proID").toString();
                            // pic comes from the intent rather than the reply, so the picture can
                            // be chosen before the order fields are read.
                            if ("".equals(pic)) {
                                proImage.setImageResource(R.drawable.pro_loader);
                            } else {
                                DownLoadImage dlImgae = new DownLoadImage(OrderDetailActivity.this, proImage, 2, 0);
                                Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/" + pic);
                                // A null from getBitmap means no bitmap is ready yet, so execute
                                // starts a load aimed at proImage; otherwise the returned bitmap
                                // is shown at once.
                                if (bitmap == null) {
                                    dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/pictureUpload/" + pic);
                                } else {
                                    proImage.setImageBitmap(bitmap);
                                }
                            }
                            orderName.setText(order.get("orderName").toString());
                            orderID.setText(order.get("orderID").toString());
                            orderTime.setText(order.get("orderTime").toString());
                            // Stored as text for the pay_order hand-off; the displayed copy adds
                            // the currency sign.
                            price = order.get("orderTotalPrice").toString();
                            proPrice.setText("￥" + order.get("orderTotalPrice").toString());
                            tv_order_id.setText(order.get("orderID").toString());
                            tv_order_time.setText(order.get("orderTime").toString());
                            // The payment type comes from the top level of the reply, not from the
                            // order object.
                            tv_order_pay_type.setText(jsonObject.get("pay").toString());
                            // 订单类型
                            if ("1".equals(order.get("orderDeliverType").toString())) {
                                order_type.setText("用户自提");
                                deliver_title.setText("自提信息");
                            } else {
                                order_type.setText("商家配送");
                                deliver_title.setText("配送信息");
                            }
                            //支付时间
                            if (order.get("payTime") == null || "null".equals(order.get("payTime").toString()) || "".equals(order.get("payTime").toString())) {
                                order_pay_Time.setText("尚未付款");
                            } else {
                                order_pay_Time.setText(order.get("payTime").toString());
                            }

                            // An order without an address (empty or the text "null") keeps only
                            // the deliver-time row. Both branches hide phoneCall and clear
                            // rl_deliver's listener, and only the state "2" branch below may turn
                            // them back on, so this block must run before the state checks.
                            if (order.get("address") == null || "".equals(order.get("address").toString()) || "null".equals(order.get("address").toString())) {
                                phoneCall.setVisibility(View.GONE);
                                layout_time.setVisibility(View.VISIBLE);
                                layout_address.setVisibility(View.GONE);
                                layout_name.setVisibility(View.GONE);
                                layout_phone.setVisibility(View.GONE);//隐藏配送的信息
                                rl_deliver.setOnClickListener(null);
                                order_deliverTime.setText(order.get("deliverTime").toString());
                                address.setText("");
                                deliverName.setText("");
                                deliverPhone.setText("");
                            } else {
                                phoneCall.setVisibility(View.GONE);
                                layout_time.setVisibility(View.VISIBLE);
                                layout_address.setVisibility(View.VISIBLE);
                                layout_name.setVisibility(View.VISIBLE);
                                layout_phone.setVisibility(View.VISIBLE);
                                // The only place phone is set, so dialing needs an order that has
                                // an address.
                                phone = order.get("addrPhone").toString();
                                rl_deliver.setOnClickListener(null);
                                order_deliverTime.setText(order.get("deliverTime").toString());
                                address.setText(order.get("address").toString());
                                deliverName.setText(order.get("addrName").toString());
                                deliverPhone.setText(order.get("addrPhone").toString());
                            }
                            // State codes as labelled below: "1" unpaid, "2" paid, "3" cancelled,
                            // "4" completed, anything else unknown.
                            String state = order.get("orderState").toString();
                            // checkSuoYuan can only be shown for paid or completed orders, and
                            // then only when the reply's checkSYFlag parses as true; in every
                            // other case it is hidden and unclickable.
                            if ("2".equals(state) || "4".equals(state)) {
                                boolean originTypeFlag = Boolean.parseBoolean(jsonObject.get("checkSYFlag").toString());
                                if (originTypeFlag) {
                                    checkSuoYuan.setVisibility(View.VISIBLE);
                                    checkSuoYuan.setOnClickListener(OrderDetailActivity.this);
                                } else {
                                    checkSuoYuan.setVisibility(View.GONE);
                                    checkSuoYuan.setOnClickListener(null);
                                }
                            } else {
                                checkSuoYuan.setVisibility(View.GONE);
                                checkSuoYuan.setOnClickListener(null);
                            }
                            if ("1".equals(state)) {
                                order_state.setText("未付款");
                                // Unpaid orders show the pay/delete buttons only for type 1.
                                if (type == 1) {
                                    pay_del_btn_layout.setVisibility(View.VISIBLE);
                                } else {
                                    pay_del_btn_layout.setVisibility(View.GONE);
                                }
                            } else if ("2".equals(state)) {
                                order_state.setText("已付款");
                                if (type == 1) {
                                    tongzhi_layout.setVisibility(View.VISIBLE);
                                    // For type 1, a self-pickup order shows the ll_orderEwm entry
                                    // instead of the confirm-receipt layout, and a delivery order
                                    // the reverse.
                                    if ("1".equals(order.get("orderDeliverType").toString())) { // 自取
                                        ordercommit_layout.setVisibility(View.GONE);
                                        ll_orderEwm.setVisibility(View.VISIBLE);
                                    } else {
                                        ordercommit_layout.setVisibility(View.VISIBLE);
                                        ll_orderEwm.setVisibility(View.GONE);
                                    }
                                } else {
                                    // For other types, a paid delivery order re-enables the dial
                                    // icon and rl_deliver's click, undoing the reset made in the
                                    // address block above.
                                    if ("1".equals(order.get("orderDeliverType").toString())) {
                                        phoneCall.setVisibility(View.GONE);
                                        rl_deliver.setOnClickListener(null);
                                        ordercommit_layout.setVisibility(View.GONE);
                                        ll_orderEwm.setVisibility(View.GONE);
                                    } else {
                                        phoneCall.setVisibility(View.VISIBLE);
                                        rl_deliver.setOnClickListener(OrderDetailActivity.this);
                                        ordercommit_layout.setVisibility(View.GONE);
                                        ll_orderEwm.setVisibility(View.GONE);
                                    }
                                }
                            } else if ("3".equals(state)) { // 已取消
                                order_state.setText("已取消");
                            } else if ("4".equals(state)) { // 已完成
                                order_state.setText("已完成");
                                if (type == 1) {
                                    tongzhi_layout.setVisibility(View.VISIBLE);
                                    // getDouble accepts a number or a numeric string, so an
                                    // evaluationState of 1 or "1" becomes 1.0, which equals 1 and
                                    // shows the evaluation layout; 0 or 2 hides it.
                                    if (order.getDouble("evaluationState") == 1) {
                                        evaluation_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        evaluation_layout.setVisibility(View.GONE);
                                    }
                                } else {
                                    evaluation_layout.setVisibility(View.GONE);
                                }
                            } else {
                                order_state.setText("未知");
                            }
                        } else {
                            // A reply whose success is false leaves the views as they were and
                            // only shows a toast.
                            myApp.showLongToast("错误");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                case MsgWhat.CANCEL_ORDER:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            // On success the screen is closed; a false success shows nothing, and
                            // the screen stays open.
                            ManageActivity.pop(OrderDetailActivity.this.getClass());
                            myApp.showLongToast("订单取消成功");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                case MsgWhat.USER_EVALUATION:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            ManageActivity.pop(OrderDetailActivity.this.getClass());
                            myApp.showLongToast("评论成功！");
                            // The popup exists here because the evaluation_btn click that started
                            // this request reads its content.
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                case MsgWhat.MODIFYPAYSTATE:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            ManageActivity.pop(OrderDetailActivity.this.getClass());
                            myApp.showLongToast("订单支付成功");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                case MsgWhat.ORDERREFUND:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            ManageActivity.pop(OrderDetailActivity.this.getClass());
                            myApp.showLongToast("订单已成功申请退货");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                case MsgWhat.UPDATEORDERREFUNDSTATE:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            ManageActivity.pop(OrderDetailActivity.this.getClass());
                            myApp.showLongToast("订单取消退货操作");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                case MsgWhat.USERCONFORMORDER: // 加载网络提交订单
                    try {
                        // Dismissed before parsing so the spinner closes even when the lines below
                        // throw.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // resultCode is parsed before success is checked. Example: success true
                        // with 1001 closes the screen, while success false with 1001 matches none
                        // of 1002 to 1005 and falls through to the last message.
                        int resultcode = Integer.parseInt(jsonObject.get("resultCode").toString());
                        if (Boolean.parseBoolean(jsonObject.get("success").toString()) && resultcode == 1001) {
                            ManageActivity.pop(OrderDetailActivity.this.getClass());
                            myApp.showShortToast("成功收货 完成交易！");
                        } else if (resultcode == 1002) {
                            myApp.showShortToast("该订单已提货！");
                        } else if (resultcode == 1003) {
                            myApp.showShortToast("该订单尚未付款！");
                        } else if (resultcode == 1004) {
                            myApp.showShortToast("该订单已取消！");
                        } else if (resultcode == 1005) {
                            myApp.showShortToast("该订单不符合提货要求！");
                        } else {
                            myApp.showShortToast("该订单不符合提货要求！");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this screen with ManageActivity; every close path in this class goes through
        // ManageActivity.pop with this class.
        ManageActivity.push(this);
        myApp = MyApplication.getInstance();
        intent = getIntent();
        // Read once here and later sent with the evaluation request.
        userID = myApp.getPrePoint("userID");
        oID = intent.getStringExtra("orderID");
        pic = intent.getStringExtra("pic");
        // Defaults to 0 when the extra is absent, which gives the read-only behaviour.
        type = intent.getIntExtra("type", 0);
        setContentView(R.layout.order_detail_layout);
        // Runs after setContentView because findViewById needs the inflated layout.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so returning from another screen
        // re-fetches and redraws the order.
        viewOrder(oID); // 请求网络信息
    }

    /**
     * 初始化各控件，设置监听事件
     */
    private void init() {
        // Only the always-clickable views get listeners here; checkSuoYuan and rl_deliver are
        // wired by the VIEW_ORDER handling, and the popup buttons by their popups.
        back = (ImageView) findViewById(R.id.back);
        //拨打电话
        phoneCall = (ImageView) findViewById(R.id.phoneCall);
        proImage = (ImageView) findViewById(R.id.proImage);
        ll_orderEwm = (LinearLayout) findViewById(R.id.ll_orderEwm);
        rl_deliver = (RelativeLayout) findViewById(R.id.rl_deliver);
        checkSuoYuan = (LinearLayout) findViewById(R.id.checkSuoYuan);
        orderName = (TextView) findViewById(R.id.orderName);
        orderID = (TextView) findViewById(R.id.orderID);
        orderTime = (TextView) findViewById(R.id.orderTime);
        proPrice = (TextView) findViewById(R.id.proPrice);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_order_pay_type = (TextView) findViewById(R.id.tv_order_pay_type);
        order_pay_Time = (TextView) findViewById(R.id.order_pay_Time);
        order_type = (TextView) findViewById(R.id.order_type);
        order_state = (TextView) findViewById(R.id.order_state);
        deliver_title = (TextView) findViewById(R.id.deliver_title);
        order_deliverTime = (TextView) findViewById(R.id.order_deliverTime);
        address = (TextView) findViewById(R.id.address);
        deliverName = (TextView) findViewById(R.id.deliverName);
        deliverPhone = (TextView) findViewById(R.id.deliverPhone);
        cancel_refund = (Button) findViewById(R.id.cancel_refund);
        request_refund = (Button) findViewById(R.id.request_refund);
        del_order = (Button) findViewById(R.id.del_order);
        pay_order = (Button) findViewById(R.id.pay_order);
        evaluation = (Button) findViewById(R.id.evaluation);
        commitOrder = (Button) findViewById(R.id.commitOrder);
        pay_del_btn_layout = (RelativeLayout) findViewById(R.id.pay_del_btn_layout);
        evaluation_layout = (RelativeLayout) findViewById(R.id.evaluation_layout);
        tongzhi_layout = (RelativeLayout) findViewById(R.id.tongzhi_layout);
        ordercommit_layout = (RelativeLayout) findViewById(R.id.ordercommit_layout);
        layout_time = (LinearLayout) findViewById(R.id.layout_time);
        layout_address = (LinearLayout) findViewById(R.id.layout_address);
        layout_name = (LinearLayout) findViewById(R.id.layout_name);
        layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
        ll_orderEwm.setOnClickListener(this);
        cancel_refund.setOnClickListener(this);
        request_refund.setOnClickListener(this);
        del_order.setOnClickListener(this);
        pay_order.setOnClickListener(this);
        evaluation.setOnClickListener(this);
        commitOrder.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * 得到订单详情
     */
    private void viewOrder(final String orderID) {
        // The request runs off the main thread; its result reaches the UI only through hd.
        new Thread() {
            public void run() {
                // 请求网络
                String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/ViewOrder.do?orderId=" + orderID);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.VIEW_ORDER;
                // Hands the reply to the main thread, where the VIEW_ORDER case parses it.
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * 取消订单
     *
     * @param orderID
     */
    private void cancelOrder(final String orderID) {
        new Thread() {
            public void run() {
                // Same pattern as viewOrder; the reply is handled by the CANCEL_ORDER case, which
                // closes the screen on success.
                String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/CancelOrder.do?orderId=" + orderID);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.CANCEL_ORDER;
                hd.sendMessage(message);
            }
        }.start();

    }

    /**
     * 订单产品评价
     *
     * @param orderID
     * @param proID
     * @param evaluateContext
     */
    private void evalautionOrderPro(String orderID, String userID, String proID, String evaluateContext) {
        // The body is built on the calling thread before the worker starts; a JSONException only
        // shows a toast, and the request is still sent with whatever fields were already put.
        JSONObject json = new JSONObject();
        try {
            json.put("userID", userID);
            json.put("orderID", orderID);
            json.put("proID", proID);
            json.put("evaluateContext", evaluateContext);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                // The reply is handled by USER_EVALUATION, which closes the screen and dismisses
                // the popup on success.
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/UserEvaluate.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.USER_EVALUATION;
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * 用户对产品提出退货
     *
     * @param orderID
     * @param orderRefund
     * @param refundReason
     */
    private void requesrOrderRefund(String orderID, int orderRefund, String refundReason) {
        // orderRefund arrives as 1 from the request_refund_order_btn click; refundReason is the
        // popup's text.
        JSONObject json = new JSONObject();
        try {
            json.put("orderID", orderID);
            json.put("orderRefund", orderRefund);
            json.put("refundReason", refundReason);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                // The reply goes to the ORDERREFUND case, which closes the screen on success.
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/OrderRefund.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.ORDERREFUND;
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * 更新订单退货状态
     *
     * @param orderID
     * @param orderRefund
     */
    private void updateOrderRefundState(String orderID, int orderRefund) {
        // orderRefund arrives as -2 from the cancel_refund click; only the id and that value are
        // sent.
        JSONObject json = new JSONObject();
        try {
            json.put("orderID", orderID);
            json.put("orderRefund", orderRefund);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                // The reply goes to the UPDATEORDERREFUNDSTATE case, which closes the screen on
                // success.
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/updateOrderRefund.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.UPDATEORDERREFUNDSTATE;
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * 确认收货
     *
     * @param orderId
     */
    private void commitOrder(String orderId) {
        // The loading dialog is stored in the field so the USERCONFORMORDER case can dismiss it;
        // it is shown before the body is even built.
        dialog = new SysMessage(OrderDetailActivity.this).showLoading("正在提交,请稍后...");
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            public void run() {
                // Posts the id under the key "orderId"; the reply is decoded by resultCode in the
                // handler.
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/userConformOrder.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.USERCONFORMORDER;
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * Receives clicks from this layout and from the two popups, which get this activity as their
     * second argument.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ManageActivity.pop(getClass());
                break;
            // Depends on popupWindow, which is only assigned in the evaluation case below, so this
            // click is expected after that popup has been opened.
            case R.id.evaluation_btn:
                evalautionOrderPro(oID, userID, proID, popupWindow.getContent());
                break;
            case R.id.del_order:
                cancelOrder(oID);
                break;
            case R.id.pay_order:
                // 跳转
                Intent intent = new Intent(OrderDetailActivity.this, FarmPayActivity.class);
                // Sends the id and price that the VIEW_ORDER reply filled in, so both are empty if
                // that reply has not been handled. The local intent hides the field of the same
                // name.
                intent.putExtra("orderId", orderID.getText().toString());
                intent.putExtra("orderPrice", price);
                intent.putExtra("subject", "厨男订单");
                intent.putExtra("body", "厨男--" + orderName.getText().toString());
                intent.putExtra("type", 2);
                intent.putExtra("payType", 1);
                startActivity(intent);
                // The detail screen is closed right after the payment screen starts, so a later
                // return does not land here.
                ManageActivity.pop(this.getClass());
                break;
            case R.id.evaluation:
                // 添加评论
                popupWindow = new EvaluationPopUpWindow(OrderDetailActivity.this, OrderDetailActivity.this);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.commitOrder:
                commitOrder(oID);
                break;
            case R.id.request_refund: // 申请退货
                // Kept in a field because request_refund_order_btn reads its content later.
                request_refund_order_Window = new RefundOrderPopUpWindow(OrderDetailActivity.this, OrderDetailActivity.this);
                request_refund_order_Window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.request_refund_order_btn:
                // Sends 1 as the refund flag together with the popup's text.
                requesrOrderRefund(oID, 1, request_refund_order_Window.getContent());
                break;
            case R.id.cancel_refund: // 取消退货
                // Sends -2 as the refund flag without any reason.
                updateOrderRefundState(oID, -2);
                break;
            case R.id.ll_orderEwm: //二维码展示
                // This local builder hides the field dialog; the field still holds the loading
                // dialog from commitOrder.
                AlertDialog.Builder dialog = new AlertDialog.Builder(OrderDetailActivity.this);
                final AlertDialog log = dialog.create();
                LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.alter_dialog_order_ewm, null);
                ImageView close = (ImageView) view.findViewById(R.id.alter_colse);
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        log.dismiss();
                    }
                });
                ImageView alter_diglog_order_ewm_img = (ImageView) view.findViewById(R.id.alter_diglog_order_ewm_img);
                // Empty, null or "null" in any case shows the placeholder; putting the literals
                // first keeps the equals calls from failing on null.
                if ("".equals(orderEwm) || orderEwm == null || "null".equalsIgnoreCase(orderEwm)) {
                    alter_diglog_order_ewm_img.setImageResource(R.drawable.pro_loader);
                } else {
                    DownLoadImage dlImgae = new DownLoadImage(OrderDetailActivity.this, alter_diglog_order_ewm_img, 2, 0);
                    // This path is joined to the web root directly, unlike product pictures, which
                    // use the pictureUpload folder.
                    Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/sioChuNanWeb/" + orderEwm);
                    if (bitmap == null) {
                        dlImgae.execute("http://203.0.113.10:17777/sioChuNanWeb/" + orderEwm);
                    } else {
                        alter_diglog_order_ewm_img.setImageBitmap(bitmap);
                    }
                }
                log.setView(view);
                log.show();
                break;
            case R.id.checkSuoYuan:
                Intent syIntent = new Intent(OrderDetailActivity.this, WebActivity.class);
                // Appends proID to the suyuanURL string; this case is only reachable after
                // VIEW_ORDER has set proID and wired the listener.
                syIntent.putExtra("url", getResources().getString(R.string.suyuanURL) + proID);
                syIntent.putExtra("title", "商品溯源");
                syIntent.putExtra("type", 1);
                startActivity(syIntent);
                break;
            case R.id.rl_deliver:
                // Guards against orders without an address, where phone was never set.
                if (phone != null && !phone.equals("")) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no
                    // call-placing permission is needed.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                    startActivity(phoneIntent);
                }
                break;
        }
    }

    /**
     * 捕获回退键 结束activity
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through ManageActivity like the other exits; every other key gets
        // no handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ManageActivity.pop(this.getClass());
        }
        // Returns false for every key, including back, reporting the event as not consumed.
        return false;
    }
}
