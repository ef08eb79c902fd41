/*
 * Shows the signed-in user's profile screen and its menu of account actions. onCreateView inflates
 * the layout, binds views through ButterKnife and by id, registers this fragment as click handler,
 * and picks the logged-in or guest layout from APP.isLogin. onResume repeats that choice and, when
 * logged in, calls getProfile, whose response fills the views through updateView and caches fields
 * in preferences through saveUserInfo. onClick routes menu rows to other activities and sends
 * guests to login for rows that need an account. The share row opens a bottom dialog whose buttons
 * lead to WeChat, Weibo or the system share chooser, and mContext from onAttach must be set before
 * any click or callback uses it.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.ui.user.AccountBindActivity;
import com.lanvivio.yixueyingxiang.ui.user.AccountInviteActivity;
import com.lanvivio.yixueyingxiang.ui.user.AuthActivity;
import com.lanvivio.yixueyingxiang.ui.user.CollectActivity;
import com.lanvivio.yixueyingxiang.ui.user.CommentActivity;
import com.lanvivio.yixueyingxiang.ui.user.ConfigerActivity;
import com.lanvivio.yixueyingxiang.ui.user.EditUserInfoActivity;
import com.lanvivio.yixueyingxiang.ui.user.LoginActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.ui.user.PhoneRegisterActivity;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.view.ShareDialog;

/**
 * 用户界面
 */
public class FragmentUser extends Fragment implements View.OnClickListener {

    /**
     * Filled by ButterKnife.bind in onCreateView and reset to null by unbind in onDestroyView, so
     * these are usable only while the fragment's view exists.
     */
    @Bind(R.id.user_name) TextView tvUserName;
    @Bind(R.id.hospital_name) TextView tvUserHospital;
    @Bind(R.id.apart) TextView tvUserApatment;
    @Bind(R.id.job_title) TextView tvUserTitle;
    @Bind(R.id.text_images) TextView textImages;
    @Bind(R.id.text_favorites) TextView textFavorites;
    @Bind(R.id.text_comment) TextView textComment;
    @Bind(R.id.text_editinfo) TextView textEditinfo;
    @Bind(R.id.text_auth) TextView textAuth;
    @Bind(R.id.auth_status) TextView tvAuthStatus;
    @Bind(R.id.text_bind) TextView textBind;
    @Bind(R.id.text_share) TextView textShare;
    @Bind(R.id.text_about) TextView textAbout;
    @Bind(R.id.text_version) TextView textVersion;
    @Bind(R.id.text_invite) TextView textInvite;


    /**
     * These views are looked up by hand after binding. RelNoUser and relLogin are shown
     * alternately by login state, and relativeUser's background changes with that state.
     */
    private RelativeLayout RelNoUser, relativeUser, relShare, relLogin;
    private ImageView imgAvatar, isVip;
    /**
     * Latest profile from the server, assigned only in the getProfile response listener.
     */
    private UserInfoBean mUserBean;

    // 从Preference 中取值
    private String mUserName;
    /**
     * Read from the author_id preference and 0 when that key is absent. It is used for profile
     * requests and for the image and favourites lists.
     */
    private int mUserId;

