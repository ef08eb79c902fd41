/*
 * Shows which sign-in method the account uses and which phone, email, WeChat and Weibo identities
 * are linked to it, and starts linking for the ones still missing. Once the views exist, it
 * fetches the binding info from the server, and changeView paints every row from that response.
 * Phone and email linking run in child screens whose results come back through onActivityResult.
 * WeChat linking goes through WXRespHandler's callback, and Weibo linking through an SsoHandler
 * that is also fed from onActivityResult; both then post to the same AUTH_BIND endpoint. Each
 * successful flow calls changeView again with the fresh response, and hasPassword from the first
 * fetch is passed to the phone and email screens.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.response.BaseResp;
import com.lanvivio.yixueyingxiang.app.bean.response.BindInfoResp;
import com.lanvivio.yixueyingxiang.app.framework.activity.CommonActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.DeviceManager;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.application.SoftApplication;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.PreUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CelLabel;
import com.lanvivio.yixueyingxiang.profile.ProfileVariablesImpl;
import com.lanvivio.yixueyingxiang.weibo.AccessTokenKeeper;
import com.lanvivio.yixueyingxiang.weibo.Constants;
import com.lanvivio.yixueyingxiang.wxapi.WXRespHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Each row is a CelLabel, and only its end icon reacts to taps (wired in setListeners).
 * onClickEvent is left empty, so clicks on other views do nothing.
 */
public class AccountBindActivity extends CommonActivity {
    private CelLabel mCelUser;
    private CelLabel mCelPhone;
    private CelLabel mCelEmail;
    private CelLabel mCelWechat;
    private CelLabel mCelWeibo;

    /**
     * Stays false until the binding-info request succeeds, so tapping phone or email before then
     * passes false to the child screen.
     */
    private boolean hasPassword = false;

    private static final String BIND_MSG = "绑定中...";
    /**
     * Request codes matched in onActivityResult. Email and phone share one branch because both
     * child screens return the same "bind_info" extra.
     */
    private static final int REQUEST_EMAIL = 11;
    private static final int REQUEST_PHONE = 12;
    private static final int REQUEST_YXY_LOGIN = 1001; // YXY登录

    /* 微博 */
    private SsoHandler mSsoHandler;

    @Override
    public int getContentViewId() {
        return R.layout.activity_accountbind;
    }

    /**
     * Plain launch with no extras; the screen loads its own data in dealLogicAfterInitViews.
     */
    public static void startAction(Context context) {
        context.startActivity(new Intent(context, AccountBindActivity.class));
    }

    @Override
    protected void initHeadViews(View headView) {
        super.initHeadViews(headView);
        setTitle("账号绑定");
    }

    @Override
    public void initBodyViews(View bodyView ) {
        // Records an analytics event each time the body views are built.
        MobclickAgent.onEvent(mContext, "tieAccounts");
        mCelUser = getView(R.id.accountbind_user);
        mCelPhone = getView(R.id.accountbind_phone);
        mCelEmail = getView(R.id.accountbind_email);
        mCelWechat = getView(R.id.accountbind_wechat);
        mCelWeibo = getView(R.id.accountbind_weibo);
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        // The loading view is removed in the request's onFinish, which runs after either success
        // or failure.
        showLoadingView();
        initBindInfo();
    }

