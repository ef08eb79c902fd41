/*
 * Signs the user in with an email or phone number and password, or through WeChat, Weibo or a web
 * login screen, then loads the profile and finishes with RESULT_OK. Each route ends in a login
 * POST whose response headers are saved as the session token. fetchUserInfo then loads the profile
 * and starts NoticeService, and getHomeResp stores the account data, posts a LOGIN event and
 * finishes only after the home-feed request succeeds. The loading dialog opened at the start stays
 * up across these chained requests and is closed on the failure branches shown or when the final
 * request finishes.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.MessageEvent;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.bean.response.RegisterResp;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.common.service.NoticeService;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkHeader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;
import com.lanvivio.yixueyingxiang.weibo.AccessTokenKeeper;
import com.lanvivio.yixueyingxiang.weibo.Constants;
import com.lanvivio.yixueyingxiang.wxapi.WXRespHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */
public class LoginActivity extends CommonActivity {

    /**
     * Values saved under the LOGIN_TYPE preference after a successful login, recording which route
     * succeeded: 0 for password, 1 for WeChat, 2 for Weibo and 3 for the web login.
     */
    public static final int LOGIN_TYPE_ACCOUNT = 0;
    public static final int LOGIN_TYPE_WX = 1;
    public static final int LOGIN_TYPE_WB = 2;
    public static final int LOGIN_TYPE_YXY = 3;
    @BindView(R.id.user)
    EditText etUser;
    @BindView(R.id.psw)
    EditText etPsw;
    @BindView(R.id.wx_login)
    ImageView wxLogin;
    @BindView(R.id.weibo_login)
    ImageView weiboLogin;
    @BindView(R.id.yxy_login)
    ImageView yxyLogin;
    @BindView(R.id.forget)
    TextView forget;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.register)
    TextView register;
    /**
     * Request codes for the registration screen and the web login screen; results for both arrive
     * in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 15;
    private static final int REQUEST_YXY_LOGIN = 1001;

    /**
     * The context must be an Activity because of the cast. The caller gets either the RESULT_OK
     * set in getHomeResp or the registration result passed through.
     */
    public static void start4Result(Context context, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initHeadViews(View view) {
        super.initHeadViews(view);
        setTitle("登录");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    public void initBodyViews(View view) {

        // getUserAccount must not return null here, because its length is read to place the cursor
        // after the prefilled account.
        String userAccount = LoginUserProvider.getUserAccount();
        etUser.setText(userAccount);
        etUser.setSelection(userAccount.length());
    }

    @Override
    protected void setListeners() {
        wxLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        yxyLogin.setOnClickListener(this);
        login.setOnClickListener(this);
        forget.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        switch (id) {
            case R.id.wx_login:
                loginWX();
                break;
            case R.id.weibo_login:
                loginWeiBo();
                break;
            case R.id.yxy_login:
                loginYxy();
                break;
            case R.id.login:
                loginAccount();
                break;
            case R.id.forget:
                FindPasswordActivity.startAction(mContext);
                break;
            case R.id.register:
                // Registration is started for a result so that a successful sign-up also closes
                // this screen (see the REQUEST_REGISTER case).
                PhoneRegisterActivity.startAction(this, REQUEST_REGISTER);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads and resets the static flag WXRespHandler.isWXResp. When it is false on resume, the
        // loading dialog is dismissed and the flag is set back to true, so the next resume does
        // nothing.
        if (!WXRespHandler.isWXResp) {
            dismissLoadingDialog();
            WXRespHandler.isWXResp = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Weibo SSO handler first, whatever its codes, so that its
        // authorize listener can fire. The handler exists only after loginWeiBo has run.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGISTER:
                    //注册返回
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case REQUEST_YXY_LOGIN:
                    // Status defaults to 0 when the extra is missing; code and state are forwarded
                    // unchanged to the server login.
                    int status = data.getIntExtra("YXY_LOGIN_STATUS", 0);
                    String code = data.getStringExtra("YXY_LOGIN_CODE");
                    String state = data.getStringExtra("YXY_LOGIN_STATE");
                    handleYxyLoginResult(status, code, state);
                    break;
            }
        }
    }

    private void handleYxyLoginResult(int status, String code, String state) {
        // Only status 1 continues the login. Statuses 2 and 3 only show a message, and 0 or any
        // other value is ignored. No loading dialog needs closing, because loginYxy opens none.
        switch (status) {
            case 0:
                //无操作
                break;
            case 1:
                //成功
                oauthYXY(code, state);
                break;
            case 2:
                //失败
                showSnackBar("登录失败");
                break;
            case 3:
                //登录取消
                showSnackBar("登录取消");
                break;
        }
    }

    private void loginYxy() {
        // Opens the web login screen for a result; its outcome is handled under REQUEST_YXY_LOGIN.
        YXYLoginWebActivity.startAction(this, REQUEST_YXY_LOGIN, Urls.YXY_LOGIN, "");
    }

    private void oauthYXY(String eventCode, String state) {
        showLoadingDialog("登录中...");
        // Body for the OAuth login endpoint: source names the provider, code and state come from
        // the web login, and the remaining fields carry the registration ID and device details.
        Map<String, Object> map = new HashMap<>();
        map.put("source", "xctmr");
        map.put("code", eventCode);
        map.put("state", state);
        map.put("token", SoftApplication.getContextObject().getRegistrationID());
        map.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        map.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        map.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        map.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.OAUTH_LOGIN, map, RegisterResp.class, new RequestCallback<RegisterResp>() {
            @Override
            public void onSuccess(RegisterResp result) {
                // Any status other than "success" shows the server's reason and stops. On success
                // the dialog stays open for fetchUserInfo, and the sign-in is counted under the
                // provider name with the login code as the user ID.
                if ("success".equals(result.getStatus())) {
                    MobclickAgent.onProfileSignIn("xctmr", eventCode);
                    PreUtil.saveInt("LOGIN_TYPE", LOGIN_TYPE_YXY);

                    LoginUserProvider.saveEntrance(result.getEmail());
                    fetchUserInfo(result.getId(), result.getNickname(), "");
                } else {
                    showSnackBar(result.getReason());
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                showSnackBar("登录失败");
            }

            @Override
            public void parseHeaders(NetworkHeader header) {
                // The session token comes from the response headers, not the body, and is saved
                // through LoginUserProvider.
                LoginUserProvider.saveToken(header);
            }
        });
    }

    /**
     * 微信登录
     */
    private void loginWX() {
        //注册应用
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, new ProfileVariablesImpl().getWeixinAppkey(), false);
        // Registers the app ID with the WeChat SDK before any request is sent; both calls use the
        // same key from ProfileVariablesImpl.
        iwxapi.registerApp(new ProfileVariablesImpl().getWeixinAppkey());
        //判断是否安装微信客户端，未安装则提示
        if (!iwxapi.isWXAppInstalled()) {
            showSnackBar("未安装微信");
            // No dialog has been opened yet on this path, so this dismiss affects only one left
            // open from an earlier attempt.
            dismissLoadingDialog();
            return;
        }
        showLoadingDialog("登录中...");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The request asks for the user-info scope and uses the state "login", the same fixed
        // state that oauthWX sends to the server.
        req.state = "login";
        WXRespHandler.getInstance().sendReq(mContext, req, (status, eventCode) ->
        {
            // A status string other than success, cancel or fail matches no case, so nothing
            // happens and the loading dialog stays as it is.
            switch (status) {
                case "success":
                    oauthWX(eventCode);
                    break;
                case "cancel":
                    showSnackBar("登录取消");
                    dismissLoadingDialog();
                    break;
                case "fail":
                    showSnackBar("登录被拒绝");
                    dismissLoadingDialog();
                    break;
            }
        });
    }

    private void oauthWX(final String eventCode) {
        // Same request as oauthYXY apart from the source value and the fixed state "login"; the
        // code is the one returned by WeChat.
        showLoadingDialog("登录中...");
        Map<String, Object> map = new HashMap<>();
        map.put("source", "wechat");
        map.put("code", eventCode);
        map.put("state", "login");
        map.put("token", SoftApplication.getContextObject().getRegistrationID());
        map.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        map.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        map.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        map.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.OAUTH_LOGIN, map, RegisterResp.class, new RequestCallback<RegisterResp>() {
            @Override
            public void onSuccess(RegisterResp result) {
                if ("success".equals(result.getStatus())) {
                    // An empty account is passed on, so getHomeResp leaves the saved account
                    // unchanged after a social login.
                    MobclickAgent.onProfileSignIn("wechat", eventCode);
                    PreUtil.saveInt("LOGIN_TYPE", LOGIN_TYPE_WX);

                    LoginUserProvider.saveEntrance(result.getEmail());
                    fetchUserInfo(result.getId(), result.getNickname(), "");
                } else {
                    showSnackBar(result.getReason());
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                showSnackBar("登录失败");
            }

            @Override
            public void parseHeaders(NetworkHeader header) {
                LoginUserProvider.saveToken(header);
            }
        });
    }

    /**
     * Kept as a field because the Weibo SDK completes authorization through onActivityResult,
     * which forwards each result to this handler.
     */
    private SsoHandler mSsoHandler;

    /**
     * 微博登录
     */
    private void loginWeiBo() {
        showLoadingDialog("登录中...");
        // A new handler is created for each attempt and replaces any earlier one in the field.
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                // The expiry becomes a string by concatenation with an empty string. The whole
                // token is also written through AccessTokenKeeper before the server call, and
                // logoutWeibo reads it back from there.
                String token = oauth2AccessToken.getToken();
                String expireTime = "" + oauth2AccessToken.getExpiresTime();
                String uid = oauth2AccessToken.getUid();
                String refreshToken = oauth2AccessToken.getRefreshToken();
                //保存token
                AccessTokenKeeper.writeAccessToken(mContext, oauth2AccessToken);
                //登录验证
                oauthWeiBo("", "login", uid, token, refreshToken, expireTime);
            }

            @Override
            public void cancel() {
                showSnackBar("登录取消");
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                dismissLoadingDialog();
                showSnackBar("登录失败");
                // After an authorization error the Weibo token is revoked. No token is saved on
                // this path, so the revoke uses whatever AccessTokenKeeper last stored.
                logoutWeibo();
            }
        });
    }

    /**
     * Unlike the other providers, Weibo sends an empty code and passes the SDK's uid and tokens
     * directly. The uid is also the ID used when the sign-in is counted.
     */
    private void oauthWeiBo(String eventCode, String state, String uid, String token, String refreshToken, String expireTime) {
        showLoadingDialog("登录中...");
        Map<String, Object> map = new HashMap<>();
        map.put("source", "weibo");
        map.put("state", state);
        map.put("code", eventCode);
        map.put("userId", uid);
        map.put("accessToken", token);
        map.put("refreshToken", refreshToken);
        map.put("expirationDate", expireTime);
        map.put("token", SoftApplication.getContextObject().getRegistrationID());
        map.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        map.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        map.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        map.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.OAUTH_LOGIN, map, RegisterResp.class, new RequestCallback<RegisterResp>() {
            @Override
            public void onSuccess(RegisterResp result) {
                if ("success".equals(result.getStatus())) {
                    MobclickAgent.onProfileSignIn("weibo", uid);
                    PreUtil.saveInt("LOGIN_TYPE", LOGIN_TYPE_WB);

                    LoginUserProvider.saveEntrance(result.getEmail());
                    fetchUserInfo(result.getId(), result.getNickname(), "");
                } else {
                    showSnackBar(result.getReason());
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                showSnackBar("登录失败");
            }

            @Override
            public void parseHeaders(NetworkHeader header) {
                LoginUserProvider.saveToken(header);
            }
        });
    }

    /**
     * 账户登录
     */
    private void loginAccount() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                this.getWindow().peekDecorView().getWindowToken(), 0);
        // Validation runs in order: both fields must be non-empty, then an account containing "@"
        // must pass isValidEmail and any other account must pass isValidPhone. For example, "a@b"
        // is checked only as an email.
        final String user = etUser.getText().toString();
        String password = etPsw.getText().toString();
        if (TextUtils.isEmpty(user)) {
            showSnackBar("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showSnackBar("密码不能为空");
            return;
        }
        if (user.contains("@")) {
            if (!FormUtil.isValidEmail(user)) {
                showSnackBar("请检查邮箱");
                return;
            }
        } else {
            if (!FormUtil.isValidPhone(user)) {
                showSnackBar("请检查手机号");
                return;
            }
        }
        String psw = "";
        try {
            // If the conversion throws, psw keeps the empty string set above and is sent that way.
            psw = new String(password.getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showLoadingDialog("登录中...");
        Map<String, Object> map = new HashMap<>();
        map.put("email", user);
        map.put("password", psw);
        map.put("token", SoftApplication.getContextObject().getRegistrationID());
        map.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        map.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        map.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        map.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.LOGIN, map, RegisterResp.class, new RequestCallback<RegisterResp>() {
            @Override
            public void onSuccess(RegisterResp result) {

                if ("success".equals(result.getStatus())) {
                    // Unlike the social logins, the typed account is passed to fetchUserInfo, so
                    // getHomeResp saves it and initBodyViews prefills it next time.
                    MobclickAgent.onProfileSignIn(user);

                    LoginUserProvider.saveEntrance(result.getEmail());
                    PreUtil.saveInt("LOGIN_TYPE", LOGIN_TYPE_ACCOUNT);

                    fetchUserInfo(result.getId(), result.getNickname(), user);
                } else {
                    String reason = result.getReason();
                    // The server reason auth_error is shown as a wrong-account-or-password
                    // message; any other reason is shown as received.
                    if ("auth_error".equals(reason)) {
                        showSnackBar("用户名或密码错误");
                    } else {
                        showSnackBar(reason);
                    }
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissLoadingDialog();
                showSnackBar("登录失败");
            }

            @Override
            public void parseHeaders(NetworkHeader header) {
                LoginUserProvider.saveToken(header);
            }
        });
    }

    /**
     * Final step of every login. The id, nickname, account and profile are saved only when the
     * home-feed request succeeds, so a failure here saves none of them.
     */
    private void getHomeResp(int id, String nickname, String userAccount, UserInfoBean userInfoBean) {
        String url = Urls.BANNERS_FEED_HIGH;

        RequestCallback<HomeResp> callback = new RequestCallback<HomeResp>() {
            @Override
            public void onSuccess(HomeResp result) {
                LoginUserProvider.saveAuthorId(id);
                if (!TextUtils.isEmpty(userAccount)) {
                    LoginUserProvider.saveUserAccount(userAccount);
                }
                LoginUserProvider.saveAuthorName(nickname);
                LoginUserProvider.saveUserInfo(userInfoBean);
                result.getData();
                // Observers hear about the login over EventBus before the device info is
                // submitted, is_refresh_challenge is set to true and the result is returned.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.LOGIN, ""));
                DeviceManager.submitDeviceInfo("(LoginActivity)");
                MobclickAgent.onEvent(mContext, "signIn");
                PreUtil.saveBoolean("is_refresh_challenge", true);

                Intent intent = new Intent();
                intent.putExtra("registerType", "login");
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                showSnackBar("登录失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        };
        objectGetRequest(url, HomeResp.class, callback);
    }

    private void fetchUserInfo(int id, String nickName, String userAccount) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", id);
        // The profile is requested by the numeric user ID returned from login, and its data goes
        // to getHomeResp, which saves it.
        objectGetRequest(Urls.PROFILE, map, UserInfoResp.class, new RequestCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp result) {
                UserInfoBean userInfoBean = result.getData();
                Intent intent = new Intent(SoftApplication.getContextObject(), NoticeService.class);
                // NoticeService is started once the profile loads, before the home-feed request is
                // made.
                startService(intent);
                getHomeResp(id, nickName, userAccount, userInfoBean);
            }

            @Override
            public void onFailure(String errorMsg) {
                showSnackBar("登录失败");
                dismissLoadingDialog();
            }
        });
        // loginIM runs right after the profile request is sent, without waiting for its result, so
        // it runs even if the profile fetch later fails.
        LoginUserProvider.loginIM();
    }

    /**
     * Revokes the stored Weibo access token through Weibo's OAuth revoke endpoint, sending the
     * token and the app key; the outcome is only logged.
     */
    public void logoutWeibo() {
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", AccessTokenKeeper.readAccessToken(mContext).getToken());
        map.put("appkey", Constants.APP_KEY);
        objectPostRequest("https://api.weibo.com/oauth2/revokeoauth2", map, BaseResp.class, new RequestCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp result) {
                LogD("微博登出:" + result.getResult());
            }

            @Override
            public void onFailure(String errorMsg) {
                LogE(errorMsg);
            }
        });
    }
}
