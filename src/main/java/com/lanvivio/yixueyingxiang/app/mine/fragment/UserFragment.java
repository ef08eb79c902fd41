/*
 * Builds the "mine" profile screen: the logged-in user's avatar, certification badge, name,
 * department and job title, hospital and certification status, plus a set of menu entries. The
 * user is read from LoginUserProvider's local store before the views exist and again on every
 * resume. When logged in, the profile is also fetched from the server, saved back to that store
 * and drawn again. All clicks go to onClickEvent, which opens the matching activity and, for
 * entries that need an account, first goes through LoginUtilActivity.checkLogin. The hosting code
 * can push an unread-message count through changeMsgStatus.
 */
package com.lanvivio.yixueyingxiang.app.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ShareBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Constants;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.ImageLoader;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.fragment.CommonFragment;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.CellView;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.AboutActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.AuthActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.ConfigActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.EditUserInfoActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.InviteFriendsWebActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.MemberActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.MessageActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.PhoneRegisterActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCollectActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCommentActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserPostsActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.duiba.DuibaCreditActivity;

import java.util.HashMap;
import java.util.Map;

public class UserFragment extends CommonFragment {
    /**
     * mUser stays null while nobody is logged in, and initUserInfo draws nothing in that case.
     */
    private ImageView mAvatar, mVip;
    private TextView mMessageStatus, mName, mTitle, mHospital;
    private CellView mCelAuth;
    /**
     * This request code is passed with the fragment to ConfigActivity and matched in
     * onActivityResult to redraw the user info when settings close.
     */
    public static final int REQUEST_CONFIG = 0x11;
    private UserInfoBean mUser;

    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        if (LoginUserProvider.isLogin()) {
            // Loading the cached user here lets initContentViews draw the profile at once, before
            // the network request in dealLogicAfterInitViews returns.
            mUser = LoginUserProvider.loadLocalUserInfo();
        }
    }

    @Override
    public void initContentViews(View view) {
        // This analytics event fires each time the content views are created.
        MobclickAgent.onEvent(mActivity, "account");

        mMessageStatus = (TextView) getView(R.id.fragment_user_message_status);
        mAvatar = (ImageView) getView(R.id.fragment_user_avatar);
        mVip = (ImageView) getView(R.id.fragment_user_vip);
        mName = (TextView) getView(R.id.fragment_user_name);
        mTitle = (TextView) getView(R.id.fragment_user_title);
        mHospital = (TextView) getView(R.id.fragment_user_hospital);
        mCelAuth = (CellView) getView(R.id.fragment_user_auth);
        initUserInfo();
    }

    @Override
    protected void dealLogicAfterInitViews() {
        super.dealLogicAfterInitViews();
        if (LoginUserProvider.isLogin()) {
            // The server copy replaces the cached user and is saved locally, so later resumes show
            // it too.
            getProfile(LoginUserProvider.getUserId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLazyLoad = false;
    }

    @Override

    public int getContentId() {
        return R.layout.fragment_user;
    }

    @Override
    protected int getPreviewLayoutId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The certification text is cleared first. When logged out it stays blank, because
        // initUserInfo is not called and would otherwise leave an old value in place.
        mCelAuth.setValue("");
        if (LoginUserProvider.isLogin()) {
            // The user is reloaded on each resume to pick up anything stored since the last draw,
            // such as a profile saved by getProfile.
            mUser = LoginUserProvider.loadLocalUserInfo();
            getView(R.id.fragment_user_info).setVisibility(View.VISIBLE);
            getView(R.id.fragment_user_logout).setVisibility(View.GONE);
            initUserInfo();
        } else {
            getView(R.id.fragment_user_info).setVisibility(View.GONE);
            getView(R.id.fragment_user_logout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        // Every listener is this fragment, and onClickEvent dispatches by view id. mCelAuth must
        // already be bound, so this relies on initContentViews having run.
        getView(R.id.fragment_user_setting).setOnClickListener(this);
        getView(R.id.fragment_user_message).setOnClickListener(this);
        getView(R.id.fragment_user_login).setOnClickListener(this);
        getView(R.id.fragment_user_register).setOnClickListener(this);
        mCelAuth.setOnClickListener(this);
        getView(R.id.fragment_user_info).setOnClickListener(this);
        getView(R.id.fragment_user_member).setOnClickListener(this);
        getView(R.id.fragment_user_credits).setOnClickListener(this);
        getView(R.id.fragment_user_invite).setOnClickListener(this);
        getView(R.id.fragment_user_posts).setOnClickListener(this);
        getView(R.id.fragment_user_favorites).setOnClickListener(this);
        getView(R.id.fragment_user_comments).setOnClickListener(this);
        getView(R.id.fragment_user_share).setOnClickListener(this);
        getView(R.id.fragment_user_about).setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View v) {
        // Seven entries (auth, comments, credits, favorites, member, message, posts) are wrapped
        // in checkLogin. About, info, invite, login, register, setting and share open directly.
        switch (id) {
            case R.id.fragment_user_about:
                MobclickAgent.onEvent(mActivity, "about");
                AboutActivity.startAction(mActivity);
                break;
            case R.id.fragment_user_auth:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // The callback reloads the user from local storage instead of using the
                        // field, which is still null if the fragment started while logged out.
                        mUser = LoginUserProvider.loadLocalUserInfo();
                        // cert status 2: certified
                        if (2 == mUser.getCert_status()) {
                            ToastUtil.show("已认证");
                        } else {
                            AuthActivity.startAction(mActivity);
                        }
                    }
                });
                break;
            case R.id.fragment_user_comments:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MobclickAgent.onEvent(mActivity, "myComment");
                        // The user's own id is passed along with "我" as the label for the owner of
                        // the list. The same pattern is used for favorites and posts.
                        UserCommentActivity.startAction(mActivity, LoginUserProvider.getUserId(), "我");
                    }
                });
                break;
            case R.id.fragment_user_credits:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        DuibaCreditActivity.startAction(mActivity, "#fff", "#fff", Urls.DUIBA_LOGIN);
                    }
                });
                break;
            case R.id.fragment_user_favorites:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MobclickAgent.onEvent(mActivity, "myFavorite");
                        UserCollectActivity.startAction(mActivity, LoginUserProvider.getUserId(), "我");
                    }
                });

                break;
            case R.id.fragment_user_info:
                EditUserInfoActivity.startAction(mActivity);
                break;
            case R.id.fragment_user_invite:
                MobclickAgent.onEvent(mActivity, "inviteFriends");
                InviteFriendsWebActivity.startAction(mActivity, Urls.INVITE_FRIENDS);
                break;
            case R.id.fragment_user_login:
                LoginActivity.startAction(mActivity);
                break;
            case R.id.fragment_user_member:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MemberActivity.startAction(mActivity);
                    }
                });
                break;
            case R.id.fragment_user_message:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MessageActivity.startAction(mActivity);
                    }
                });
                break;
            case R.id.fragment_user_posts:
                LoginUtilActivity.checkLogin(mActivity, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        MobclickAgent.onEvent(mActivity, "myCase");
                        UserPostsActivity.startAction(mActivity, LoginUserProvider.getUserId(), "我");
                    }
                });

                break;
            case R.id.fragment_user_register:
                PhoneRegisterActivity.startAction(mActivity, 1);
                break;
            case R.id.fragment_user_setting:
                // The fragment itself is passed as the caller so the result is delivered to this
                // fragment's onActivityResult.
                ConfigActivity.startAction(this, REQUEST_CONFIG);
                break;
            case R.id.fragment_user_share:
                MobclickAgent.onEvent(mActivity, "shareApp");
                toShare();
                break;
            default:
                break;
        }
    }

    public void changeMsgStatus(int count) {
        // Counts above 99 show "···" instead of the number, and a count of zero or less hides the
        // badge. For example, 5 shows "5", 150 shows "···", and 0 hides it.
        String c = count > 99 ? "···" : String.valueOf(count);
        mMessageStatus.setText(c);
        mMessageStatus.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CONFIG == requestCode) {
            // The redraw uses the mUser already held in memory; it is not reloaded from storage
            // here.
            initUserInfo();
        }
    }

    private void initUserInfo() {
        if (null != mUser) {
            String url = mUser.getAvatar();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.showImage(url, mAvatar);
            }

            // The badge next to the avatar appears only for cert status 2, the same value the auth
            // click treats as certified.
            mVip.setVisibility(2 == mUser.getCert_status() ? View.VISIBLE : View.GONE);
            // The name comes from LoginUserProvider rather than from mUser.
            mName.setText(LoginUserProvider.getAuthorName());
            // The department is split on a single space and the second token is used. For example,
            // "影像科 放射科" gives "放射科", and a value with no space gives "暂无". A null department or
            // job title also gives "暂无".
            String[] dp = null == mUser.getDepartment() ? new String[0] : mUser.getDepartment().split(" ");
            String department = dp.length > 1 ? dp[1] : "暂无";
            // The job title is trimmed, and a title that is only spaces falls back to "暂无" like a
            // null one. For example, department "影像科" with title " 主治医师 " shows "暂无 主治医师".
            String jobTitle = null == mUser.getJob_title() || TextUtils.isEmpty(mUser.getJob_title().trim()) ? "暂无" : mUser.getJob_title().trim();
            mTitle.setText(department + " " + jobTitle);
            String hospital = mUser.getHospital();
            // An empty or null hospital shows "暂无".
            if (TextUtils.isEmpty(hospital)) {
                hospital = "暂无";
            }
            mHospital.setText(hospital);
            // cert status: 1 in review, 2 certified
            String auth = getString(R.string.home_user_auth_value_none);
            if (mUser.getCert_status() == Constants.CERT_STATUS_TODO) {
                auth = getString(R.string.home_user_auth_value_todo);
            } else if (mUser.getCert_status() == Constants.CERT_STATUS_OK) {
                auth = getString(R.string.home_user_auth_value_ok);
            }
            mCelAuth.setValue(auth);
        }
    }

    /**
     * The id is sent as the "userid" query parameter.
     */
    private void getProfile(int userid) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userid);
        objectGetRequest(Urls.PROFILE, map, UserInfoResp.class, new RequestCallback<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp data) {
                // A response with no inner user data leaves the displayed and stored profile
                // unchanged. A failure is only logged, so the cached profile stays on screen.
                if (null != data && null != data.getData()) {
                    mUser = data.getData();
                    LoginUserProvider.saveUserInfo(mUser);
                    initUserInfo();
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(msg);
            }
        });
    }

    /**
     * Share to your friends.
     */
    public void toShare() {
        // The share content is fixed: a title, a description taken from resources, no image and a
        // fixed page URL, set as the defaults for every share target. Any error the dialog reports
        // is shown as a snackbar on this fragment.
        ShareMessage shareMessage = new ShareMessage();
        ShareBean defaultBean = new ShareBean();
        defaultBean.title = "医学影像 - 数万放射科医生都在关注的问答平台";
        defaultBean.text = getString(R.string.share_desc);
        defaultBean.image = "";
        defaultBean.url = "http://mobile.example";

        shareMessage.setDefaults(defaultBean);

        new ShareDialog(mActivity, ShareDialog.ShareType.APP).setShareMsg(shareMessage)
                .setListener(new ShareDialog.CallBack() {
                    @Override
                    public void showMsg(String type, String errorMsg) {
                        showSnackBar(errorMsg);
                    }
                }).show();
    }
}
