/*
 * Presents a login screen that takes an account and password, posts them as JSON on a background
 * thread, and passes the reply back to the main thread through a Handler keyed by MsgWhat.LOGIN.
 * On success, the first userInfo entry is stored through MyApplication.putPrePoint and the hosting
 * activity finishes. A row of alternative sign-in icons is built from initMoreLoginList: type 1
 * sends a WeChat SendAuth request, and type 2 starts a QQ login whose BaseUiListener passes the
 * openid to signTask. signTask asks the server whether that id is already linked. A linked id is
 * stored and the activity closes; an unlinked id triggers a QQ profile lookup and opens
 * AddSignLoginInfoActivity. The register and forgot-password links replace this fragment in
 * main_layout.
 */
package com.zalvonix.chunan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.AddSignLoginInfoActivity;
import com.zalvonix.chunan.common.AccessIPAddress;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.entity.OtherLogin;
import com.zalvonix.chunan.util.QQUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private ImageView back;
    private Button login;
    private TextView reg, forgetPwd;
    private EditText userName;
    private EditText password;
    /**
     * Created in onCreateView. The login thread hands its reply to this Handler, so handling
     * happens on the main thread.
     */
    private Handler hd;
    /**
     * Loading dialog shown by login and dismissed when the LOGIN message arrives.
     */
    private Dialog dialog;
    private View login_view;
    /**
     * Set to this in onCreateView so the anonymous listeners and onClick can reach the fragment
     * and its activity.
     */
    private LoginFragment loginFramgment;
    FragmentTransaction transaction;
    SlidingDrawer sd;
    private ImageView iv;
    private LinearLayout onther_login;
    /**
     * Shared layout params that init gives 10-pixel left and right margins. They are applied only
     * to the icon at index 1.
     */
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Filled by initMoreLoginList. Each entry's type decides which sign-in path its icon starts.
     */
    List<OtherLogin> loginList;
    private IWXAPI api;
    public QQAuth mQQAuth;
    public Tencent mTencent;
    /**
     * Created on every QQ icon tap. signTask's STATE_SET branch uses it to fetch the QQ profile.
     */
    private UserInfo mInfo = null;
    private MyApplication myApp;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        login_view = inflater.inflate(R.layout.login_layout, container, false);  //获取Fragment的布局
        loginFramgment = this;
        init(login_view); //对Fragment内组件增加操作事件
        transaction = getFragmentManager().beginTransaction(); //获取Fragment事务管理器
        // Created on the main thread, so handleMessage runs there even though the message comes
        // from the login worker thread.
        hd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops replies that arrive after the fragment is detached, since getActivity
                // would then return null and getResources would fail.
                if (!isAdded()) return;
                Bundle b = msg.getData();
                String jsonStr = b.getString("jsonMsg");
                switch (msg.what) {
                    case MsgWhat.LOGIN:
                        try {
                            // Dismissed before parsing so the dialog also closes when the reply is
                            // null or malformed and the catch branch runs.
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            JSONObject jsonObject = new JSONObject(jsonStr);

                            // Converting through toString and parseBoolean accepts success as
                            // either a JSON boolean or a string. Anything other than "true" (any
                            // case) counts as a failed login.
                            if (Boolean.parseBoolean(jsonObject.get("success").toString())) {

                                // Only the first userInfo element is used. A missing array or key
                                // throws and falls into the generic error toast.
                                JSONObject user = (JSONObject) jsonObject.getJSONArray("userInfo").opt(0);
                                myApp.putPrePoint("userID", user.getString("UserID"));
                                // Account and password come from the Bundle the login thread
                                // filled, not from the server reply.
                                myApp.putPrePoint("userName", b.getString("userAccount"));
                                myApp.putPrePoint("passWord", b.getString("passWord"));
                                myApp.putPrePoint("roleName", user.getString("roleName"));
                                myApp.putPrePoint("duiduiAccountID", user.getString("duiduiAccountID"));
                                myApp.showLongToast("登陆成功");

                                getActivity().finish();
                            } else {
                                myApp.showLongToast("账号或密码错误");
                            }

                        } catch (Exception e) {
                            // One catch covers a null reply string, invalid JSON and missing keys
                            // alike.
                            myApp.showLongToast(getResources().getString(R.string.error_msg));
                        }
                         break;
                }
            }
        };
        return login_view;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Called from onCreateView before the Handler exists. It takes the WeChat API and QQ objects
     * from the application singleton and builds the alternative-login icons.
     */
    private void init(View login_view) {
        myApp = MyApplication.getInstance();
        api = myApp.api;
        mQQAuth = myApp.mQQAuth;
        mTencent = myApp.mTencent;
        loginList = initMoreLoginList();
        sd = (SlidingDrawer) login_view.findViewById(R.id.sliding);
        iv = (ImageView) login_view.findViewById(R.id.imageViewIcon);
        onther_login = (LinearLayout) login_view.findViewById(R.id.onther_login);
        back = (ImageView) login_view.findViewById(R.id.back);
        login = (Button) login_view.findViewById(R.id.login);
        reg = (TextView) login_view.findViewById(R.id.reg);
        forgetPwd = (TextView) login_view.findViewById(R.id.forget);
        userName = (EditText) login_view.findViewById(R.id.login_userName);
        password = (EditText) login_view.findViewById(R.id.login_passwd);

        // Forces the drawer that holds the alternative-login row to be visible.
        sd.setVisibility(SlidingDrawer.VISIBLE);
        back.setOnClickListener(this);
        reg.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        login.setOnClickListener(this); //登录

        /**
         *滑动窗口打开时监听事件
         */
        sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            // The handle icon flips between down and up to match the drawer state.
            public void onDrawerOpened() {
                iv.setImageResource(R.drawable.hander_down);
            }
        });
        sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                iv.setImageResource(R.drawable.hander_up);
            }
        });

        lp.setMargins(10, 0, 10, 0);
        // loginList 内容由initMoreLoginList() 方法赋值
        if (loginList == null || loginList.size() == 0)
            return;
        // With the two entries from initMoreLoginList, this inflates two icon views. Each view's
        // tag carries its OtherLogin, so one listener body can switch on the type.
        for (int i = 0; i < loginList.size(); i++) {
            // 更多登录方式的布局文件
            LinearLayout l = (LinearLayout) loginFramgment.getActivity().getLayoutInflater().inflate(R.layout.index_icon, null);

            // A local that shadows the drawer-handle field iv; it only sets this icon's image.
            ImageView iv = (ImageView) l.findViewById(R.id.index_icon_image);
            iv.setImageResource(loginList.get(i).getImg());

            TextView tv = (TextView) l.findViewById(R.id.index_name);
            tv.setText(loginList.get(i).getName());
            l.setTag(loginList.get(i));
            // Only the second icon (QQ) gets the margin params, which spaces it from the first.
            if (i == 1) {
                l.setLayoutParams(lp);
            }
            l.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    OtherLogin sign = (OtherLogin) v.getTag();
                    switch (sign.getType()) {
                        case 1:
                            // Without the WeChat client no request is sent; the user only sees a
                            // toast.
                            if (!api.isWXAppInstalled()) {
                                myApp.showShortToast("请安装微信客户端");
                            } else {
                                final SendAuth.Req req = new SendAuth.Req();
                                // Requests the user-info scope. The state string is returned with
                                // the WeChat auth response so the response can be matched to this
                                // request.
                                req.scope = "snsapi_userinfo";
                                req.state = "chunan_login";
                                api.sendReq(req);
                            }
                            break;
                        case 2:
                            // Created before the session check, so it exists even when no new
                            // login is started.
                            mInfo = new UserInfo(getActivity(), mQQAuth, mTencent.getQQToken());
                            // A QQ login starts only when mQQAuth is non-null and its session is
                            // not already valid. Otherwise the tap does nothing more.
                            if (mQQAuth != null && !mQQAuth.isSessionValid()) {
                                IUiListener listener = new BaseUiListener();
                                mTencent.loginWithOEM(getActivity(), "all",
                                        listener, "10000144", "10000144", "xxxx");
                            }
                            break;
                        default:
                            break;
                    }
                }

            });
            onther_login.addView(l);
        }
    }
    @Override
    public void onClick(View v) {
        // Handles the back, register, forgot-password and login controls wired up in init.
        switch (v.getId()) {
            case R.id.back: // 返回
                getActivity().finish();
                break;
            case R.id.reg: // 注册
                RegFragment reg = new RegFragment();
                // A fresh transaction is taken each time because a committed transaction cannot be
                // reused.
                transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.main_layout, reg).commit();
                transaction.remove(this); //去掉Fragment
                break;
            case R.id.forget: // 忘记密码
                ForgetPwdFragment forget = new ForgetPwdFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, forget).commit();
                transaction.remove(loginFramgment); //去掉Fragment
                break;
            case R.id.login: // 登录
                // Only empty fields are rejected before the network call; input made of spaces
                // passes through.
                String userNameStr = userName.getText().toString();
                String passWordStr = password.getText().toString();
                if ("".equals(userNameStr)) {
                    myApp.showShortToast("请输入账号");
                    return;
                } else if ("".equals(passWordStr)) {
                    myApp.showShortToast("请输入密码");
                    return;
                }

                // The login IP is resolved at tap time and sent with the credentials.
                login(userNameStr, passWordStr,(new AccessIPAddress(getActivity())).getLoginIP());
                break;

        }
    }

    /**
     * Shows a loading dialog, builds the request body and posts it on a plain thread. The outcome
     * always comes back through hd, even when the post returns null.
     */
    private void login(final String userName, final String passWord, final String loginIP) {
        dialog = new SysMessage(getActivity()).showLoading("正在登陆,请稍后...");
        final JSONObject json = new JSONObject();
        try {
            json.put("userAccount", userName);
            json.put("passWord", passWord);
            json.put("loginDevice", "android");
            json.put("loginIP", loginIP);
        } catch (JSONException e1) {
            myApp.showLongToast("请求超时！");
        }

        (new Thread() {

            @Override
            public void run() {
                // Blocking HTTP call, which is why it runs off the main thread.
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/userLogin.do", json);
                Bundle b = new Bundle();
                // The credentials travel with the reply so the handler can store them after a
                // successful login.
                b.putString("jsonMsg", jsonStr);
                b.putString("userAccount", userName);
                b.putString("passWord", passWord);

                // The message's what must be MsgWhat.LOGIN, or the handler's switch ignores it and
                // the dialog stays open.
                Message message = new Message();
                message.setData(b);
                message.what = MsgWhat.LOGIN;
                hd.sendMessage(message);
            }
        }).start();
    }

    /**
     * Fixed two-entry list: index 0 is WeChat (type 1) and index 1 is QQ (type 2). The order
     * matters because init applies the margin params only to index 1.
     */
    public List<OtherLogin> initMoreLoginList() {
        List<OtherLogin> LoginList = new ArrayList<OtherLogin>();
        OtherLogin sign1 = new OtherLogin();
        sign1.setImg(R.drawable.ic_com_sina_weixin_sdk_logo);
        sign1.setName("微信登录");
        sign1.setType(1);
        LoginList.add(sign1);
        OtherLogin sign2 = new OtherLogin();
        sign2.setImg(R.drawable.ic_com_qq_sdk_logo);
        sign2.setName("QQ登录");
        sign2.setType(2);
        LoginList.add(sign2);
        return LoginList;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Receives the outcome of mTencent.loginWithOEM. Cancel and error show a toast and close the
     * QQ dialog; completion goes to doComplete.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            QQUtils.toastMessage(getActivity(), "取消操作");
            QQUtils.dismissDialog();
        }

        /**
         * Stores the openid and token on the Tencent instance, then starts signTask with the
         * openid as params[0]. doInBackground ignores the other three parameters.
         */
        protected void doComplete(JSONObject values) {
            try {
                mTencent.setOpenId(values.getString("openid"));
                mTencent.setAccessToken(values.getString("access_token"),
                        values.getString("expires_in"));
                new signTask().execute(values.getString("openid"), "2", "qwqwwqw", values.toString() + "openid" + mTencent.getOpenId() + "QQtake" + mTencent.getQQToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Object response) {
            // The QQ SDK delivers the login result as a JSONObject holding openid, access_token
            // and expires_in.
            JSONObject values = (JSONObject) response;
            doComplete(values);
        }

        @Override
        public void onError(UiError arg0) {
            QQUtils.toastMessage(getActivity(), "onError: " + arg0.errorDetail);
            QQUtils.dismissDialog();
        }

    }

    /**
     * Returns STATE_FINISH when the QQ id is already linked and the user details have been saved,
     * STATE_SET when the id exists but is not linked, and STATE_ERROR for a failed reply or an
     * exception.
     */
    public class signTask extends AsyncTask<String, Void, Integer> {
        private static final int STATE_FINISH = 1;
        private static final int STATE_SET = 2;
        private static final int STATE_ERROR = 0;
        /**
         * Separate from the fragment's own dialog field. It is shown in onPreExecute and dismissed
         * in onPostExecute.
         */
        private Dialog dialog;
        String gender;
        String nickname;
        String weixin_id;
        @Override
        protected Integer doInBackground(String... params) {
            JSONObject json = new JSONObject();
            weixin_id = params[0];
            try {
                json.put("id", weixin_id);
                // Type 2 marks the id as a QQ id. The same value is passed to
                // AddSignLoginInfoActivity later.
                json.put("type", 2);
                String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/checkUserByTencenId.do", json);
                JSONObject jsonObject = new JSONObject(jsonStr);

                // The constructor never returns null, so a bad reply is caught below instead of
                // being handled here.
                if (jsonObject != null) {
                    if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
                        if (Boolean.parseBoolean(jsonObject.get("setFlag").toString())) {
                            // For a linked account the server reply supplies the user ID, name and
                            // role directly, so no password is stored on this path.
                            myApp.putPrePoint("userID", jsonObject.get("userID").toString());
                            myApp.putPrePoint("userName", jsonObject.get("userName").toString());
                            myApp.putPrePoint("roleName", jsonObject.get("roleName").toString());
                            return STATE_FINISH;
                        } else {
                            return STATE_SET;
                        }
                    } else
                        return STATE_ERROR;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any exception from the request or from JSON parsing.
            return STATE_ERROR;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before the isAdded check so the dialog closes even when the fragment is
            // gone.
            if (dialog != null)
                dialog.dismiss();
            if (!isAdded()) return;
            // doInBackground always returns one of the three states, so this null branch is only a
            // guard.
            if (result == null) {
                Toast.makeText(getActivity(), R.string.error_msg, Toast.LENGTH_LONG).show();
            } else {
                switch (result) {
                    case STATE_ERROR:
                        Toast.makeText(getActivity(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                        break;
                    case STATE_FINISH:
                        getActivity().finish();
                        break;
                    case STATE_SET:
                        // Fetches the QQ profile so the next screen can be filled in with the
                        // user's nickname.
                        mInfo.getUserInfo(new IUiListener() {

                            @Override
                            public void onError(UiError arg0) {
                                QQUtils.toastMessage(getActivity(), "onError: " + arg0.errorDetail);
                                QQUtils.dismissDialog();
                            }

                            @Override
                            public void onComplete(Object arg0) {
                                JSONObject values = (JSONObject) arg0;
                                try {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(),
                                            AddSignLoginInfoActivity.class);
                                    // The extra key reads weixin_id even on the QQ path; the type
                                    // extra of 2 marks the source.
                                    intent.putExtra("weixin_id", weixin_id);
                                    intent.putExtra("user_name", values.getString("nickname"));
                                    intent.putExtra("type", 2);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onCancel() {
                                QQUtils.toastMessage(getActivity(), "onCancel");
                                QQUtils.dismissDialog();
                            }
                        });


                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loading dialog is on screen
            // for the whole request.
            dialog = new SysMessage(getActivity()).showLoading("正在处理数据...");
        }
    }
}
