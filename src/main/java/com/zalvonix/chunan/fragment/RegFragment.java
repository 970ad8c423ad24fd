/*
 * Runs a phone-number sign-up screen: the user enters an 11-digit number, requests an SMS code,
 * types two matching passwords and optional referral fields (typed or filled from a QR scan), then
 * registers and is logged in automatically. Each network call runs on its own thread and posts its
 * JSON reply to the single Handler hd, keyed by msg.what, so all UI work happens on the main
 * thread. The calls chain in order: the checkUser reply (what 5) must report success before
 * getCode runs, the GETMEGCODE reply stores msgCode for the register button to compare against,
 * and a successful REG reply calls login, whose reply saves the account in MyApplication and swaps
 * in UserCenterFragment. A Times thread posts one tick per second (what 0) that drives the resend
 * button's label.
 */
package com.zalvonix.chunan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.WebActivity;
import com.zalvonix.chunan.common.AccessIPAddress;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MipcaActivityCapture;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds this fragment so the handler and click listener can name it in fragment transactions
     * and reach its activity.
     */
    private RegFragment regFragment;
    private View reg_view;
    private ImageView back, reg;
    private EditText reg_userName, reg_verifyCode, password1, password2, tuijianCode, tuijianPerson;
    /**
     * Server-issued SMS code, empty until a GETMEGCODE reply succeeds; the register check also
     * rejects empty input, so this starting value never matches.
     */
    private String msgCode = "";
    private MyApplication myApp;
    private Button reGet, saomiao;
    private Handler hd;
    private Dialog dialog;
    /**
     * userName is captured when the code is requested, and registration sends this value rather
     * than the current text field, so the account is the number the code was sent to.
     */
    private String userName = "", password = "";
    /**
     * When true, the resend button skips the availability check and requests a code directly.
     */
    private boolean sendFlag = false;
    private boolean userFlag;
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private TextView rights;
    /**
     * A new transaction is begun before each commit, because a committed FragmentTransaction
     * cannot be reused.
     */
    FragmentTransaction transaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        reg_view = inflater.inflate(R.layout.activity_reg_layout, container, false);
        regFragment = this;
        init(reg_view);
        transaction = getFragmentManager().beginTransaction();
        // Built in onCreateView on the main thread, so messages from the worker threads are
        // handled on the UI thread; threads start only from clicks, after hd is set.
        hd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies can arrive after the fragment is removed; getResources and
                // getFragmentManager would fail then, so late messages are dropped.
                if (!isAdded()) return;
                Bundle b = msg.getData();
                // Tick messages carry no data, so getData gives an empty Bundle and jsonStr is
                // null, which the tick case never reads.
                String jsonStr = b.getString("jsonMsg");
                switch (msg.what) {
                    // Tick from Times: arg1 runs 60 down to 1; e.g. arg1 = 42 shows the count and
                    // keeps the button disabled, and arg1 = 1 re-enables it with the plain label.
                    case 0:
                        reGet.setEnabled(false);
                        reGet.setText("重新发送("+msg.arg1+")");
                        if (msg.arg1 == 1) {
                            reGet.setEnabled(true);
                            reGet.setText("重新发送");
                        }
                        break;
                    case MsgWhat.LOGIN:
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // Reading success through toString and parseBoolean accepts a JSON
                            // true or the string "true" in any letter case.
                            boolean success = Boolean.parseBoolean(jsonObject.get("success").toString());
                            if (success) {
                                JSONArray userInfoObject = jsonObject.getJSONArray("userInfo");
                                // The first userInfo element holds the account; if the array is
                                // empty, opt(0) gives null and the getString calls throw, which
                                // lands in the error toast below.
                                JSONObject user = (JSONObject) userInfoObject.opt(0);
                                myApp.putPrePoint("userID", user.getString("UserID"));
                                // Account and password come from the Bundle, i.e. what was
                                // submitted, not from the server reply.
                                myApp.putPrePoint("userName", b.getString("userAccount"));
                                myApp.putPrePoint("passWord", b.getString("passWord"));
                                myApp.putPrePoint("roleName",user.getString("roleName"));
                                myApp.putPrePoint("duiduiAccountID", user.getString("duiduiAccountID"));
                                myApp.showLongToast("登陆成功");
                                UserCenterFragment center = new UserCenterFragment();
                                transaction = getFragmentManager().beginTransaction();
                                transaction.remove(regFragment);
                                transaction.replace(R.id.main_layout, center).commit();
                            } else {
                                myApp.showLongToast("账号或密码错误");
                            }
                        } catch (Exception e) {
                            // A missing or malformed reply, or a missing key, shows the generic
                            // error text.
                            myApp.showLongToast(getResources().getString(R.string.error_msg));
                        }
                    break;
                    case MsgWhat.REG:
                        try {
                            // The loading dialog is closed before parsing, so it also closes when
                            // the reply is bad.
                            if(dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                myApp.showShortToast("注册成功");
                                // Logs in at once with the just-registered credentials and the IP
                                // given by AccessIPAddress.
                                login(b.getString("userAccount"), b.getString("passWord"),
                                        new AccessIPAddress(getActivity()).getLoginIP());
                            } else {
                                myApp.showLongToast("注册失败");
                            }
                        } catch (Exception e) {
                            myApp.showLongToast(getResources().getString(R.string.error_msg));
                        }
                        break;
                    case 5:
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // Availability check reply: success means the number may register;
                            // only then does the countdown start and the code request go out, with
                            // the countdown beginning before the SMS reply arrives.
                            userFlag = jsonObject.getBoolean("success");
                            if (userFlag) {
                            	new Thread(new Times()).start();
                                getCode(userName);
                            } else {
                                myApp.showShortToast("该号码 已注册");
                            }
                        }catch (Exception e) {
                            myApp.showLongToast(getResources().getString(R.string.error_msg));
                        }
                        break;
                    case MsgWhat.GETMEGCODE:
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // Saved for the exact string comparison in the register click.
                                msgCode = jsonObject.get("code").toString();;
                                myApp.showLongToast("验证短信已发送");
                            }else {
                                myApp.showLongToast("验证短信发送失败");
                            }
                        }catch (Exception e) {
                            myApp.showLongToast(getResources().getString(R.string.error_msg));
                        }
                        break;
                }
            }
        };
        return reg_view;
    }

    /**
     * Binds the layout's views to fields and routes every clickable one to onClick; the resend
     * button starts enabled, showing a count of 60.
     */
    private void init(View reg_view) {
        myApp = MyApplication.getInstance();
        back = (ImageView) reg_view.findViewById(R.id.back);
        reg = (ImageView) reg_view.findViewById(R.id.reg);
        reg_userName = (EditText) reg_view.findViewById(R.id.reg_userName);
        reg_verifyCode = (EditText) reg_view.findViewById(R.id.reg_verifyCode);
        password1 = (EditText) reg_view.findViewById(R.id.password1);
        password2 = (EditText) reg_view.findViewById(R.id.password2);
        tuijianCode = (EditText) reg_view.findViewById(R.id.tuijianCode);
        tuijianPerson = (EditText) reg_view.findViewById(R.id.tuijianPerson);
        rights = (TextView) reg_view.findViewById(R.id.rights);
        reGet = (Button) reg_view.findViewById(R.id.reGet);
        saomiao = (Button) reg_view.findViewById(R.id.saomiao);
        reGet.setEnabled(true);
        reGet.setText("发送验证码(60)");
        back.setOnClickListener(this);
        reg.setOnClickListener(this);
        reGet.setOnClickListener(this);
        saomiao.setOnClickListener(this);
        rights.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                LoginFragment login = new LoginFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.remove(regFragment);
                transaction.replace(R.id.main_layout, login).commit();
                break;
            case R.id.reGet:
                userName = reg_userName.getText().toString();
                // Only the length is checked: a 10-digit entry is rejected, while any 11
                // characters pass to the server.
                if(userName.length() != 11) {
                    myApp.showShortToast("请输入正确手机号码！");
                }else {
                    if(sendFlag) {
                        new Thread(new Times()).start();
                        getCode(userName);
                    }else {
                        checkUser(userName);
                    }   
                }
            break;
            case R.id.reg:
                // The typed code must equal msgCode and be non-empty; before any code arrives,
                // msgCode is empty, so every input fails here.
                if (reg_verifyCode.getText().toString().equals(msgCode) && !reg_verifyCode.getText().toString().equals("")) {
                    String pwd1 = password1.getText().toString();
                    String pwd2 = password2.getText().toString();
                    // Empty passwords are caught before the match check, so two blank fields never
                    // count as matching.
                    if("".equals(pwd1) || "".equals(pwd2)) {
                        myApp.showShortToast("密码不能为空！");
                    } else {
                        if (pwd1.equals(pwd2)) {
                            password = pwd1;
                            String tuijianNo = tuijianCode.getText().toString();
                            String tuijianRen = tuijianPerson.getText().toString();
                            // Referral code and person are sent as typed, and may be empty.
                            reg(userName, password, tuijianNo, tuijianRen);
                        }else {
                            myApp.showShortToast("两次输入的密码不一致！");
                        }
                    }
                }
                else {
                    myApp.showShortToast("验证码输入错误！");
                }
                break;
            case R.id.saomiao:       
                Intent intent = new Intent();
                intent.setClass(regFragment.getActivity(), MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult with the same request code.
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            break;
            case R.id.rights:
                Intent intent2 = new Intent(regFragment.getActivity(), WebActivity.class);
                intent2.putExtra("url", "/app/protocol.htm");
                intent2.putExtra("title", "用户协议");
                startActivity(intent2);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // Scan result: "person:value;code:value"
                    String res = data.getExtras().getString("result");
                    // Position decides the field, not the key: "person:p1;code:c9" puts p1 into
                    // tuijianPerson from segment 0, and every later segment overwrites
                    // tuijianCode, so the last one wins; segments without a colon are skipped, and
                    // only the text between the first and second colon is used.
                    String[] str = res.split(";");
                    for (int i = 0; i < str.length; i ++) {
                        String[] items = str[i].split(":");
                        if (items.length < 2) continue;
                        if(i == 0) {
                            tuijianPerson.setText(items[1]);
                        } else {
                            tuijianCode.setText(items[1]);
                        }
                    }
                }
                break;
        }
    }
    /**
     * Shows a loading dialog, builds the request JSON, and posts it on a worker thread; the REG
     * handler closes the dialog when the reply comes.
     */
    private void reg(final String userName, final String passWord, String tuijianNo, String tuijianPerson) {
        dialog = new SysMessage(getActivity()).showLoading("正在注册,请稍后...");
        JSONObject json = new JSONObject();
        try {
            json.put("userAccount", userName);
            json.put("passWord", passWord);
            json.put("tuiJianPerson", tuijianPerson);
            json.put("tuiJianNO", tuijianNo);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            @Override
            public void run() {
                // Network work stays off the main thread, where Android throws
                // NetworkOnMainThreadException.
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/addUser.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                // The submitted account and password travel in the Bundle, so the REG handler can
                // log in without rereading the fields.
                b.putString("userAccount", userName);
                b.putString("passWord", passWord);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.REG;
                hd.sendMessage(message);
            }
        }.start();
    }

    private void getCode(String phoneNumber) {
        new Thread() {
            @Override
            public void run() {
                // The number is URL-encoded before being put in the query string.
                String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/getCheckCode.do?phoneNumber="+Uri.encode(phoneNumber));
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.GETMEGCODE;
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends account, password, device tag and IP; the LOGIN handler parses the reply and stores
     * the session fields.
     */
    private void login(final String userName, final String passWord, String loginIP) {
        JSONObject json = new JSONObject();
        try {
            json.put("userAccount", userName);
            json.put("passWord", passWord);
            json.put("loginDevice", "android");
            json.put("loginIP", loginIP);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            @Override
            public void run() {
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/userLogin.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                b.putString("userAccount", userName);
                b.putString("passWord", passWord);
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.LOGIN;
                hd.sendMessage(message);
            }
        }.start();
    }

    /**
     * Asks the server whether the number can register; the reply comes back under what 5, and
     * success there starts the countdown and the SMS request.
     */
    private void checkUser(String phoneNumber) {
        JSONObject json = new JSONObject();
        try {
            json.put("userAccount", phoneNumber);
        } catch (JSONException e) {
            myApp.showLongToast("请求超时！");
        }
        new Thread() {
            @Override
            public void run() {
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/checkUserName.do", json);
                Bundle b = new Bundle();
                b.putString("jsonMsg", jsonStr);
                Message message = new Message();
                message.setData(b);
                // This literal must match the handler's case 5.
                message.what = 5;
                hd.sendMessage(message);
            }
        }.start();
    }

    // Counts down from 60 to 1, one tick per second, to the handler.
    class Times implements Runnable {
        @Override
        public void run() {
            // Sleeps before each post, so the first tick (60) arrives after one second; the post
            // for i == 1 is sent before the loop breaks, so the handler always sees the tick that
            // re-enables the button.
            int i = 60;
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = i;
                    hd.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                if (i == 1) {
                    break;
                }
                i -= 1;
            }
        }
    }
}