    /**
     * 设置点击事件
     */
    @Override
    protected void setListeners() {
        mCelPhone.setEndIconListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                toBindPhone();
            }
        });

        mCelEmail.setEndIconListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                toBindEmail();
            }
        });

        mCelWechat.setEndIconListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                toBindWechat();
            }
        });

        mCelWeibo.setEndIconListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                toBindWeibo();
            }
        });
    }

    @Override
    protected void onClickEvent(int id, View v) {
    }

    /**
     * 初始化绑定信息
     */
    private void initBindInfo() {
        // A GET whose success both repaints the rows and records hasPassword. A null response
        // leaves the rows as laid out and hasPassword false.
        objectGetRequest(Urls.BIND_INFO, BindInfoResp.class,
                new RequestCallback<BindInfoResp>() {
                    @Override
                    public void onSuccess(BindInfoResp response ) {
                        if( response != null ) {
                            changeView(response);
                            hasPassword = response.isPassword();
                        }
                    }

                    @Override
                    public void onFailure( String errorMsg ) {
                        LogUtil.e(errorMsg);
                        showSnackBar("获取数据失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissBodyOverlay();
                    }
                });
    }

    /**
     * 修改页面显示
     */
    private void changeView( BindInfoResp bindInfoResp ) {
        // Defaults used when the stored entrance matches none of the four cases: the user row gets
        // icon 0 and an empty title and notice.
        int avatar = 0;
        String name = "";
        String notice = "";
        // Only the phone row is reset to visible here, so a repaint restores it if it was hidden,
        // while email, WeChat or Weibo rows hidden earlier stay hidden.
        mCelPhone.setVisibility(View.VISIBLE);
        // 保存登录方式
        LoginUserProvider.saveEntrance(bindInfoResp.getUsername());
        // The switch reads the "entrance" preference right after saveEntrance, so it depends on
        // what that call stores. An unset value gives "" and matches no case.
        String entrance = PreUtil.loadString("entrance", "");
        // The login identity moves into the user row and its own row is hidden. For example,
        // entrance "email" gives the email icon, the title 邮箱 and the bound address, and hides
        // mCelEmail.
        switch (entrance) {
            case "phone"://手机登录
                avatar = R.mipmap.accountbind_icon_phone;
                if (bindInfoResp.getPhone() != null) {
                    notice = bindInfoResp.getPhone().getPhone();
                }
                name = "手机";
                mCelPhone.setVisibility(View.GONE);
                break;
            case "email"://邮箱登录
                avatar = R.mipmap.accountbind_icon_email;
                if (bindInfoResp.getEmail() != null) {
                    notice = bindInfoResp.getEmail().getEmail();
                }
                name = "邮箱";
                mCelEmail.setVisibility(View.GONE);
                break;
            case "weibo"://微博登录
                avatar = R.mipmap.accountbind_icon_weibo;
                if (bindInfoResp.getWeibo() != null) {
                    notice = bindInfoResp.getWeibo().getNickname();
                }
                name = "微博";
                mCelWeibo.setVisibility(View.GONE);
                break;
            case "wechat"://微信登录
                avatar = R.mipmap.accountbind_icon_wechat;
                if (bindInfoResp.getWechat() != null) {
                    notice = bindInfoResp.getWechat().getNickname();
                }
                name = "微信";
                mCelWechat.setVisibility(View.GONE);
                break;
        }
        mCelUser.setCelIcon(avatar);
        mCelUser.setCelTitle(name);
        mCelUser.setCelNotice(notice);

        // For a linked phone, end icon 0 removes the link action and the notice shows the number.
        // Email below follows the same rule.
        if(bindInfoResp.getPhone()!=null){
            String notice1 = bindInfoResp.getPhone().getPhone();
            mCelPhone.setEndIcon(0);
            mCelPhone.setCelNotice(notice1);
        }

        if (bindInfoResp.getEmail() != null) {
            notice = bindInfoResp.getEmail().getEmail();
            mCelEmail.setEndIcon(0);
            mCelEmail.setCelNotice(notice);
        }

        // Linked WeChat and Weibo rows keep an icon but disable it, so a second authorization
        // cannot be started from this row.
        if (bindInfoResp.getWechat() != null) {
            mCelWechat.setEndIconEnabled(false);
            mCelWechat.setEndIcon(R.mipmap.accountbind_button_binded);
        }

        if (bindInfoResp.getWeibo() != null) {
            mCelWeibo.setEndIconEnabled(false);
            mCelWeibo.setEndIcon(R.mipmap.accountbind_button_binded);
        }

    }

    /**
     * 绑定结果
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 微博授权回调 */
        if ( mSsoHandler != null) {
            // Every result is forwarded once an SsoHandler exists, whatever the request code.
            // Weibo authorization completes here and then fires the WbAuthListener set in
            // toBindWeibo.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Results other than RESULT_OK are ignored for the phone, email and YXY codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EMAIL:
                case REQUEST_PHONE:
                    // 手机邮箱绑定结果
                    showSnackBar("绑定成功");
                    // The child screen returns the refreshed binding info as a serialized extra,
                    // so no new server fetch is needed.
                    BindInfoResp bindInfoResp = (BindInfoResp) data.getSerializableExtra("bind_info");
                    changeView(bindInfoResp);
                    dismissLoadingDialog();
                    break;
                case REQUEST_YXY_LOGIN:
                    // YXY登陆回调
                    handleYxyLoginResult(data.getIntExtra("YXY_LOGIN_STATUS", 0),
                            data.getStringExtra("YXY_LOGIN_CODE"), data.getStringExtra("YXY_LOGIN_STATE"));
                    break;
            }
        }
    }
    /**
     * 处理YXY登陆回调的结果
     */
    private void handleYxyLoginResult( int statusCode, String code, String state ) {
        // 1 posts the returned code and state to the server. 2 and 3 only show a message. Any
        // other value does nothing.
        switch (statusCode) {
            case 1:
                // YXY第三方登陆成功
                oauthBindYxy(code, state);
                break;
            case 2:
                // YXY第三方登陆失败
                showSnackBar("绑定失败");
                break;
            case 3:
                // YXY第三方取消登陆
                showSnackBar("绑定取消");
                break;
        }
    }
    /**
     * 绑定邮箱
     */
    private void toBindEmail() {
        // Started for a result with REQUEST_EMAIL. The child screen receives hasPassword as loaded
        // by initBindInfo.
        BindEmailActivity.startAction(this,hasPassword,REQUEST_EMAIL);
    }
    /**
     * 绑定手机
     */
    private void toBindPhone() {
        BindPhoneActivity.startAction(this, hasPassword,REQUEST_PHONE);
    }
    /**
     * 绑定YXY
     */
    private void toBindYxy() {
        // Opens the web login with an empty extra argument. Its outcome returns under
        // REQUEST_YXY_LOGIN as status, code and state extras.
        YXYLoginWebActivity.startAction(this, REQUEST_YXY_LOGIN, Urls.YXY_LOGIN, "");
    }

    /**
     * YXY第三方登录
     */
    private void oauthBindYxy(String code, String state) {
        // Uses the same device and push-registration fields as the WeChat and Weibo binders. Only
        // "source" and the code and state passed through from the web login differ.
        Map<String, Object> params = new HashMap<>();
        params.put("source", "xctmr");
        params.put("code", code);
        params.put("state", state);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.AUTH_BIND, params, BindInfoResp.class,
                new RequestCallback<BindInfoResp>() {
                    @Override
                    public void onSuccess( BindInfoResp response ) {
                        // The constant is compared first, so a null status is treated as a refusal
                        // and the server's reason is shown. A network failure is only logged, and
                        // onFinish closes the dialog in both cases.
                        if ("success".equals(response.getStatus())) {
                            showSnackBar("绑定成功");
                            // 刷新绑定状态
                            changeView(response);
                        } else {
                            showSnackBar(response.getReason());
                        }
                    }

                    @Override
                    public void onFailure( String errorMsg ) {
                        LogUtil.e(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 绑定微信
     */
            private void toBindWechat() {
        //获取WXAppApi
        IWXAPI wxApi = WXAPIFactory.createWXAPI(
                        mContext, new ProfileVariablesImpl().getWeixinAppkey(), false);
                //将应用的AppId注册到微信
        wxApi.registerApp(new ProfileVariablesImpl().getWeixinAppkey());
        //判断手机是否安装微信客户端
        if (!wxApi.isWXAppInstalled()) {
            //没有安装微信
            showSnackBar("未安装微信");
            // Returns before the loading dialog is shown, so there is nothing to dismiss.
            return;
        }
        // The dialog stays up until a fail or cancel callback, or until oauthBindWechat's request
        // finishes.
        showLoadingDialog(BIND_MSG);

        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
                /*
         * 授权请求后原样回传的状态参数
         */
        req.state = "bind";
        // The "bind" state set on the request matches the fixed state that oauthBindWechat sends
        // to the server.
        WXRespHandler.getInstance().sendReq(
                        mContext, req, new WXRespHandler.OnWXFinishedListener() {

                    @Override
                    public void onWXFinish( String result, String code ) {
                        switch (result) {
                            case "fail":
                                showSnackBar("绑定被拒绝");
                                dismissLoadingDialog();
                                break;
                            case "cancel":
                                showSnackBar("绑定取消");
                                dismissLoadingDialog();
                                break;
                            case "success":
                                // On success the dialog is left open. It is closed in the bind
                                // request's onFinish.
                                oauthBindWechat(code);
                                break;
                        }
                    }
                });
    }

    /**
     * 微信授权绑定
     */
    private void oauthBindWechat( String code ) {
        // Sends the authorization code from WeChat with the fixed state "bind". The server
        // performs the exchange and returns the updated binding info.
        Map<String, Object> params = new HashMap<>();
        params.put("source", "wechat");
        params.put("code", code);
        params.put("state", "bind");
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.AUTH_BIND, params, BindInfoResp.class,
                new RequestCallback<BindInfoResp>() {
                    @Override
                    public void onSuccess( BindInfoResp response ) {
                        if ("success".equals(response.getStatus())) {
                            showSnackBar("绑定成功");
                            // 刷新绑定状态
                            changeView(response);
                        } else {
                            showSnackBar(response.getReason());
                        }
                    }

                    @Override
                    public void onFailure( String errorMsg ) {
                        LogUtil.e(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 绑定微博
     */
    private void toBindWeibo() {
        // The dialog closes on cancel or failure of the authorization, or in the bind request's
        // onFinish.
        showLoadingDialog(BIND_MSG);

        // A new handler is created on each tap and kept in the field so that onActivityResult can
        // forward the authorization result to it.
        mSsoHandler = new SsoHandler(this);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess( Oauth2AccessToken token ) {
                String uid = token.getUid();// 用户id
                String accessToken = token.getToken();// token
                String refreshToken = token.getRefreshToken();// refreshToken
                // The expiry value is turned into its decimal text by string concatenation before
                // it is sent.
                String expiresTime = token.getExpiresTime() + "";// 过期时间

                // 保存token
                AccessTokenKeeper.writeAccessToken(mContext, token);

                oauthBindWeibo("bind", uid,accessToken, refreshToken, expiresTime);
            }

            @Override
            public void cancel() {
                showToast("授权取消");
                dismissLoadingDialog();
            }

            @Override
            public void onFailure( WbConnectErrorMessage errorMessage ) {
                showToast("授权失败");
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 绑定微博
     */
    private void oauthBindWeibo( String state,String userId, String accessToken ,String refreshToken, String expirationDate  ) {
        // Unlike the WeChat path, Weibo sends the tokens themselves and an empty code.
        Map<String, Object> params = new HashMap<>();
        params.put("source", "weibo");
        params.put("state", state);
        params.put("code", "");
        params.put("userId", userId);
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        params.put("expirationDate", expirationDate);
        params.put("token", SoftApplication.getContextObject().getRegistrationID());
        params.put("identifier", DeviceManager.getDeviceInfo().getIdentifier());
        params.put("app_version", DeviceManager.getDeviceInfo().getApp_version());
        params.put("device_model", DeviceManager.getDeviceInfo().getDevice_model());
        params.put("system_version", DeviceManager.getDeviceInfo().getSystem_version());
        objectPostRequest(Urls.AUTH_BIND, params, BindInfoResp.class,
                new RequestCallback<BindInfoResp>(){
                    @Override
                    public void onSuccess( BindInfoResp response ) {
                        if ("success".equals(response.getStatus())) {
                            showSnackBar("绑定成功");
                            // 刷新绑定状态
                            changeView(response);
                        } else {
                            // When the server refuses the link, the authorization stored in
                            // toBindWeibo is revoked before the reason is shown.
                            logoutWeibo();
                            showSnackBar(response.getReason());
                        }
                    }

                    @Override
                    public void onFailure( String errorMsg ) {
                        // A network failure shows a message here, whereas the WeChat and YXY
                        // binders only log it.
                        showSnackBar("绑定失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }
    /**
     * 注销微博授权
     */
    private void logoutWeibo() {
        // Reads the token saved in toBindWeibo and posts it with the app key to Weibo's revoke
        // endpoint. Both outcomes are only logged, and the screen is not updated.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", AccessTokenKeeper.readAccessToken(mContext).getToken());
        params.put("appkey", Constants.APP_KEY);
        objectPostRequest("https://api.weibo.com/oauth2/revokeoauth2", params, BaseResp.class,
                new RequestCallback<BaseResp>() {
                    @Override
                    public void onSuccess( BaseResp response ) {
                        LogUtil.d("logoutWeibo onSuccess");
                    }

                    @Override
                    public void onFailure( String errorMsg ) {
                        LogUtil.d("logoutWeibo onFailure");
                    }
                });
    }
}
