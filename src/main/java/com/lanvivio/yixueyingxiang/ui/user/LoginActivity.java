/*
 * A login screen with three ways in: a password login by email or phone, WeChat auth, and Weibo
 * SSO. For a password login, toLogin validates the input, loginData posts it, and on success user
 * info is saved, home data is refetched, device info is submitted and toBackFinish closes the
 * screen. toBackFinish returns RESULT_OK with a position extra when a caller used start4Result and
 * the user is now logged in. The WeChat path sends an auth request and finishes at once; a
 * "WX_login" broadcast with what=finish also closes the screen. The Weibo path gets its result
 * back through onActivityResult into the SSO handler, whose listener posts the tokens in
 * oauth_login.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.bean.CacheModel;
import com.lanvivio.yixueyingxiang.bean.MessageBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.net.response.RegisterResp;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;
import com.lanvivio.yixueyingxiang.weibo.AccessTokenKeeper;
import com.lanvivio.yixueyingxiang.weibo.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {
    /**
     * Both are looked up in onCreate and read by toLogin.
     */
    private EditText etUser;
    private EditText etPsw;
    private Context mContext;
    Receiver receiver;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it with a dialog tied to
     * the newest activity, and the static show/hide methods act on that one.
     */
    private static LoadingDialog mProgressDialog;

    /**
     * -1 means the screen was not started through start4Result. Once set, it keeps its value for
     * later launches in the same process, because nothing in this class sets it back.
     */
    private static int mCode = -1;

    /**
     * Set only by the three-argument start4Result and sent back as the "position" extra; like
     * mCode, it is never reset here.
     */
    private static int mPosition = -1;
    /**
     * 微博授权处理类，提供登录等功能
     */
    SsoHandler ssoHandler;
    /**
     * 微博授权回调接口
     */
    WeiboAuthListener authListener = new WeiboAuthListener() {

        // The screen finishes first; then the token is parsed, stored through AccessTokenKeeper,
        // and sent to the server.
        @Override
        public void onComplete(Bundle values) {
            finish();
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            String  access_token = mAccessToken.getToken();
            // The long expiry time is turned into a decimal string by appending it to an empty
            // string.
            String  expires_in   = mAccessToken.getExpiresTime() + "";
            String  uid          = mAccessToken.getUid();
            String  refresh_token= mAccessToken.getRefreshToken();
            // 保存 Token
            AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
            // No auth code exists on this path because Weibo hands over the tokens themselves, so
            // code is empty and state is "login".
            oauth_login("", "login", uid, access_token, refresh_token, expires_in);
        }

        @Override
        public void onWeiboException(WeiboException wbException) {
            wbException.printStackTrace();
        }

        @Override
        public void onCancel() {
            Print.debug("onCancel");
        }
    };

    @Bind(R.id.title_name)
    TextView titleName;

    @Bind(R.id.from)
    TextView from;

    /**
     * Each of these ButterKnife click targets passes null to the public variant that takes a View,
     * which never reads its argument.
     */
    @OnClick(R.id.wx_login)
    void toLoginWx() {
        toLoginWx(null);
    }

    @OnClick(R.id.weibo_login)
    void toLoginWeiBo() {
        toLoginWeiBo(null);
    }

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.login)
    void toLogin() {
        toLogin(null);
    }

    @OnClick(R.id.forget)
    void toForget() {
        toForget(null);
    }

    @OnClick(R.id.register)
    void toRegister() {
        toRegister(null);
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. Storing code in mCode
     * is what later lets toBackFinish set a result.
     */
    public static void start4Result(Context context, int code) {
        mCode = code;
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, code);
    }

    /**
     * For example, start4Result(ctx, 7, 3) followed by a successful login returns RESULT_OK with
     * position 3 to the caller's onActivityResult for request 7.
     */
    public static void start4Result(Context context, int code, int position) {
        mCode = code;
        mPosition = position;
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, code);
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the flag "update_psw" opens the screen; any other value, null included, does nothing.
     */
    public static void startAction(Context context, String flag) {
        if ("update_psw".equals(flag)) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected ViewGroup getRootView() {
        ViewGroup viewGroup = (ViewGroup) AppUtil.inflate(R.layout.activity_login);
        return viewGroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        ((TextView) findViewById(R.id.from)).setText("返回");
        ((TextView) findViewById(R.id.title_name)).setText("登录");

        etUser = (EditText) findViewById(R.id.user);
        etPsw = (EditText) findViewById(R.id.psw);

        // Listens for "WX_login" broadcasts for as long as this activity lives. It is registered
        // on every create and unregistered in onDestroy, so the two calls stay paired.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WX_login");
        mContext.registerReceiver(receiver, intentFilter);

        // Must run before any showDialog call, or the static dialog still belongs to an earlier
        // instance or is null.
        initLoadingDialog();

        // Prefills the last saved account and puts the cursor at its end; a saved "abc" gives
        // selection 3.
        String user = PreUtils.loadString("user", "");
        etUser.setText(user);
        etUser.setSelection(user.length());
    }

    @Override
    protected void onDestroy() {
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a dialog left showing when the user returns, for example after the Weibo SSO
        // screen.
        hideDialog();
    }

    /**
     * 登录
     */
    public void toLogin(View view) {

        String user = etUser.getText().toString();
        final String psw = etPsw.getText().toString();
        // Any "@" selects the email check, so "a@b" is checked as an email and never as a phone
        // number.
        if (user.contains("@")) {
            if (!FormUtil.isValidEmail(user)) {
                APP.showTip(mContext, "请检查邮箱");
                return;
            }
        } else {
            if (!FormUtil.isValidPhone(user)) {
                APP.showTip(mContext, "请检查手机号");
                return;
            }
        }


        // These empty checks run only once the format checks above have passed.
        if ("".equals(user)) {
            APP.showTip(mContext, "账号不能为空");
        } else if ("".equals(psw)) {
            APP.showTip(mContext, "密码不能为空");
        } else {
            loginData(user, psw);
        }

    }

    /**
     * 微信登录
     */
    public void toLoginWx(View view) {
        // The flag is saved before the install check, so it is set even when WeChat turns out to
        // be missing.
        PreUtils.saveBoolean("WXlogin", true);
        if (APP.mWeixinApi.isWXAppInstalled()) {
            showDialog();
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            APP.mWeixinApi.sendReq(req);
            // The screen closes right after the request is sent, without waiting for the WeChat
            // reply.
            finish();
        } else {
            APP.showTip(mContext, "未安装微信");
        }

    }


    public void toLoginWeiBo(View view) {
        showDialog();
        AuthInfo authInfo = new AuthInfo(this, ShareUtil.APP_KEY, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The handler is kept in a field because onActivityResult must pass the SSO result back to
        // this same handler.
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(authListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded here; the SSO handler needs it to complete authorization and
        // call authListener.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Encodes the password with the platform default charset and decodes the bytes as UTF-8. If
     * that throws, pwd stays empty. The account goes under the "email" key whether it is an email
     * or a phone number.
     */
    private void loginData(final String user, String psw) {
        String pwd ="";
        try {
            pwd = new String (psw.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("email", user);
        map.put("password", pwd);
        map.put("token",APP.uuid);
        final View view = findViewById(R.id.login);
        // The login button stays unfocusable during the request and becomes focusable again only
        // on a "fail" reply.
        view.setFocusable(false);

        showDialog();

        MyRequest<RegisterResp> myRequest = new MyRequest<RegisterResp>(Request.Method.POST, RegisterResp.class, Constant.login,
                new Response.Listener<RegisterResp>() {
                    @Override
                    public void onResponse(RegisterResp response) {
                        hideDialog();
                        // A status other than "success" or "fail" only hides the dialog.
                        if ("success".equals(response.getStatus())) {
                            AppUtil.saveEntrance(response.getEmail());
                            PreUtils.saveBoolean("isWXlogin", false);
                            PreUtils.saveBoolean("isWeibologin", false);
                            APP.saveUserInfo(response.getId(), response.getNickname(), user);
                            APP.showTip(mContext, "登录成功");
                            getHomeResp();
                            // Device info is built on first need and then submitted whether it was
                            // just built or already there.
                            if (APP.DeviceInfo == null) {
                                AppUtil.initDeviceInfo(mContext);
                            }
                                APP.submitDeviceInfo(APP.DeviceInfo);
                            toBackFinish(null);
                        } else if ("fail".equals(response.getStatus())) {
                            view.setFocusable(true);
                            APP.showTip(mContext, "用户名或密码错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                hideDialog();
                APP.showTip(mContext, "请检查网络");
            }
        }, map) {
        };
        APP.getQueue().add(myRequest);
    }

    /**
     * mPosition is checked first, so a position launch takes the first branch; both branches need
     * the user to be logged in. With neither set, or with no login, the screen finishes without
     * setting a result, and the caller sees Android's default RESULT_CANCELED.
     */
    public void toBackFinish(View view) {
        if (mPosition != -1 && APP.isLogin()) {
            Print.i("position");
            Intent intent = new Intent();
            intent.putExtra("position", mPosition);
            this.setResult(Activity.RESULT_OK, intent);
        } else if (mCode != -1 && APP.isLogin()) {
            Print.i("mCode");
            Intent intent = new Intent();
            intent.putExtra("position", mPosition);
            this.setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    /**
     * 注册
     */
    public void toRegister(View view) {
        // Finishing first keeps the login screen out of the back stack behind the next screen.
        finish();
        PhoneRegisterActivity.startAction(mContext);
    }

    /**
     * 忘记密码
     */
    public void toForget(View view) {
        finish();
        FindPasswordActivity.startAction(mContext);
    }

    /**
     * Back goes through toBackFinish so that a logged-in caller still gets its result.
     */
    @Override
    public void onBackPressed() {
        toBackFinish(null);
    }

    /**
     * Does nothing when no dialog exists or it is already showing.
     */
    public static void showDialog() {
        System.out.println("show");
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public static void hideDialog() {
        System.out.println("hide");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void initLoadingDialog() {
        mProgressDialog = new LoadingDialog(this);
    }

    /**
     * 获得首页数据
     */
    public void getHomeResp() {
        // Refreshes the cached home list after a login; the request sends no parameters.
        MyRequest<HomeResp> myRequest = new MyRequest<HomeResp>(Request.Method.GET, HomeResp.class, Constant.getHomeData,
                new Response.Listener<HomeResp>() {
                    @Override
                    public void onResponse(HomeResp response) {
                        List<MessageBean> messageBeanList = response.getData();
                        CacheModel.reloadHome(messageBeanList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                APP.showTip(mContext, "请检查网络");
            }
        }, null);
        APP.getQueue().add(myRequest);
    }

    /**
     * The source is always "weibo" and token is the app's uuid.
     */
    private void oauth_login(String code, String state , String userId, String accessToken,
             String refreshToken, String expirationDate) {
        Map<String, String> map = new HashMap<>();
        map.put("source", "weibo");
        map.put("token",APP.uuid);
        map.put("state",state);
        map.put("code", code);
        map.put("userId", userId);
        map.put("accessToken", accessToken);
        map.put("refreshToken", refreshToken);
        map.put("expirationDate", expirationDate);

        MyRequest<RegisterResp> myRequest = new MyRequest<RegisterResp>(Request.Method.POST, RegisterResp.class, Constant.oauth_login,
                new Response.Listener<RegisterResp>() {
                    @Override
                    public void onResponse(RegisterResp response) {
                        // Only a "success" reply is saved as a login, and the nickname saved is
                        // blank.
                        if (!"success".equals(response.getStatus())) {
                            return;
                        }
                        // The account name saved is empty because a Weibo login has no local
                        // username.
                        APP.saveUserInfo(response.getId(),response.getNickname(), "");
                        PreUtils.saveBoolean("isWeibologin", true);
                        AppUtil.saveEntrance(response.getEmail());
                        APP.showTip(mContext, "微博登录");
                        Intent intent = new Intent();
                        // Tells registered listeners to refresh user info once the Weibo login is
                        // stored.
                        intent.setAction("Weibo_login");
                        intent.putExtra("what", "user_info");
                        sendBroadcast(intent);
                        getHomeResp();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }, map) {
        };
        APP.getQueue().add(myRequest);
    }
    /**
     * Only what="finish" closes the screen; any other extra, or none, is ignored.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getStringExtra("what");
            if ("finish".equals(what)) {
                toBackFinish(null);
            }
        }
    }
}
