/*
 * Registers a new account with a phone number and an SMS code, or signs in through WeChat, Weibo
 * or the yxy web login, and returns RESULT_OK with the chosen registerType to the caller. The code
 * request is two network steps: a captcha key is fetched first, then the code is requested with an
 * MD5 checksum built from that key. Phone registration saves the login data straight from its
 * response. Each third-party flow instead posts an OAuth request, then fetches the profile and the
 * banners feed, and saves the login state only after the feed succeeds. A 60-second CountDownTimer
 * and the mCancel flag lock the code button, and finish() stops both.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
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
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.CaptchaRefreshResp;
import com.lanvivio.yixueyingxiang.app.bean.response.HomeResp;
import com.lanvivio.yixueyingxiang.app.bean.response.RegisterResp;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.RequestSender;
import com.lanvivio.yixueyingxiang.app.framework.core.net.NetworkHeader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestMethod;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestModel;
import com.lanvivio.yixueyingxiang.app.framework.utils.Clickable4Author;
import com.lanvivio.yixueyingxiang.app.framework.utils.CommentBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.MD5Util;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;
import com.lanvivio.yixueyingxiang.wxapi.WXRespHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen is launched for a result through startAction, and it always finishes with RESULT_OK
 * plus a registerType extra once a registration or login succeeds. The header, body and listener
 * hooks are supplied by CommonActivity, and clicks arrive in onClickEvent by view id.
 */
public class PhoneRegisterActivity extends CommonActivity {
    /**
     * Request code for YXYLoginWebActivity. onActivityResult handles a result only when both this
     * code and RESULT_OK match.
     */
    private static final int REQUEST_YXY_LOGIN = 1008;
    @BindView(R.id.nick)
    EditText mEdtNick;
    @BindView(R.id.phone)
    EditText mEdtPhone;
    @BindView(R.id.set_password)
    EditText mEdtPsw;
    @BindView(R.id.verification_code)
    EditText mEdtVerification;
    @BindView(R.id.get_verification)
    Button mBtnGetCode;
    @BindView(R.id.agreement)
    TextView agreement;
    @BindView(R.id.register)
    Button register;
    @BindView(R.id.wx_login)
    ImageView wxLogin;
    @BindView(R.id.weibo_login)
    ImageView weiboLogin;
    @BindView(R.id.yxy_login)
    ImageView yxyLogin;
    /**
     * 验证码倒计时是否已取消
     */
    private boolean mCancel;
    /**
     * Kept as a field so that onActivityResult can pass the Weibo authorization result back to the
     * handler that started it. It stays null until the Weibo button is first pressed.
     */
    private SsoHandler mSsoHandler;
    /**
     * Set in onClickEvent before each flow starts, and put into the result intent by both success
     * paths. The caller can therefore tell whether "register", "wechat", "weibo" or "yxy" finished
     * the screen.
     */
    private String registerType;
    /**
     * The timer counts down 60000 ms and ticks every 1000 ms. It is started only after the server
     * confirms that the code was sent, and it is cancelled in finish().
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction. For example, 42,700 ms left becomes 42, so the
            // button reads "42s".
            int time = (int) (millisUntilFinished / 1000);
            changeCodeStatus(time);
        }

        @Override
        public void onFinish() {
            finishCodeStatus();
        }
    };

    public static void startAction(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhoneRegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Once mCancel is true, ticks that arrive after finish() leave the button untouched.
     */
    protected void changeCodeStatus(int sec) {
        if (!mCancel) {
            mBtnGetCode.setEnabled(false);
            mBtnGetCode.setText(sec + "s");
        }
    }

    /**
     * Runs when the 60 seconds run out and turns the button back into a retry button.
     */
    protected void finishCodeStatus() {
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText("重新获取");
    }

    @Override
    protected void initHeadViews(View headViews) {
        super.initHeadViews(headViews);
        setTitle("注册");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_register_phone;
    }

