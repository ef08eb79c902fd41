/*
 * Shows which login methods are bound to the current account and lets the user bind phone, email,
 * WeChat or Weibo. onCreate fetches the binding state from the server. changeView then shows or
 * hides rows and sets each button from that state and from the saved entrance value. Phone and
 * email binding open other activities, and WeChat sends an auth request to the WeChat app. Weibo
 * runs SSO authorization whose callback posts the token to the server. On each later return to the
 * screen, onResume hides the loading dialog and refetches the binding state one second later
 * through mHandler.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.BaseResp;
import com.lanvivio.yixueyingxiang.net.response.BindInfoResp;
import com.lanvivio.yixueyingxiang.net.response.RegisterResp;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.view.LoadingDialog;
import com.lanvivio.yixueyingxiang.weibo.AccessTokenKeeper;
import com.lanvivio.yixueyingxiang.weibo.ShareUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountBindActivity extends BaseActivity {

    /**
     * Static so that the static showDialog and hideDialog can reach it; initLoadingDialog replaces
     * it on each onCreate, and while it is null both methods do nothing.
     */
    private static LoadingDialog mProgressDialog;

    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;
    @Bind(R.id.icon_account)
    ImageView mIvAccountIcon;
    @Bind(R.id.name_account)
    TextView mTvAccountName;
    @Bind(R.id.button_account)
    TextView mTvAccountText;

    @Bind(R.id.rel_account_phone)
    RelativeLayout mRelAccountPhone;
    @Bind(R.id.rel_account_email)
    RelativeLayout mRelAccountEmail;
    @Bind(R.id.rel_account_wechat)
    RelativeLayout mRelAccountWechat;
    @Bind(R.id.rel_account_weibo)
    RelativeLayout mRelAccountWeibo;
    @Bind(R.id.button_account_phone)
    TextView mBtnBindPhone;
    @Bind(R.id.button_account_email)
    TextView mBtnBindEmail;
    @Bind(R.id.button_account_wechat)
    TextView mBtnBindWechat;
    @Bind(R.id.button_account_weibo)
    TextView mBtnBindWeibo;

    private Context mContext;
    /**
     * Set from each bind-info response and passed to the phone and email bind screens; it stays
     * false until a response arrives and is left unchanged when the request fails.
     */
    private boolean hasPassword = false;
    /**
     * Separates the first onResume, which follows onCreate's own fetch, from later returns that
     * need a refetch.
     */
    private boolean firstIn = true;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled; onResume posts it, and it triggers a fresh getBindInfo on
            // the thread that created this handler.
            switch (msg.what) {
                case 1://重新加载绑定信息
                    getBindInfo();
                    break;
            }
        }
    };

    private SsoHandler ssoHandler;
    WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle bundle) {
            Print.debug("onComplete");
            // Builds the token object from the bundle the Weibo SDK hands back; its fields are
            // then turned into strings for the server request.
            Oauth2AccessToken authToken = Oauth2AccessToken.parseAccessToken(bundle);
            String token = authToken.getToken();
            // The expiry time is sent as a decimal string, e.g. a long of 1500 becomes "1500".
            String expiresIn = authToken.getExpiresTime() + "";
            String uid = authToken.getUid();
            String refreshToken = authToken.getRefreshToken();
            // The token is saved before the server call so that logoutWeibo can read it back if
            // the server rejects the binding.
            AccessTokenKeeper.writeAccessToken(mContext, authToken);
            // "bind" is sent as the state, the same value the WeChat request carries.
            oauth_login("bind", uid, token, refreshToken, expiresIn);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Errors and cancel only log; the loading dialog shown by bindWeibo stays up until the
            // next onResume hides it.
            e.printStackTrace();
        }

        @Override
        public void onCancel() {
            Print.debug("onCancel");
        }
    };

    @OnClick(R.id.lin_back) void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.button_account_phone) void bindPhone() {
        toBindPhone();
    }

    @OnClick(R.id.button_account_email) void bindEmail() {
        toBindEmail();
    }

    @OnClick(R.id.button_account_wechat) void bindWechat() {
        // The dialog is shown before control leaves for the other app, and onResume hides it when
        // the user comes back.
        showDialog();
        toBindWechat();
    }

    @OnClick(R.id.button_account_weibo) void bindWeibo() {
        showDialog();
        toBindWeibo();
    }

    /**
     * 打开Activity
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, AccountBindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_accountbind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the listeners below can show tips and reach the token store with this activity
        // as context.
        mContext = this;
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
        titleName.setText("账号绑定");
        getBindInfo();
        initLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Print.debug("onResume");
        if (firstIn) {
            //第一次进入
            firstIn = false;
        } else {
            //再次回到页面
            hideDialog();
            // Each return, for example from BindPhoneActivity or the WeChat app, schedules one
            // refetch 1000 ms later; several quick returns queue several refetches.
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Print.debug("onActivityResult");
        // ssoHandler is only set after a Weibo bind has started; a result arriving while it is
        // still null is ignored.
        if (ssoHandler != null) {
            // The Weibo SSO result comes back through onActivityResult and has to be forwarded
            // here before authListener is called.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public static void showDialog() {
        Print.i("show loading");
        // Both show and hide check isShowing, so repeated calls change nothing.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public static void hideDialog() {
        Print.i("hide loading");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void initLoadingDialog() {
        mProgressDialog = new LoadingDialog(this);
    }

    public void toBackFinish(View view) {
        finish();
    }

    /**
     * 获取绑定信息
     */
    private void getBindInfo() {
        // GET with a null parameter map; on success the rows are redrawn first and hasPassword is
        // updated afterwards.
        MyRequest<BindInfoResp> req = new MyRequest<BindInfoResp>(Request.Method.GET,
                BindInfoResp.class, Constant.bindInfo,
                new Response.Listener<BindInfoResp>() {
                    @Override
                    public void onResponse(BindInfoResp response) {
                        changeView(response);
                        hasPassword = response.isPassword();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure the rows keep their previous state and hasPassword is
                        // unchanged; only a tip is shown.
                        APP.showTip(mContext, "请检查网络");
                    }
                }, null);
        APP.getQueue().add(req);
    }

    /**
     * 根据绑定信息切换页面
     * @param response 绑定信息
     */
    private void changeView(BindInfoResp response) {
        //布局全部隐藏
        mRelAccountPhone.setVisibility(View.GONE);
        mRelAccountEmail.setVisibility(View.GONE);
        mRelAccountWechat.setVisibility(View.GONE);
        mRelAccountWeibo.setVisibility(View.GONE);
        //初始化按钮
        String entrance = PreUtils.loadString("entrance", "");
        Print.debug("entrance:" + entrance);
        // A bound phone or email button is disabled and shows the value with no background; an
        // unbound one gets empty text and the to-bind image.
        if (response.getPhone() != null) {
            //手机号绑定过
            String phone = response.getPhone().getPhone();
            mBtnBindPhone.setEnabled(false);
            mBtnBindPhone.setText(phone);
            mBtnBindPhone.setBackgroundResource(0);
        } else {
            //手机号未绑定
            mBtnBindPhone.setText("");
            mBtnBindPhone.setBackgroundResource(R.mipmap.accountbind_button_tobind);
        }
        if (response.getEmail() != null) {
            //邮箱绑定过
            String email = response.getEmail().getEmail();
            mBtnBindEmail.setEnabled(false);
            mBtnBindEmail.setText(email);
            mBtnBindEmail.setBackgroundResource(0);
        } else {
            //邮箱未绑定
            mBtnBindEmail.setText("");
            mBtnBindEmail.setBackgroundResource(R.mipmap.accountbind_button_tobind);
        }
        // A bound WeChat or Weibo button keeps its current text and gets the bound image instead
        // of a name.
        if (response.getWechat() != null) {
            //微信号绑定过
            mBtnBindWechat.setEnabled(false);
            mBtnBindWechat.setBackgroundResource(R.mipmap.accountbind_button_binded);
        } else {
            //微信未绑定
            mBtnBindWechat.setText("");
            mBtnBindWechat.setBackgroundResource(R.mipmap.accountbind_button_tobind);
        }
        if (response.getWeibo() != null) {
            //微博绑定过
            mBtnBindWeibo.setEnabled(false);
            mBtnBindWeibo.setBackgroundResource(R.mipmap.accountbind_button_binded);
        } else {
            //微博未绑定
            mBtnBindWeibo.setText("");
            mBtnBindWeibo.setBackgroundResource(R.mipmap.accountbind_button_tobind);
        }
        // entrance is read from preferences under the key "entrance". It picks the primary account
        // shown at the top and hides that method's row. An unmatched value, including the empty
        // default, leaves all four rows hidden as set at the start.
        switch (entrance) {
            case "phone":
                //主账号为手机号登录
                mIvAccountIcon.setImageResource(R.mipmap.accountbind_icon_phone);
                mTvAccountName.setText("手机");
                // E.g. with entrance "phone" and a bound phone, the header shows the phone icon
                // and the number, and only the email, WeChat and Weibo rows are visible.
                if (response.getPhone() != null) {
                    String phone = response.getPhone().getPhone();
                    mTvAccountText.setText(phone);
                } else {
                    //主账号手机号未被绑定
                    mTvAccountText.setText("");
                }
                //手机号按钮隐藏
                mRelAccountPhone.setVisibility(View.GONE);
                //邮箱、微博、微信显示
                mRelAccountEmail.setVisibility(View.VISIBLE);
                mRelAccountWechat.setVisibility(View.VISIBLE);
                mRelAccountWeibo.setVisibility(View.VISIBLE);
                break;
            case "email":
                //主账号为邮箱登录
                mIvAccountIcon.setImageResource(R.mipmap.accountbind_icon_email);
                mTvAccountName.setText("邮箱");
                if (response.getEmail() != null) {
                    String email = response.getEmail().getEmail();
                    mTvAccountText.setText(email);
                } else {
                    //主账号邮箱未被绑定
                    mTvAccountText.setText("");
                }
                //邮箱按钮隐藏
                mRelAccountPhone.setVisibility(View.VISIBLE);
                mRelAccountEmail.setVisibility(View.GONE);
                //手机、微博、微信显示
                mRelAccountWechat.setVisibility(View.VISIBLE);
                mRelAccountWeibo.setVisibility(View.VISIBLE);
                break;
            case "weibo":
                //主账号为微博登录
                mIvAccountIcon.setImageResource(R.mipmap.accountbind_icon_weibo);
                mTvAccountName.setText("微博");
                if (response.getWeibo() != null) {
                    // For the social entrances the header shows the account nickname, not an id.
                    String weibo = response.getWeibo().getNickname();
                    mTvAccountText.setText(weibo);
                } else {
                    //主账号微博未被绑定
                    mTvAccountText.setText("");
                }
                //微博按钮隐藏
                mRelAccountPhone.setVisibility(View.VISIBLE);
                mRelAccountEmail.setVisibility(View.VISIBLE);
                mRelAccountWechat.setVisibility(View.VISIBLE);
                mRelAccountWeibo.setVisibility(View.GONE);
                break;
            case "wechat":
                //主账号为微信登录
                mIvAccountIcon.setImageResource(R.mipmap.accountbind_icon_wechat);
                mTvAccountName.setText("微信");
                if (response.getWechat() != null) {
                    String wechat = response.getWechat().getNickname();
                    mTvAccountText.setText(wechat);
                } else {
                    //主账号微信号未被绑定
                    mTvAccountText.setText("");
                }
                //微信按钮隐藏
                mRelAccountPhone.setVisibility(View.VISIBLE);
                mRelAccountEmail.setVisibility(View.VISIBLE);
                mRelAccountWechat.setVisibility(View.GONE);
                mRelAccountWeibo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 绑定邮箱
     */
    private void toBindEmail() {
        BindEmailActivity.startAction(this, hasPassword);
    }

    /**
     * 绑定手机
     */
    private void toBindPhone() {
        BindPhoneActivity.startAction(this, hasPassword);
    }

    /**
     * 授权微信
     */
    private void toBindWechat() {
        // The request only goes out when the WeChat app is installed. Nothing in this class
        // receives the WeChat reply, so a new binding shows up through the refetch in onResume.
        if (APP.mWeixinApi.isWXAppInstalled()) {
            //微信客户端已安装
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state "bind" travels with the auth round trip and matches the state oauth_login
            // sends for Weibo.
            req.state = "bind";
            APP.mWeixinApi.sendReq(req);
        } else {
            APP.showTip(mContext, "未安装微信");
        }
    }

    /**
     * 授权微博
     */
    private void toBindWeibo() {
        // AuthInfo takes the app key, a redirect page and the requested scope list. The SsoHandler
        // is kept in a field because onActivityResult must forward the result to it.
        AuthInfo authInfo = new AuthInfo(this, ShareUtil.APP_KEY, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(authListener);
    }

    /**
     * 微博授权后，绑定后台
     */
    private void oauth_login(String state, String userId, String accessToken, String refreshToken,
                             String expirationDate) {
        //请求参数
        Map<String, String> map = new HashMap<>();
        // The form carries source "weibo", the app-wide uuid as token, the given state, an empty
        // code and the four token fields from authListener.
        map.put("source", "weibo");
        map.put("token", APP.uuid);
        map.put("state", state);
        map.put("code", "");
        map.put("userId", userId);
        map.put("accessToken", accessToken);
        map.put("refreshToken", refreshToken);
        map.put("expirationDate", expirationDate);

        //请求后台rest接口
        MyRequest<RegisterResp> req = new MyRequest<RegisterResp>(Request.Method.POST,
                RegisterResp.class, Constant.authBind,
                new Response.Listener<RegisterResp>() {
                    @Override
                    public void onResponse(RegisterResp resp) {
                        // Only the status "success" counts as bound; any other status revokes the
                        // saved Weibo token and shows the server's reason.
                        if ("success".equals(resp.getStatus())) {
                            //绑定成功
                            APP.showTip(mContext, "绑定成功");
                        } else {
                            //绑定失败
                            logoutWeibo();
                            APP.showTip(mContext, resp.getReason());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only logs, and the saved Weibo token is kept.
                        error.printStackTrace();
                    }
                }, map) {
        };
        APP.getQueue().add(req);
    }

    public void logoutWeibo() {
        Map<String, String> map = new HashMap<>();
        // Reads the token that authListener saved, so this must run after writeAccessToken has
        // stored it.
        String token = AccessTokenKeeper.readAccessToken(mContext).getToken();
        map.put("access_token", token);
        map.put("appkey", ShareUtil.APP_KEY);
        // POSTs the token and app key to a fixed Weibo OAuth endpoint and only logs the result
        // field of the reply.
        MyRequest<BaseResp> req = new MyRequest<BaseResp>(Request.Method.POST, BaseResp.class,
                "https://api.weibo.com/oauth2/revokeoauth2",
                new Response.Listener<BaseResp>() {
                    @Override
                    public void onResponse(BaseResp response) {
                        String b = response.getResult();
                        Print.release("微博登出:" + b);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }, map);
        APP.getQueue().add(req);
    }
}
