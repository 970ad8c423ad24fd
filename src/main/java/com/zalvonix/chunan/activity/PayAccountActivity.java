/*
 * Lets the user view and change the account used for withdrawals, after confirming a verification
 * code. onCreate asks the server for the current account and fills the input with it. Tapping the
 * code button starts a 60-second countdown and requests a code for the stored user name, and the
 * code in the reply is kept in msgCode. Tapping set compares the entered code with msgCode and
 * only then posts the new account, after which the screen closes whether or not the change
 * succeeded. All network calls run on worker threads and report to the handler hd by message type.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.StringToolkit;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAccountActivity extends Activity implements OnClickListener {

    private ImageView back;
    private Button getVerifyCode, set;
    private EditText payAccount, verifyCode;
    private MyApplication myApp;
    /**
     * Code returned by the server; it stays empty until a reply arrives, and set rejects empty
     * input, so an empty code never matches.
     */
    private String msgCode = "";
    private String userID = "";
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageActivity.push(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_pay_account_layout);
        // init assigns myApp, so it must run before the getPrePoint calls below.
        init();
        userID = myApp.getPrePoint("userID");
        userName = myApp.getPrePoint("userName");
        // The reply, handled as CHECKPAYACCOUNT, fills the account input.
        checkDrawPayAccount(userID);
    }

    private void init() {
        myApp = MyApplication.getInstance();
        back = (ImageView) findViewById(R.id.back);
        payAccount = (EditText) findViewById(R.id.payAccount);
        verifyCode = (EditText) findViewById(R.id.verifyCode);
        set = (Button) findViewById(R.id.set);
        getVerifyCode = (Button) findViewById(R.id.getVerifyCode);
        back.setOnClickListener(this);
        set.setOnClickListener(this);
        getVerifyCode.setOnClickListener(this);
    }

    private void checkDrawPayAccount(String userID) {
        final JSONObject json = new JSONObject();
        try {
            json.put("userID", userID);
        } catch (JSONException e1) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {

            @Override
            public void run() {
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/checkDrawPayAccount.do",
                        json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.CHECKPAYACCOUNT;
                hd.sendMessage(message);
            }
        }.start();
    }

    private void setDrawPayAccount(String userID, String payAccount) {
        final JSONObject json = new JSONObject();
        try {
            json.put("userID", userID);
            json.put("drawPayAccount", payAccount);
        } catch (JSONException e1) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {

            @Override
            public void run() {
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/setDrawPayAccount.do",
                        json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.SETPAYACCOUNT;
                hd.sendMessage(message);
            }
        }.start();
    }

    private void getCode(final String phoneNumber) {
        new Thread() {
            public void run() {
                // phoneNumber is the stored user name passed in from onClick.
                String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/getCheckCode.do?phoneNumber="
                        + phoneNumber);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.GETMEGCODE;
                hd.sendMessage(message);
            }

        }.start();
    }

    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String jsonStr = msg.getData().getString("jsonMsg");
            switch (msg.what) {
                // 倒计时刷新按钮
                case 0:
                    getVerifyCode.setEnabled(false);
                    getVerifyCode.setText("重新发送(" + msg.arg1 + ")");
                    if (msg.arg1 == 1) {
                        getVerifyCode.setEnabled(true);
                        getVerifyCode.setText("重新发送");
                    }
                    break;
                // 查询提现账户结果
                case MsgWhat.CHECKPAYACCOUNT:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            // The input is filled with the result of StringToolkit.replaceStr, and
                            // that text is what set posts if the user does not edit it.
                            payAccount.setText(StringToolkit.replaceStr(
                                    jsonObject.get("drawPayAccount").toString()));
                        } else {
                            jsonObject.get("isBind");
                        }
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                // 设置提现账户结果
                case MsgWhat.SETPAYACCOUNT:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                            myApp.showShortToast("设置成功");
                        } else {
                            myApp.showShortToast("设置失败");
                        }
                        // The screen closes after either result; it stays open only when the reply
                        // cannot be parsed.
                        ManageActivity.pop(PayAccountActivity.this.getClass());
                    } catch (Exception e) {
                        myApp.showLongToast(getResources().getString(R.string.error_msg));
                    }
                    break;
                // 获取验证码结果
                case MsgWhat.GETMEGCODE:
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.getBoolean("success")) {
                            // The stored code is what the set button compares the user's input
                            // against.
                            msgCode = jsonObject.get("code").toString();
                        } else {
                            myApp.showLongToast("验证短信发送失败");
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

    // 60秒倒计时,每秒通知一次界面
    class Times implements Runnable {

        @Override
        public void run() {
            int time = 60;
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = time;
                    hd.sendMessage(message);
                    if (time == 1) {
                        break;
                    }
                    time--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ManageActivity.pop(getClass());
                break;
            case R.id.getVerifyCode:
                // The countdown starts before the code request, and the button is disabled only
                // when the first tick arrives one second later.
                new Thread(new Times()).start();
                getCode(userName);
                break;
            case R.id.set:
                // The new account is posted only when the input is non-empty and equals the code
                // received from the server.
                if (verifyCode.getText().toString().equals(msgCode) && !verifyCode.getText().toString().equals("")) {
                    setDrawPayAccount(userID, payAccount.getText().toString());
                } else {
                    myApp.showShortToast("验证码输入错误");
                }
                break;
        }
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
