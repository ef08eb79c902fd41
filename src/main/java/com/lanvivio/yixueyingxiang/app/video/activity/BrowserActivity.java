package com.lanvivio.yixueyingxiang.app.video.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanvivio.yixueyingxiang.app.baike.activity.DiseaseDetailActivity;
import com.lanvivio.yixueyingxiang.app.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.app.bean.VideoBean;
import com.lanvivio.yixueyingxiang.app.bean.rest.SlideBean;
import com.lanvivio.yixueyingxiang.app.challenge.activity.ChallengeDetailActivity;
import com.lanvivio.yixueyingxiang.app.common.activity.WebViewClientActivity;
import com.lanvivio.yixueyingxiang.app.courseware.activity.CourseWareDetailActivity;
import com.lanvivio.yixueyingxiang.app.framework.application.LoginUserProvider;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.utils.LogUtil;
import com.lanvivio.yixueyingxiang.app.mine.activity.AboutActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.AccountBindActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.AuthActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.CheckInActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.EditUserInfoActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.InviteFriendsWebActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCollectActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserCommentActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.UserPostsActivity;
import com.lanvivio.yixueyingxiang.app.mine.activity.duiba.DuibaCreditActivity;
import com.lanvivio.yixueyingxiang.app.posts.activity.PostsDetailsActivity;

public class BrowserActivity extends WebViewClientActivity {

    static final String HEAD = "yxyx";
    static final String AUTH = "auth";
    static final String PERSONALPOSTS = "personalposts";
    static final String FAVORITEPOSTS = "favoriteposts";
    static final String COMMENT = "comment";
    static final String BIND = "bind";
    static final String PROFILE = "profile";
    static final String ABOUT = "about";
    static final String IMAGECHALLENGE = "imagechallenge";
    static final String DISEASES = "diseases";
    /**
     * "image" opens a post, and "video" and "new_video" are separate flags: the first opens a web
     * page, the second a native detail screen.
     */
    static final String POST = "image";
    static final String CHECKIN = "checkin";
    static final String VIDEOS = "video";
    static final String SLIDES = "slides";
    static final String INVITEFRIENDS = "invitefriends";
    static final String CREDITMALL = "creditmall";
    static final String NEW_VIDEO = "new_video";


    @Override
    protected void dealLogicBeforeInitViews() {
        super.dealLogicBeforeInitViews();
        Intent intent = getIntent();
        if (intent != null) {
            LogUtil.d("intent:" + intent.toString());
            Uri data = intent.getData();
            if (data != null) {
                String url = data.toString();
                if (url.startsWith("yxyx://")) {
                    openNativeActivity(url);
                }
                finish();
            }
        }

    }

    public static void startAction(Context context, String loadUrl) {
        startAction(context, loadUrl, "");
    }

    /**
     * The URL and title are passed as the "loadUrl" and "titleName" extras.
     */
    public static void startAction(Context context, String loadUrl, String titleName) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("titleName", titleName);
        context.startActivity(intent);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        LogD("onPageFinished:" + url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogD("url--->" + url);
        LogD("startsWith--->" + url.startsWith("yxyx://"));
        // Returning true tells the WebView the URL has been handled and must not be loaded, while
        // false lets the WebView load it itself.
        if (url.startsWith("yxyx://")) {
            openNativeActivity(url);
            return true;
        } else {
            return false;
        }
    }


