/*
 * Screen for creating an account with a phone number, with shortcuts to sign in through Weibo or
 * WeChat instead. The user first asks for a verification code: getVerification posts the phone and
 * APP.uuid, and on success starts a 60-second countdown that keeps the button disabled. toRegister
 * then checks nickname, phone, code and password before registerData posts them. Known failure
 * reasons go to the tip text view; success saves the user and device info and closes the screen.
 * Weibo sign-in runs SSO authorization, whose listener hands the token to oauth_login. That call
 * saves the user, broadcasts the login and reloads the home cache.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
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
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.HomeResp;
import com.lanvivio.yixueyingxiang.net.response.RegisterResp;
import com.lanvivio.yixueyingxiang.app.framework.utils.Clickable4Author;
import com.lanvivio.yixueyingxiang.app.framework.utils.CommentBuilder;
import com.lanvivio.yixueyingxiang.app.framework.utils.FormUtil;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;
import com.lanvivio.yixueyingxiang.weibo.ShareUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneRegisterActivity extends BaseActivity {

    /**
     * Static, so showDialog and hideDialog work without an instance. Each onCreate replaces it
     * with a dialog tied to the newest activity.
     */
    private static LoadingDialog mProgressDialog;
    private EditText mEdtNick;
    private EditText mEdtPhone;
    private EditText mEdtVerification;
    private EditText mEdtPsw;
    private Context mContext;
    private TextView mTvTip;
    private Button mBtnGetCode;
    /**
     * Filled by PhoneRegisterActivity$$ViewBinder.bind, whereas the private views above are looked
     * up by hand in onCreate.
     */
    @Bind(R.id.title_name)
    TextView mTvTitleName;
    @Bind(R.id.from)
    TextView mTvFrom;

    /**
     * Each no-argument click handler delegates to a public overload that takes a View and passes
     * null; none of those overloads read the view.
     */
    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.get_verification)
    void toGetVerification() {
        toGetVerification(null);
    }

    @OnClick(R.id.register)
    void toRegister() {
        toRegister(null);
    }

    @OnClick(R.id.wx_login)
    void toLoginWx() {
        toLoginWx(null);
    }

    @OnClick(R.id.weibo_login)
    void toLoginWeiBo() {
        toLoginWeiBo(null);
    }

    public static void startAction(Context mContext) {
        Intent i = new Intent(mContext, PhoneRegisterActivity.class);
        mContext.startActivity(i);
    }

    /**
     * Called on every countdown tick, so the button stays disabled and shows the seconds left,
     * e.g. 42 becomes "42s".
     */
    protected void changeCodeStatus(int time) {
        mBtnGetCode.setEnabled(false);
        String num = String.valueOf(time) + "s";
        mBtnGetCode.setText(num);
    }

    /**
     * Runs when the countdown ends, re-enabling the button with a retry label so the user can
     * request a new code.
     */
    protected void finishCodeStatus() {
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText("重新获取");
    }

    /**
     * Sixty seconds in one-second steps, started only after the server accepts a code request.
     * onTick gets the remaining milliseconds, and integer division truncates them, so 59400 shows
     * as "59s".
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisFinished) {
            int i = (int) (millisFinished / 1000);
            changeCodeStatus(i);
        }

        @Override
        public void onFinish() {
            finishCodeStatus();
        }
    };

    /**
     * Kept as a field because onActivityResult must return the SSO result to the same handler that
     * started authorization.
     */
    SsoHandler ssoHandler;

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_register_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The click listener and network callbacks below use mContext to show tips and start
        // activities.
        mContext = this;

        mEdtNick = (EditText) findViewById(R.id.nick);
        mEdtPhone = (EditText) findViewById(R.id.phone);
        mEdtVerification = (EditText) findViewById(R.id.verification_code);
        mEdtPsw = (EditText) findViewById(R.id.set_password);
        mTvTip = (TextView) findViewById(R.id.tip);
        mBtnGetCode = (Button) findViewById(R.id.get_verification);

        // Created before any request can run, so showDialog has a dialog to show.
        initLoadingDialog();
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.startAction(mContext);
            }
        };

        AppUtil.resetFont(mTvFrom, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(mTvTitleName, FontManager.Element.TITLE);

        mTvFrom.setText("返回");
        mTvTitleName.setText("注册");

        // The agreement text is built by CommentBuilder from the two strings, with a
        // Clickable4Author wrapping mListener to open AgreementActivity. LinkMovementMethod is
        // needed for the clickable span to react to taps.
        String content1 = getResources().getString(R.string.agree);
        String content2 = getResources().getString(R.string.agreement);
        ((TextView) findViewById(R.id.agreement)).setText(CommentBuilder.getBuilder2(
                content1, content2, new Clickable4Author(mListener)));
        ((TextView) findViewById(R.id.agreement)).setMovementMethod(LinkMovementMethod.getInstance());

        mEdtVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the code field clears the server message in mTvTip, so an old
                // invalid-code or existing-user notice goes away once the user retypes.
                mTvTip.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void toLoginWeiBo(View view) {
        // The auth info carries the app key, redirect URL and permission scopes. authorize starts
        // SSO, and the result comes back through onActivityResult to authListener.
        AuthInfo authInfo = new AuthInfo(this, ShareUtil.APP_KEY, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(authListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the SSO handler, which finishes the Weibo authorization
        // and calls authListener.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            finish();
            // The token, uid, refresh token and expiry are read from the returned bundle. The
            // expiry is sent as its decimal string, with an empty code and the state "register".
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            String token = accessToken.getToken();
            String userId = accessToken.getUid();
            String refreshToken = accessToken.getRefreshToken();
            String expirationDate = accessToken.getExpiresTime() + "";
            oauth_login("", "register", userId, token, refreshToken, expirationDate);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Authorization errors and cancellation are only logged; the user gets no tip.
            e.printStackTrace();
        }

        @Override
        public void onCancel() {
            Print.debug("onCancel");
        }
    };

    public void toBackFinish(View view) {
        finish();
    }

    public void toGetVerification(View view) {
        String phone = mEdtPhone.getText().toString();
        // An empty or invalid phone stops here with a tip, before any network call.
        if ("".equals(phone) | !FormUtil.isValidPhone(phone)) {
            APP.showTip(mContext, "请检查手机号");
        } else {
            getVerification(phone);
        }
    }

    private void getVerification(final String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("token", APP.uuid);
        showDialog();
        // Only a result of "success" starts the countdown. An "invalid_phone" reason shows a tip,
        // and other reasons show nothing.
        MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST, BaseResp.class, Constant.phone_code, new Response.Listener<BaseResp>() {
            @Override
            public void onResponse(BaseResp response) {
                hideDialog();
                if ("success".equals(response.getResult())) {
                    // Disabling right away covers the gap before the first tick rewrites the
                    // button.
                    mBtnGetCode.setEnabled(false);
                    timer.start();
                    APP.showTip(mContext, "验证码发送成功");
                } else if ("invalid_phone".equals(response.getReason())) {
                    APP.showTip(mContext, "无效的手机号码");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
                // The dialog is hidden on network failure as well, so it cannot stay stuck on
                // screen.
                hideDialog();
            }
        },
                params);
        APP.getQueue().add(req);
    }

    public void toRegister(View view) {
        String name = mEdtNick.getText().toString();
        String phone = mEdtPhone.getText().toString();
        String verification = mEdtVerification.getText().toString();
        String psw = mEdtPsw.getText().toString();
        // The checks run in order and only the first failure is reported. For example, an empty
        // nickname plus a bad phone shows only the nickname tip.
        if ("".equals(name)) {
            APP.showTip(mContext, "请输入昵称");
        } else if (!FormUtil.isValidNickName(name)) {//昵称是否合法
            APP.showTip(mContext, "用户名只允许数字、字母和汉字");
        } else if ("".equals(phone) | !FormUtil.isValidPhone(phone)) {
            APP.showTip(mContext, "请检查手机号");
        } else if ("".equals(verification)) {
            APP.showTip(mContext, "请输入验证码");
        } else if ("".equals(psw)) {
            APP.showTip(mContext, "请输入新密码");
        } else {
            registerData(phone, psw, name, verification);
        }
    }

    public void registerData(final String phone, String psw, final String nickname, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", psw);
        params.put("nickname", nickname);
        params.put("code", code);
        // The same APP.uuid token as the code request goes with the form, alongside the user's
        // four fields.
        params.put("token", APP.uuid);
        showDialog();
        MyRequest<RegisterResp> req = new MyRequest<RegisterResp>(Request.Method.POST, RegisterResp.class,
                Constant.phone_register, new Response.Listener<RegisterResp>() {
            @Override
            public void onResponse(RegisterResp response) {
                hideDialog();
                String result = response.getResult();
                if ("success".equals(result)) {
                    // On success the user id, nickname and phone are stored, the entrance is saved
                    // from the email, and device info is built if missing, submitted, and the
                    // screen closed.
                    APP.saveUserInfo(response.getId(), response.getNickname(), phone);

                    AppUtil.saveEntrance(response.getEmail());

                    APP.showTip(mContext, "注册成功");
                    if (APP.DeviceInfo == null) {
                        AppUtil.initDeviceInfo(mContext);
                    }
                    APP.submitDeviceInfo(APP.DeviceInfo);
                    finish();
                } else if ("exist_user".equals(response.getReason())) {
                    mTvTip.setText("用户已存在");
                } else if ("exist_nickname".equals(response.getReason())) {
                    mTvTip.setText("昵称已存在");
                } else if ("invalid_code".equals(response.getReason())) {
                    mTvTip.setText("无效的验证码");
                } else if ("invalid_phone".equals(response.getReason())) {
                    mTvTip.setText("无效的手机号码");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
                hideDialog();
            }
        }, params);
        // Twenty-second timeout with one retry and a backoff multiplier of 1, so the retry waits
        // 20 seconds too. Caching is turned off for this request.
        req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        req.setShouldCache(false);
        APP.getQueue().add(req);
    }

    public static void showDialog() {
        System.out.println("show");
        // The null check covers calls before any activity has created the dialog. The isShowing
        // guard makes repeated calls harmless.
        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 隐藏dialog
     */
    public static void hideDialog() {
        System.out.println("hide");
        // Mirrors showDialog: it dismisses only a dialog that is showing, so both the success and
        // error paths can call it.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    public void initLoadingDialog() {
        // The dialog is bound to this activity and replaces any earlier one held in the static
        // field.
        mProgressDialog = new LoadingDialog(this);
    }

    public void toLoginWx(View view) {
        // The WXlogin flag is saved before the install check, so it is set even when WeChat is
        // missing.
        PreUtils.saveBoolean("WXlogin", true);
        if (APP.mWeixinApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope with state "login". This screen sends device info and
            // closes right after sending, without waiting for the WeChat reply.
            req.scope = "snsapi_userinfo";
            req.state = "login";
            APP.mWeixinApi.sendReq(req);
            if (APP.DeviceInfo == null) {
                AppUtil.initDeviceInfo(mContext);
            }
            APP.submitDeviceInfo(APP.DeviceInfo);

            finish();
        } else {
            APP.showTip(mContext, "未安装微信");
        }
    }

    public void getHomeResp() {
        // GET without parameters; the returned list replaces the cached home data through
        // CacheModel.reloadHome. Failures show a network tip.
        MyRequest<HomeResp> req = new MyRequest<HomeResp>(Request.Method.GET, HomeResp.class,
                Constant.getHomeData, new Response.Listener<HomeResp>() {
            @Override
            public void onResponse(HomeResp response) {
                List<MessageBean> list = response.getData();
                CacheModel.reloadHome(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(mContext, "请检查网络");
            }
        }, null);
        APP.getQueue().add(req);
    }

    private void oauth_login(String code, String state, final String userId, String accessToken,
                             String refreshToken, String expirationDate) {
        Map<String, String> params = new HashMap<>();
        // The source is fixed to "weibo", and the empty code and the state come from authListener.
        params.put("source", "weibo");
        params.put("token", APP.uuid);
        params.put("state",state);
        params.put("code", code);
        params.put("userId", userId);
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        params.put("expirationDate", expirationDate);
        MyRequest<RegisterResp> req = new MyRequest<RegisterResp>(Request.Method.POST,
                RegisterResp.class, Constant.oauth_login, new Response.Listener<RegisterResp>() {
            @Override
            public void onResponse(RegisterResp response) {
                // The response's id and nickname are saved with an empty phone, and the Weibo
                // login flag is set. A "Weibo_login" broadcast with what=user_info tells receivers
                // to refresh, then home data is reloaded.
                APP.saveUserInfo(response.getId(), response.getNickname(), "");
                PreUtils.saveBoolean("isWeibologin", true);
                AppUtil.saveEntrance(response.getEmail());
                Intent i = new Intent();
                i.setAction("Weibo_login");
                i.putExtra("what", "user_info");
                sendBroadcast(i);
                getHomeResp();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors here are only logged.
                error.printStackTrace();
            }
        }, params) {
        };
        APP.getQueue().add(req);
    }
}
