/*
 * Builds, signs and submits an Alipay order, then reports the outcome. The constructor stores the
 * order data and immediately calls pay, so creating an instance starts a payment. pay joins the
 * quoted key=value order string, signs it with the private key through SignUtils, URL-encodes only
 * the signature, and appends it together with the sign type. It then runs PayTask.pay on a new
 * thread. The result string comes back as an RQF_PAY message to the handler, which shows a toast
 * chosen by resultStatus and always finishes the activity.
 */
package com.zalvonix.chunan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalvonix.chunan.common.MsgWhat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayPay {
    private String privateKey;
    private String payAccount;
    private String payPartner;
    private String out_trade_no;
    private String subject;
    private double orderPrice;
    private String body;
    private String notify_url;
    private Activity content;
    public AlipayPay(Activity content, double orderPrice, String privateKey, String payPartner, String payAccount, String out_trade_no, String subject, String body, String notify_url){
        this.orderPrice = orderPrice;
        this.privateKey = privateKey;
        this.payAccount = payAccount;
        this.payPartner = payPartner;
        this.out_trade_no = out_trade_no;
        this.subject = subject;
        this.body = body;
        this.notify_url = notify_url;
        this.content = content;
        // orderPrice + "" uses Java's default double text, e.g. 0.01 becomes "0.01" but 1 becomes
        // "1.0".
        pay(privateKey, payPartner, payAccount, out_trade_no, subject, body, orderPrice + "", notify_url);
    }

    /**
     * A Handler created with no Looper argument binds to the constructing thread's looper, so the
     * toast and finish run there; construct instances on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgWhat.RQF_PAY:
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(content, "支付成功",Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.equals(resultStatus,"8000")){
                        Toast.makeText(content, "支付结果确认中",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(content, "支付失败",Toast.LENGTH_SHORT).show();
                    }
                    // Runs for success, pending and failure alike, so the payment activity closes
                    // whichever toast was shown.
                    content.finish();
                    break;
            }
        };
    };
    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public void pay(final String privateKey, String partner, String seller_id, String out_trade_no, String subject, String body, String total_fee, String notify_url) {
        // 订单
        String orderInfo = getOrderInfo(partner, seller_id, out_trade_no, subject, body, total_fee, notify_url);
        // 对订单做RSA 签名
        String sign = sign(orderInfo, privateKey);
        // If encoding fails, the raw signature is kept and the payment still proceeds.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(content);
                // 调用支付接口
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = MsgWhat.RQF_PAY;
                msg.obj = result;
                // Hands the result from the worker thread back to the handler's thread, where the
                // UI may be touched.
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is started per payment and nothing joins it, so the result arrives only
        // through the handler.
        payThread.start();
    }
    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
    public String getOrderInfo(String partner, String seller_id, String out_trade_no, String subject, String body, String total_fee, String notify_url) {
        // Values are inserted as-is between double quotes. This exact string is what sign()
        // covers, so field order and text must match what is sent.
        StringBuffer orderInfo = new StringBuffer();
        // 签约合作者身份ID
        orderInfo.append("partner=" + "\"" + seller_id + "\"");
        orderInfo.append("&seller_id="+ "\"" + partner + "\"");
        orderInfo.append("&out_trade_no="+ "\"" + out_trade_no + "\"");
        orderInfo.append("&subject="+ "\"" + subject + "\"");
        orderInfo.append("&body="+ "\"" + body + "\"");
        orderInfo.append("&total_fee="+ "\"" + total_fee + "\"");
        orderInfo.append("&notify_url="+ "\"" + notify_url + "\"");
        // The fields from here on are constants, identical for every order.
        orderInfo.append("&service=" + "\"" + "mobile.securitypay.pay" + "\"");
        orderInfo.append("&payment_type=" + "\"" + "1" + "\"");
        orderInfo.append("&_input_charset=" + "\"" + "utf-8" + "\"");
        orderInfo.append("&it_b_pay=" + "\"" + "15d" + "\"");
        orderInfo.append("&return_url=" + "\"" + "m.alipay.com" + "\"");
        return orderInfo.toString();
    }
    /**
     * sign the order info. 对订单信息进行签名
     */
    public String sign(String content, String privateKey) {
        // Delegates to SignUtils; getSignType declares RSA, so the signature produced here must be
        // of that kind.
        return SignUtils.sign(content, privateKey);
    }
}