    /**
     * parseInt accepts an optional sign and rejects non-digits and values outside the int range:
     * "42" and "-5" pass, "12a" fails. This check runs before Integer.valueOf and parseInt below,
     * so those calls do not throw.
     */
    private static boolean isIntId(String id) {
        try {
            Integer.parseInt(id);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // url has the form yxyx://<flag>/<id>
    private void openNativeActivity(String url) {
        String param = url.substring(7);
        LogUtil.d("url:" + param);
        String flag = "";
        for (int i = 0; i < param.length(); i++) {
            char temp = param.charAt(i);
            if (temp != '/')
                flag += temp;
            else
                break;
        }
        String id = "";
        // The id is everything after the first slash, further slashes included: "video/a/b" gives
        // id "a/b". "image/" gives an empty id, which the cases below skip.
        if (param.length()>flag.length())
            id = param.substring(flag.length() + 1);

        LogUtil.d("openNativeActivity:" + flag);
        // A flag that matches no case does nothing.
        switch (flag) {
            case POST:
                // A post id is passed on as a string, with no numeric check.
                if (!TextUtils.isEmpty(id)) {
                    PostsDetailsActivity.startAction(BrowserActivity.this, id);
                }
                break;
            case DISEASES:
                if (!TextUtils.isEmpty(id) && isIntId(id)) {
                    DiseaseDetailActivity.startAction(BrowserActivity.this, Integer.valueOf(id), "");
                }
                break;
            case IMAGECHALLENGE:
                if (!TextUtils.isEmpty(id) && isIntId(id)) {
                    ChallengeDetailActivity.startAction(BrowserActivity.this,Integer.valueOf(id));
                }
                break;
            case SLIDES:
                if (!TextUtils.isEmpty(id) && isIntId(id)) {
                    // The SlideBean carries only the id.
                    SlideBean slideBean = new SlideBean();
                    slideBean.setId(Integer.valueOf(id));
                    CourseWareDetailActivity.startAction(this, slideBean);
                }
                break;
            case VIDEOS:
                if (!TextUtils.isEmpty(id)) {
                    // Reopens this activity on a web page built from Urls.ROOT and the id.
                    startAction(BrowserActivity.this, Urls.ROOT + "/video/" + id);
                }
                break;
            case CHECKIN:
                // Check-in, inviting friends and the about screen open without a login check,
                // unlike the cases that use checkLogin.
                CheckInActivity.startAction(this);
                break;
            case INVITEFRIENDS:
                InviteFriendsWebActivity.startAction(this, Urls.INVITE_FRIENDS);
                break;
            case CREDITMALL:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        DuibaCreditActivity.startAction(mContext, "#ffffff", "#666666", Urls.DUIBA_LOGIN);
                    }
                });
                break;
            case PERSONALPOSTS:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Opens the logged-in user's posts, passing their id and the label "我".
                        UserPostsActivity.startAction(mContext, LoginUserProvider.getUserId(), "我");
                    }
                });
                break;
            case FAVORITEPOSTS:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        UserCollectActivity.startAction(mContext, LoginUserProvider.getUserId(), "我");
                    }
                });
                break;
            case BIND:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        AccountBindActivity.startAction(mContext);
                    }
                });
                break;
            case COMMENT:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        UserCommentActivity.startAction(mContext, LoginUserProvider.getUserId(), "我");
                    }
                });
                break;
            case AUTH:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        UserInfoBean userInfoBean = LoginUserProvider.loadLocalUserInfo();
                        // If no local user info is stored, nothing happens; status values other
                        // than 0, 1 and 2 are also ignored.
                        if (userInfoBean != null) {
                            // 0: not certified, 1: under review, 2: certified
                            switch (userInfoBean.getCert_status()) {
                                case 0:
                                    AuthActivity.startAction(mContext);
                                    break;
                                case 1:
                                    showSnackBar("审核中，请耐心等待");
                                    break;
                                case 2:
                                    showSnackBar("已认证");
                                    break;
                            }
                        }

                    }
                });
                break;
            case PROFILE:
                LoginUtilActivity.checkLogin(mContext, new LoginUtilActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        EditUserInfoActivity.startAction(mContext);
                    }
                });
                break;
            case ABOUT:
                AboutActivity.startAction(mContext);
                break;
            case NEW_VIDEO:
                if (!TextUtils.isEmpty(id) && isIntId(id)) {
                    // The VideoBean carries only the parsed id; parseInt cannot throw here because
                    // isIntId has already passed.
                    VideoBean videoBean = new VideoBean();
                    videoBean.setId(Integer.parseInt(id));
                    VideoDetailActivity.startAction(mContext, videoBean);
                }
                break;

        }
    }

}