    /**
     * Host activity captured in onAttach; every navigation, tip, the share dialog and the request
     * callbacks use it.
     */
    private Context mContext;
    /**
     * Root of the inflated layout, kept so onClick can find the authentication row again later.
     */
    private View mView;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_user_v2, container, false);
        // Binding must come before the text and font calls below, because they dereference the
        // bound TextView fields.
        ButterKnife.bind(this, mView);

        RelNoUser = (RelativeLayout)mView.findViewById(R.id.no_user);
        relativeUser = (RelativeLayout)mView.findViewById(R.id.relative_user);
        relShare = (RelativeLayout)mView.findViewById(R.id.share);
        relLogin = (RelativeLayout)mView.findViewById(R.id.rel_user);
        imgAvatar = (ImageView)mView.findViewById(R.id.avatar);
        isVip = (ImageView)mView.findViewById(R.id.vip);
        // This fragment handles the share, config and menu rows through onClick, while login and
        // register are wired separately by the binder through @OnClick.
        relShare.setOnClickListener(this);

        mView.findViewById(R.id.config).setOnClickListener(this);

        mView.findViewById(R.id.rel_my_images).setOnClickListener(this);
        mView.findViewById(R.id.rel_my_favorites).setOnClickListener(this);
        mView.findViewById(R.id.rel_my_comments).setOnClickListener(this);

        mView.findViewById(R.id.rel_authentication).setOnClickListener(this);
        mView.findViewById(R.id.rel_account_bind).setOnClickListener(this);
        mView.findViewById(R.id.rel_invite).setOnClickListener(this);

        mView.findViewById(R.id.rel_edit_personal_info).setOnClickListener(this);

        // Uses the same branch as onResume so the right layout shows before the first resume.
        // Unlike onResume, it neither requests the profile nor clears tvAuthStatus.
        mUserName = PreUtils.loadString("author_name", "");
        mUserId = PreUtils.loadInt("author_id", 0);
        if (APP.isLogin()) {
            tvUserName.setText(mUserName);
            relLogin.setVisibility(View.VISIBLE);
            RelNoUser.setVisibility(View.GONE);
            relativeUser.setBackgroundResource(R.mipmap.bg_login);
        } else {
            relativeUser.setBackgroundResource(R.color.bg_title);
            relLogin.setVisibility(View.GONE);
            isVip.setVisibility(View.GONE);
            RelNoUser.setVisibility(View.VISIBLE);
        }

        // Every bound TextView gets the same USER_ITEM font element.
        AppUtil.resetFont(tvUserName, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(tvUserHospital, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(tvUserApatment, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(tvUserTitle, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textImages, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textFavorites, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textComment, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textEditinfo, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textAuth, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(tvAuthStatus, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textBind, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textInvite, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textShare, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textAbout, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textVersion, FontManager.Element.USER_ITEM);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are read again on every resume, so a login or logout done in another screen
        // shows up on return.
        mUserName = PreUtils.loadString("author_name", "");
        mUserId = PreUtils.loadInt("author_id", 0);
        if (APP.isLogin()) {
            tvUserName.setText(mUserName);
            relLogin.setVisibility(View.VISIBLE);
            RelNoUser.setVisibility(View.GONE);
            relativeUser.setBackgroundResource(R.mipmap.bg_login);
            // Only the logged-in path refreshes from the server. The result arrives
            // asynchronously, after onResume has returned.
            getProfile(mUserId);
        } else {
            relativeUser.setBackgroundResource(R.color.bg_title);
            relLogin.setVisibility(View.GONE);
            isVip.setVisibility(View.GONE);
            RelNoUser.setVisibility(View.VISIBLE);
            // Clears any certification status left over from an earlier signed-in session.
            tvAuthStatus.setText("");
        }
    }

    /**
     * Called from the binder's debounced listener on R.id.login, not from the onClick switch.
     */
    @OnClick(R.id.login)
    void toLogin() {
        LoginActivity.startAction(mContext);
    }

    @OnClick(R.id.register)
    void toRegister() {
        PhoneRegisterActivity.startAction(mContext);
    }

    @Override
    public void onClick(View v) {
        // Rows that need an account check APP.isLogin at click time and open LoginActivity
        // otherwise. Share, config and invite open for everyone, and account binding defers to
        // checkLogin.
        switch (v.getId()) {
            case R.id.share:
                toShare(null);
                break;
            case R.id.config:
                ConfigerActivity.startAction(mContext);
                break;
            case R.id.rel_my_images:
                if (APP.isLogin()) {
                    // The third argument selects the list: 0 here for the user's images and 1
                    // below for favourites, both for mUserId with the fixed name "我" (me).
                    CollectActivity.startAction(mContext, mUserId, 0, "我");
                } else {
                    LoginActivity.startAction(mContext);
                }
                break;
            case R.id.rel_my_favorites:
                if (APP.isLogin()) {
                    CollectActivity.startAction(mContext, mUserId, 1, "我");
                } else {
                    LoginActivity.startAction(mContext);
                }
                break;
            case R.id.rel_my_comments:
                if (APP.isLogin()) {
                    // Uses APP.getUserId rather than mUserId, with an empty string as the last
                    // argument.
                    CommentActivity.startAction(mContext, APP.getUserId(), "");
                } else {
                    LoginActivity.startAction(mContext);
                }
                break;
            case R.id.rel_edit_personal_info:
                if (APP.isLogin()) {
                    EditUserInfoActivity.startAction(mContext);
                } else {
                    LoginActivity.startAction(mContext);
                }
                break;
            case R.id.rel_authentication:
                if (APP.isLogin()) {
                    // user_cert holds the status cached by saveUserInfo. A missing key defaults to
                    // "0", which opens the authentication form.
                    String user_cert = PreUtils.loadString("user_cert", "0");
                    if ("0".equals(user_cert)) {
                        AuthActivity.startAction(mContext);
                    } else if ("1".equals(user_cert)) {
                        // Status "1" only shows a tip that review takes one to two working days.
                        APP.showTip(mContext, "我们将在1~2个工作日完成审核，请您耐心等待");
                    } else if ("2".equals(user_cert)) {
                        // Status "2" disables the row, so later taps on it reach no handler until
                        // the view is recreated.
                        mView.findViewById(R.id.rel_authentication).setEnabled(false);
                    } else {
                        // Any other value, such as the empty string saveUserInfo writes for a
                        // non-author, triggers a profile reload to refresh the cached status.
                        getProfile(mUserId);
                    }
                } else {
                    LoginActivity.startAction(mContext);
                }
                break;
            case R.id.rel_account_bind:
                // checkLogin decides whether onLogin runs, and the bind screen opens only from
                // that callback.
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        AccountBindActivity.startAction(mContext);
                    }
                });
                break;
            case R.id.rel_invite:
                AccountInviteActivity.startAction(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a request with method 0, which is GET in Volley's Method constants, to
     * Constant.profile with the id as the userid query parameter. MyRequest parses the reply into
     * a UserInfoResp, and the request runs on the shared APP queue.
     */
    private void getProfile(final int userid) {
        Class c = UserInfoResp.class;
        String url = Constant.profile + "?userid=" + userid;
        MyRequest<UserInfoResp> req = new MyRequest<>(0, c, url, new Response.Listener<UserInfoResp>() {
            @Override
            public void onResponse(UserInfoResp resp) {
                mUserBean = resp.getData();
                // A null data payload leaves both the views and the preferences untouched.
                if (mUserBean != null) {
                    // tvAuthStatus is null once unbind has run, so the views are updated only
                    // while they still exist. The preferences are saved either way.
                    if (tvAuthStatus != null) {
                        updateView(mUserBean);
                    }
                    saveUserInfo(mUserBean, userid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // code stays 0 when there is no network response, for example on a timeout, and
                // then nothing is shown. Only a 4xx status such as 401 shows the expired-identity
                // tip and clears the login.
                int code = 0;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                if (code >= 400 && code < 500) {
                    APP.showTip(mContext, "身份信息失效，请重新登陆");
                    APP.clearLogin();
                }
            }
        }, null);
        APP.getQueue().add(req);
    }

    /**
     * APP.isAuthor decides whether userid is the current account. If so, the seven profile fields
     * are cached; otherwise the same keys are blanked so no other profile stays stored.
     */
    private void saveUserInfo(UserInfoBean bean, int userid) {
        if (APP.isAuthor(userid)) {
            PreUtils.saveString("user_avatar", bean.getAvatar());
            PreUtils.saveString("user_real_name", bean.getReal_name());
            PreUtils.saveString("user_cert", bean.getCert_status());
            PreUtils.saveString("user_hospital", bean.getHospital());
            PreUtils.saveString("user_department", bean.getDepartment());
            PreUtils.saveString("user_gender", bean.getGender());
            PreUtils.saveString("user_job_title", bean.getJob_title());
        } else {
            PreUtils.saveString("user_avatar", "");
            PreUtils.saveString("user_real_name", "");
            PreUtils.saveString("user_cert", "");
            PreUtils.saveString("user_hospital", "");
            PreUtils.saveString("user_department", "");
            PreUtils.saveString("user_gender", "");
            PreUtils.saveString("user_job_title", "");
        }
    }

    /**
     * Fills the avatar, certification badge, hospital, department and job title from one profile
     * bean. It is called only from the getProfile response.
     */
    private void updateView(UserInfoBean bean) {
        String avatar = bean.getAvatar();
        APP.displayImage(avatar, imgAvatar);

        // 认证标识status。（2已认证、1待审核、0未认证）
        String user_cert = bean.getCert_status();
        // Any value other than "2" or "1", including null, shows "未认证" (not certified) and hides
        // the badge.
        if ("2".equals(user_cert)) {
            tvAuthStatus.setText("已认证");
            isVip.setVisibility(View.VISIBLE);
        } else if ("1".equals(user_cert)) {
            tvAuthStatus.setText("审核中");
            isVip.setVisibility(View.GONE);
        } else {
            tvAuthStatus.setText("未认证");
            isVip.setVisibility(View.GONE);
        }

        // An empty or missing hospital, department or job title shows the placeholder "暂无" (none
        // yet) instead.
        if (bean.getHospital() != null && !bean.getHospital().isEmpty())
            tvUserHospital.setText(bean.getHospital());
        else
            tvUserHospital.setText("暂无");

        String department = bean.getDepartment();
        if (department != null && !department.isEmpty()) {
            // The department is split on spaces and the second token is shown, or the whole value
            // when there is none. For example, "外科
            // 骨科" displays "骨科".
            String[] split = bean.getDepartment().split(" ");
            tvUserApatment.setText(split.length > 1 ? split[1] : department);
        } else {
            tvUserApatment.setText("暂无");
        }

        if (bean.getJob_title() != null && !bean.getJob_title().isEmpty())
            tvUserTitle.setText(bean.getJob_title());
        else
            tvUserTitle.setText("暂无");
    }


    /**
     * 弹出分享框
     */
    public void toShare(View v) {
        // A new dialog is built on each call. The listener below handles its buttons, and only
        // cancel dismisses it explicitly.
        final ShareDialog shareDialog = new ShareDialog(mContext);
        shareDialog.setListener(new ShareDialog.ClicksListener() {
            @Override
            public void toWxFriend() {
                // Both WeChat buttons check that the app is installed and show a tip otherwise.
                // wechatShare receives 0 for a chat and 1 for the timeline.
                if (APP.mWeixinApi.isWXAppInstalled()) {
                    wechatShare(0);
                } else {
                    APP.showTip(mContext, "未安装微信");
                }
            }

            @Override
            public void toWxCircle() {
                if (APP.mWeixinApi.isWXAppInstalled()) {
                    wechatShare(1);
                } else {
                    APP.showTip(mContext, "未安装微信");
                }
            }

            @Override
            public void toWeibo() {
                // Weibo gets the share_desc string text and the launcher icon name, with no
                // installation check here.
                String text = mContext.getResources().getString(R.string.share_desc);
                APP.shareToWeibo(mContext, text, "icon_launcher");
            }

            @Override
            public void toMore() {
                String link = "http://mobile.medshare.example";
                String msg = "嘘，我只告诉你一个人哦~我正在专业医生社交平台学习，这里是由数万放射科医生都在关注的问答平台，不光只是内容全方位覆盖，还可以第一时间掌控靠谱信息，下载医学影像，提高医术就是如此简单！链接：" + link;
                // A plain-text ACTION_SEND is wrapped in a chooser so the user picks the target
                // app. The new-task flag sits on the inner intent.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(Intent.createChooser(intent, "选择分享类型"));
            }

            @Override
            public void cancel() {
                shareDialog.dismiss();
            }
        });
        // show runs before the window attributes are read and changed, and cancelling by back
        // press or outside touch is enabled.
        shareDialog.show();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        //设置shareDialog在底部弹出
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is set to the full screen width, x to 0 and y to the screen height.
        layoutParams.width = Screen.getWidth(mContext);
        layoutParams.x = 0;
        layoutParams.y = Screen.getHeight(mContext);
        window.setAttributes(layoutParams);
    }

    /**
     * @param flag(0:分享到微信好友，1：分享到微信朋友圈)
     */
    private void wechatShare(int flag) {
        // Builds a webpage message with a fixed title, description and launcher-icon thumbnail,
        // then hands it to the shared WeChat API.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://mobile.medshare.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "医学影像 - 数万放射科医生都在关注的问答平台";
        msg.description = "嘘，我只告诉你一个人哦~我正在专业医生社交平台学习，这里是由数万放射科医生都在关注的问答平台，不光只是内容全方位覆盖，还可以第一时间掌控靠谱信息，下载医学影像，提高医术就是如此简单！";
        // decodeResource can return null, in which case the message is sent without a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (bitmap != null) {
            msg.setThumbImage(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any flag other than 0 selects the timeline scene, so only 0 sends to a single chat.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        APP.mWeixinApi.sendReq(req);
    }

    /**
     * Unbinding nulls the bound TextViews, and the getProfile response checks tvAuthStatus for
     * that before touching the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