    @Override
    public void initBodyViews(View bodyViews) {
        // Opens the bundled HTML agreement from the assets in BrowserActivity and logs an
        // analytics event first.
        View.OnClickListener goAgree = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "userAgreement");
                BrowserActivity.startAction(mContext, "file:///android_asset/user_agreement.html", "有康爱帮协议");
            }
        };
        // 用户协议
        String agr = getResources().getString(R.string.agree);
        String agrt = getResources().getString(R.string.agreement);
        // CommentBuilder joins the two strings and makes the agreement part clickable. The
        // LinkMovementMethod on the next line is what lets the TextView pass those clicks to the
        // span.
        agreement.setText(CommentBuilder.getBuilder2(agr, agrt, new Clickable4Author(goAgree)));
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void setListeners() {
        // All five buttons use the activity as their listener, so CommonActivity passes every
        // click on to onClickEvent with the view id.
        mBtnGetCode.setOnClickListener(this);
        register.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        yxyLogin.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View v) {
        switch (id) {
            case R.id.get_verification:
                //获取验证码
                dismissSoftKeyboard();
                getVerification();
                break;
            case R.id.weibo_login:
                //微博登录
                registerType = "weibo";
                loginWeiBo();
                break;
            case R.id.wx_login:
                registerType = "wechat";
                //微信登录
                loginWx();
                break;
            case R.id.yxy_login:
                //有应用登录
                registerType = "yxy";
                loginYxy();
                break;
            case R.id.register:
                //注册
                dismissSoftKeyboard();
                registerType = "register";
                // The View argument is unused by toRegister, which is why null is passed here.
                toRegister(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 微信还没有返回结果
        if (!WXRespHandler.isWXResp) {
            dismissLoadingDialog();
            // 设置旗帜
            WXRespHandler.isWXResp = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Weibo callback is forwarded first, for any request code. The handler exists only
        // after loginWeiBo has run.
        super.onActivityResult(requestCode, resultCode, data);
        // 微博回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_YXY_LOGIN) {
            // When the status extra is missing it defaults to 0, which falls into the default
            // branch of handleYxyLoginResult and does nothing.
            handleYxyLoginResult(data.getIntExtra("YXY_LOGIN_STATUS", 0),
                    data.getStringExtra("YXY_LOGIN_CODE"), data.getStringExtra("YXY_LOGIN_STATE"));
        }
    }

    /**
     * Maps the status from the web login: 1 exchanges the code and state through oauthYXY, 2 and 3
     * show a message, and any other value is ignored.
     */
    private void handleYxyLoginResult(int errCode, String code, String state) {
        switch (errCode) {
            case 1:
                //登录成功
                oauthYXY(code, state);
                break;
            case 2:
                //登录失败
                showSnackBar("登录失败");
                break;
            case 3:
                //登录取消
                showSnackBar("登录取消");
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerification() {
        // 检测手机号是否合规
        final String phone = mEdtPhone.getText().toString();
        // The phone must be non-empty and must pass FormUtil.isValidPhone before any network call
        // is made.
        if ("".equals(phone) | !FormUtil.isValidPhone(phone)) {
            showSnackBar("请检查手机号");
            return;
        }
        Map<String, Object> headers = new HashMap<>();
        // This header is sent with the captcha GET. The response carries the key that
        // sendVerifyCode signs.
        headers.put("X-Requested-With", "XMLHttpRequest");
        RequestModel captchaRequest = new RequestModel(
                Urls.CAPTCHA, headers, RequestMethod.GET, CaptchaRefreshResp.class,
                new RequestCallback<CaptchaRefreshResp>() {
                    @Override
                    public void onSuccess(CaptchaRefreshResp response) {
                        // The captcha key is used only to chain into the code request. When the
                        // captcha request fails, the empty onFailure ends the flow without any
                        // message.
                        sendVerifyCode(phone, response.getKey());
                    }

                    @Override
                    public void onFailure(String des) {
                    }
                });
        RequestSender.sendRequest(captchaRequest);
    }

    /**
     * Requests the SMS code. The phone and the captcha key are sent together with a checksum, so
     * the request is tied to the key that was just fetched.
     */
    private void sendVerifyCode(final String phone, String key) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("key", key);
        // The checksum input is the key, a fixed middle segment and the phone, joined by colons.
        // For example, key "k1" and phone "13800000000" give "k1:" followed by that segment, ":"
        // and "13800000000". MD5Util then hashes the whole string.
        String str = key + ":" + "YOUR_CHECKSUM_SECRET" + ":" + phone;
        params.put("checksum", MD5Util.stringMD5(str));
        objectPostRequest(Urls.PHONE_CODE_NEW, params, BaseResp.class,
                new RequestCallback<BaseResp>() {

                    @Override
                    public void onSuccess(BaseResp response) {
                        // The countdown starts only on result "success". mCancel is cleared so
                        // that onTick can update the button again after a previous finish.
                        if ("success".equals(response.getResult())) {
                            // 开始验证码倒计时60s
                            mBtnGetCode.setEnabled(false);
                            timer.start();
                            mCancel = false;
                            showSnackBar("验证码发送成功");
                        } else if ("invalid_phone".equals(response.getReason())) {
                            showSnackBar("无效的手机号码");
                        } else {
                            showSnackBar(response.getReason());
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        LogE(reason);
                    }
                });
    }

    /**
     * Validates the form in a fixed order: nickname present, nickname format, phone, code, then
     * password. The first failing check shows a message and returns, so only one problem is
     * reported per tap.
     */
    private void toRegister(View v) {
        // 验证输入的数据是否满足要求
        String nick = mEdtNick.getText().toString();
        String phone = mEdtPhone.getText().toString();
        String code = mEdtVerification.getText().toString();
        // Despite its name, this holds the password field text exactly as typed. No hashing is
        // applied in this method before it is sent.
        String md5Psw = mEdtPsw.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            showSnackBar("请输入昵称");
            return;
        }
        if (!FormUtil.isValidNickName(nick)) {
            showSnackBar("用户名只允许数字、字母和汉字");
            return;
        }
        if (TextUtils.isEmpty(phone) | !FormUtil.isValidPhone(phone)) {
            showSnackBar("请检查手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showSnackBar("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(md5Psw)) {
            showSnackBar("请输入新密码");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // 组装提交用的键值对

        params.put("phone", phone);
        params.put("password", md5Psw);
        params.put("nickname", nick);
        params.put("code", code);
        // Every register and OAuth request carries the same device block: the registration ID from
        // SoftApplication and four fields from DeviceManager.
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());

        objectPostRequest(Urls.PHONE_REGISTER, params, RegisterResp.class,
                new RequestCallback<RegisterResp>() {

                    @Override
                    public void onSuccess(RegisterResp response) {
                        // Phone registration checks getResult(), while the OAuth handlers check
                        // getStatus(). On success the id, the phone as the account, the nickname
                        // and the email as the entrance are saved, and cert_status is reset to
                        // "0". The profile and feed steps are not used here.
                        if ("success".equals(response.getResult())) {
                            MobclickAgent.onEvent(mContext, "register");
                            LoginUserProvider.saveAuthorId(response.getId());// 将用户id存入偏好设置文件中

                            LoginUserProvider.saveUserAccount(phone); // 用户帐号
                            LoginUserProvider.saveAuthorName(response.getNickname()); // 用户昵称

                            PreUtil.saveString("cert_status", "0");
                            LoginUserProvider.saveEntrance(response.getEmail());
                            DeviceManager.submitDeviceInfo("(PhoneRegisterActivity)");

                            Intent intent = new Intent();
                            intent.putExtra("registerType", registerType);
                            setResult(Activity.RESULT_OK, intent);
                            PhoneRegisterActivity.this.finish();
                        } else {
                            // 注册失败
                            int err = -1;
                            // A switch on a null String throws a NullPointerException, so a
                            // missing reason is first replaced with "". That value matches no case
                            // and leaves err at -1.
                            switch (response.getReason() == null ? "" : response.getReason()) {
                                case "exist_user":
                                    err = 0;
                                    break;
                                case "exist_nickname":
                                    err = 1;
                                    break;
                                case "invalid_code":
                                    err = 2;
                                    break;
                                case "invalid_phone":
                                    err = 3;
                                    break;
                                default:
                                    break;
                            }
                            // Known reasons go to fixed messages through err codes 0 to 3. For any
                            // unknown reason, including a missing one, the default branch shows
                            // getReason() unchanged.
                            switch (err) {
                                case 0:
                                    showSnackBar("用户已存在");
                                    break;
                                case 1:
                                    showSnackBar("昵称已存在");
                                    break;
                                case 2:
                                    showSnackBar("无效的验证码");
                                    break;
                                case 3:
                                    showSnackBar("无效的手机号码");
                                    break;
                                default:
                                    showSnackBar(response.getReason());
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        LogE(reason);
                    }

                    @Override
                    public void parseHeaders(NetworkHeader header) {
                        // The session token is taken from the response headers rather than the
                        // body. It is saved by the parseHeaders hook, which runs alongside
                        // onSuccess.
                        LoginUserProvider.saveToken(header);
                    }
                });
    }

    private void loginYxy() {
        // Starts the web login for a result. The outcome comes back through onActivityResult and
        // then handleYxyLoginResult.
        YXYLoginWebActivity.startAction(this, REQUEST_YXY_LOGIN, Urls.YXY_LOGIN, "");
    }

    /**
     * Exchanges the code and state from the web login for a session, using the source tag "xctmr".
     * The loading dialog shown here stays open until fetchUserInfo or getHomeResp closes it, or
     * until a failure branch does.
     */
    private void oauthYXY(String code, String state) {
        showLoadingDialog("登录中...");
        Map<String, Object> params = new HashMap<>();
        // 组装提交用的键值对
        params.put("source", "xctmr");
        params.put("code", code);
        params.put("state", state);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.OAUTH_LOGIN, params, RegisterResp.class,
                new RequestCallback<RegisterResp>() {

                    @Override
                    public void onSuccess(RegisterResp response) {
                        if ("success".equals(response.getStatus())) {
                            MobclickAgent.onProfileSignIn("xctmr", code);
                            // LOGIN_TYPE records which provider signed in: 1 for WeChat, 2 for
                            // Weibo and 3 for this flow.
                            PreUtil.saveInt("LOGIN_TYPE", 3);
                            LoginUserProvider.saveEntrance(response.getEmail());
                            // 获取用户信息并发起跳转
                            fetchUserInfo(response.getId(), response.getNickname(), "");
                        } else {
                            showSnackBar(response.getReason());
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        dismissLoadingDialog();
                        showSnackBar("登录失败");
                    }

                    @Override
                    public void parseHeaders(NetworkHeader header) {
                        LoginUserProvider.saveToken(header);
                    }
                });
    }

    private void loginWeiBo() {
        // A new handler is created on each tap and replaces the old one. onActivityResult always
        // forwards to the latest handler.
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                String accessToken = token.getToken();
                long expiresTime = token.getExpiresTime();
                String uid = token.getUid();
                String refreshToken = token.getRefreshToken();
                // Weibo needs no code here, because the SDK token, uid and refresh token go to the
                // server directly. The state is "register", and the expiry time is sent as a
                // decimal string.
                String code = "";
                String state = "register";
                oauthLoginWeibo(code, state, uid, accessToken, refreshToken, expiresTime + "");
            }

            @Override
            public void cancel() {
                showSnackBar("登录取消");
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                showSnackBar("登录失败");
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Sends the Weibo credentials to the shared OAuth endpoint with source "weibo". On success it
     * follows the same profile and feed chain as the other providers.
     */
    private void oauthLoginWeibo(String code, String state, String userId, String accessToken, String refreshToken, String expirationDate) {
        Map<String, Object> params = new HashMap<>();
        // 组装提交用的键值对
        params.put("source", "weibo");
        params.put("state", state);
        params.put("code", code);
        params.put("userId", userId);
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        params.put("expirationDate", expirationDate);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.OAUTH_LOGIN, params, RegisterResp.class,
                new RequestCallback<RegisterResp>() {

                    @Override
                    public void onSuccess(RegisterResp response) {
                        // This handler reads the status field before it fetches the user profile.
                        if ("success".equals(response.getStatus())) {
                            PreUtil.saveInt("LOGIN_TYPE", 2);
                            LoginUserProvider.saveEntrance(response.getEmail());
                            // 获取用户信息并发起跳转
                            fetchUserInfo(response.getId(), response.getNickname(), "");
                        } else {
                            showSnackBar(response.getReason());
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        dismissLoadingDialog();
                        showSnackBar("登录失败");
                    }

                    @Override
                    public void parseHeaders(NetworkHeader header) {
                        LoginUserProvider.saveToken(header);
                    }
                });
    }

    private void loginWx() {
        // 判断是否安装了微信
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, new ProfileVariablesImpl().getWeixinAppkey(), false);
        api.registerApp(new ProfileVariablesImpl().getWeixinAppkey());
        if (api.isWXAppInstalled()) {
            // The dialog is shown only when WeChat is installed. Without WeChat the method returns
            // before any request, so no dialog is left open.
            showLoadingDialog("登录中...");
        } else {
            showSnackBar("未安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope "snsapi_userinfo" asks for user-info access, and the state "login" is sent
        // again in oauthLoginWechat.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        WXRespHandler.getInstance().sendReq(mContext,
                req, new WXRespHandler.OnWXFinishedListener() {
                    @Override
                    // 微信授权完成，调用登录接口
                    public void onWXFinish(String status, String code) {
                        // Only "success" continues to the server login. "cancel" and "fail" close
                        // the dialog, and any other status leaves it to onResume.
                        switch (status) {
                            case "success":
                                // 获取成功
                                oauthLoginWechat(code);
                                break;
                            case "cancel":
                                showSnackBar("登录取消");
                                dismissLoadingDialog();
                                break;
                            case "fail":
                                showSnackBar("登录被拒绝");
                                dismissLoadingDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Same OAuth exchange as the other providers, with source "wechat" and the code from WeChat.
     * One difference: on a non-success status the reason is shown through ToastUtil rather than a
     * snackbar.
     */
    private void oauthLoginWechat(String code) {
        Map<String, Object> params = new HashMap<>();
        // 组装提交用的键值对
        params.put("source", "wechat");
        params.put("code", code);
        params.put("state", "login");
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.OAUTH_LOGIN, params, RegisterResp.class,
                new RequestCallback<RegisterResp>() {

                    @Override
                    public void onSuccess(RegisterResp response) {
                        if ("success".equals(response.getStatus())) {
                            PreUtil.saveInt("LOGIN_TYPE", 1);
                            LoginUserProvider.saveEntrance(response.getEmail());
                            // 获取用户信息并发起跳转
                            fetchUserInfo(response.getId(), response.getNickname(), "");
                        } else {
                            ToastUtil.show(response.getReason());
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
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
     * Fetches the profile for the new session's user id and passes it to getHomeResp. The id,
     * nickname and account are kept in final parameters so the callbacks can use them.
     */
    private void fetchUserInfo(final int id, final String nickName, final String account) {
        // 获取用户信息
        Map<String, Object> params = new HashMap<>();
        params.put("userid", id);
        objectGetRequest(Urls.PROFILE, params, UserInfoResp.class,
                new RequestCallback<UserInfoResp>() {
                    @Override
                    public void onSuccess(UserInfoResp response) {
                        UserInfoBean data = response.getData();
                        getHomeResp(id, nickName, account, data);
                    }

                    @Override
                    public void onFailure(String reason) {
                        showSnackBar("登录失败");
                        dismissLoadingDialog();
                    }

                });
        // Called right after the profile request is handed off, not from its callback. The IM
        // login therefore does not wait for the profile result or depend on it.
        LoginUserProvider.loginIM();
    }

    /**
     * The last step of every OAuth login. The id, nickname, profile and account are saved only
     * after the banners feed loads, so a failure here leaves no login data from this method. The
     * screen then stays open.
     */
    private void getHomeResp(final int id, final String nickName, final String account,
                             final UserInfoBean userInfoBean) {
        // 请求首页数据，成功后保存登录信息并返回
        objectGetRequest(Urls.BANNERS_FEED, HomeResp.class,
                new RequestCallback<HomeResp>() {

                    @Override
                    public void onSuccess(HomeResp response) {
                        LoginUserProvider.saveAuthorId(id);
                        // The account is stored only when it is non-empty. Every current caller
                        // passes "", so the stored account is left as it was.
                        if (!TextUtils.isEmpty(account))
                            LoginUserProvider.saveUserAccount(account); // 用户帐号
                        LoginUserProvider.saveAuthorName(nickName); // 用户昵称
                        LoginUserProvider.saveUserInfo(userInfoBean);
                        DeviceManager.submitDeviceInfo("(PhoneRegisterActivity)");
                        MobclickAgent.onEvent(mContext, "register");
                        // This flag is set so that other screens will refresh challenge data after
                        // the login.
                        PreUtil.saveBoolean("is_refresh_challenge", true);
                        Intent intent = new Intent();
                        intent.putExtra("registerType", registerType);
                        setResult(Activity.RESULT_OK, intent);
                        PhoneRegisterActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String reason) {
                        showSnackBar("登录失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void finish() {
        timer.cancel();
        mCancel = true;
        super.finish();
    }
}
