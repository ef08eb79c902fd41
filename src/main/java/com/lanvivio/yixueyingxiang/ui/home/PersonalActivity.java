/*
 * Shows a profile page for one author, identified by the ID and name in the launching Intent.
 * startAction packs the extras and onCreate reads them back. onCreate then fills the title and
 * section labels from the name and sends a Volley request for the profile. On success the profile
 * is cached in preferences when the author is the logged-in user, and it is drawn into the header
 * views. The click handlers open the author's pictures, collections or comments, the about and
 * version screens, or a share dialog whose choices go to WeChat, Weibo or the system chooser.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.bean.UserInfoBean;
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.UserInfoResp;
import com.lanvivio.yixueyingxiang.ui.MainActivity;
import com.lanvivio.yixueyingxiang.ui.user.AboutUsActivity;
import com.lanvivio.yixueyingxiang.ui.user.CollectActivity;
import com.lanvivio.yixueyingxiang.ui.user.CommentActivity;
import com.lanvivio.yixueyingxiang.ui.user.VersionActivity;
import com.lanvivio.yixueyingxiang.utils.PreUtils;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.view.ShareDialog;

public class PersonalActivity extends BaseActivity {

    /**
     * Set to this in onCreate. The click handlers and request callbacks use it to show tips and
     * start activities, so none of them may run before onCreate.
     */
    private Context mContext;
    @Bind(R.id.title_name)
    TextView tvTitleName;
    @Bind(R.id.from)
    TextView tvFrom;
    @Bind(R.id.home)
    TextView tvGoHome;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.hospital_name)
    TextView hospitalName;
    @Bind(R.id.apart)
    TextView apart;
    @Bind(R.id.job_title)
    TextView jobTitle;
    @Bind(R.id.text_upload)
    TextView textUpload;
    @Bind(R.id.text_collect)
    TextView textCollect;
    @Bind(R.id.text_comment)
    TextView textComment;
    @Bind(R.id.text_share)
    TextView textShare;
    @Bind(R.id.text_about)
    TextView textAbout;
    @Bind(R.id.text_version)
    TextView textVersion;

    /**
     * Avatar and certification badge, looked up with findViewById in onCreate rather than bound.
     * The profile callbacks fill them.
     */
    private ImageView imgAvatar;
    private ImageView isVip;

    /**
     * These refer to the same views as hospitalName, apart and jobTitle, looked up again by ID in
     * onCreate. updateView writes through these references.
     */
    private TextView tvUserHospital;
    private TextView tvUserApatment;
    private TextView tvUserTitle;

    /**
     * Read from the Intent in onCreate. author_id is 0 when the extra is absent, and author_name
     * carries the left-to-right mark prepended there.
     */
    private int author_id;
    private String author_name;

    /**
     * Inflates activity_personal, the layout that holds both the bound views and the ones onCreate
     * looks up by ID.
     */
    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_personal);
    }

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.home)
    void toGoHome() {
        toGoHome(null);
    }


    @OnClick(R.id.pic)
    void toUpload() {
        toUpload(null);
    }

    @OnClick(R.id.collect)
    void toCollect() {
        toCollect(null);
    }

    @OnClick(R.id.comment)
    void toComment() {
        toComment(null);
    }

    @OnClick(R.id.share)
    void toShare() {
        toShare(null);
    }

    @OnClick(R.id.rel_about_us)
    void toAboutUs() {
        toAboutUs(null);
    }

    @OnClick(R.id.rel_update_vertion)
    void toUodateVersion() {
        toUodateVersion(null);
    }

    /**
     * The extra keys here must match the ones onCreate reads. author_id goes in as an int, so a
     * caller must pass the numeric ID.
     */
    public static void startAction(Context context, String from, int author_id, String author_name) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("author_id", author_id);
        intent.putExtra("author_name", author_name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // These local lookups return the same views as textUpload, textCollect, textComment and
        // userName, because the IDs match.
        TextView tvUpdate = (TextView) findViewById(R.id.text_upload);
        TextView tvCollect = (TextView) findViewById(R.id.text_collect);
        TextView tvComment = (TextView) findViewById(R.id.text_comment);
        TextView tvUserName = (TextView) findViewById(R.id.user_name);
        tvUserHospital = (TextView) findViewById(R.id.hospital_name);
        tvUserApatment = (TextView) findViewById(R.id.apart);
        tvUserTitle = (TextView) findViewById(R.id.job_title);
        imgAvatar = (ImageView) findViewById(R.id.avatar);
        isVip = (ImageView) findViewById(R.id.vip);

        // Fonts are applied through the @Bind fields, so binding must have happened by the time
        // super.onCreate returns.
        AppUtil.resetFont(tvFrom, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(tvGoHome, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(tvTitleName, FontManager.Element.TITLE);

        AppUtil.resetFont(userName, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(hospitalName, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(apart, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(jobTitle, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textUpload, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textCollect, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textComment, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textShare, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textAbout, FontManager.Element.USER_ITEM);
        AppUtil.resetFont(textVersion, FontManager.Element.USER_ITEM);

        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        // A missing author_id extra falls back to 0, which then goes into the profile request as
        // userid=0.
        author_id = intent.getIntExtra("author_id", 0);
        // If the author_name extra is absent, the concatenation below yields the mark followed by
        // "null", and that text then appears in every label.
        author_name = intent.getStringExtra("author_name");
        // 前置从左到右标记
        author_name = "\u200e" + author_name;

        System.out.println("from:" + from);

        // The back label is replaced only when from equals "首页"; otherwise tvFrom keeps its layout
        // text. Calling equals on the literal also copes with a null from.
        if ("首页".equals(from)) {
            tvFrom.setText("返回");
        }

        tvUserName.setText(author_name);
        String val = author_name + "的医学影像";
        tvTitleName.setText(val);
        val = author_name + "的图片";
        tvUpdate.setText(val);
        val = author_name + "的收藏";
        tvCollect.setText(val);
        val = author_name + "的评论";
        tvComment.setText(val);

        // The profile request runs last, after the labels are set, so the name is visible before
        // the server answers.
        getProfile(author_id);
    }


    /**
     * 返回
     *
     * @param view
     */
    public void toBackFinish(View view) {
        this.finish();
    }

    /**
     * 回到首页
     *
     * @param view
     */
    public void toGoHome(View view) {
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity, this
        // one included. The Intent is then delivered to that instance instead of creating a new
        // one.
        Intent it = new Intent(PersonalActivity.this, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(it);
    }

    /**
     * 作者的图片
     *
     * @param view
     */
    public void toUpload(View view) {
        // Pictures and collections both open CollectActivity. The third argument, 0 here and 1 in
        // toCollect, is the only difference between the two entries.
        CollectActivity.startAction(mContext, author_id, 0, author_name);
    }

    /**
     * 作者的评论
     *
     * @param view
     */
    public void toComment(View view) {
        CommentActivity.startAction(mContext, author_id, author_name);
    }

    /**
     * 作者的收藏
     *
     * @param view
     */
    public void toCollect(View view) {
        CollectActivity.startAction(mContext, author_id, 1, author_name);
    }

    private void getProfile(final int userid) {

        // The ID goes into the query string. For example, userid 57 gives Constant.profile +
        // "?userid=57".
        String url = Constant.profile + "?userid=" + userid;
        MyRequest<UserInfoResp> req = new MyRequest<UserInfoResp>(Request.Method.GET,
                UserInfoResp.class, url, new Response.Listener<UserInfoResp>() {
            @Override
            public void onResponse(UserInfoResp response) {
                // saveUserInfo runs first, so the cached values are written before any view is
                // touched.
                UserInfoBean userInfoBean = response.getData();
                saveUserInfo(userInfoBean, userid);
                updateView(userInfoBean);
                Print.d(userInfoBean.toString());
                // Repeats the certification check from updateView: status "2" shows the badge, and
                // any other value, or null, hides it.
                String user_cert = userInfoBean.getCert_status();
                if ("2".equals(user_cert)) {
                    isVip.setVisibility(View.VISIBLE);
                } else {
                    isVip.setVisibility(View.GONE);
                }

                // The avatar is loaded here through the cached image loader, after updateView has
                // already passed the same URL to APP.displayImage.
                APP.getImageLoaderCache().displayImage(userInfoBean.getAvatar(), imgAvatar);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A missing networkResponse, as with no connection or a timeout, leaves code at 0,
                // which leads to the network tip.
                int code = 0;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                // An unauthorized or forbidden status is treated as an expired session and clears
                // the login. This applies whether or not the author viewed is the current user.
                if (code == 401 || code == 403) {
                    APP.showTip(mContext, "身份信息失效，请重新登陆");
                    APP.clearLogin();
                } else {
                    APP.showTip(mContext, "请检查网络");
                }

            }
        }, null);
        // Adding to the shared queue sends the request asynchronously. The listeners above run
        // later, once the response or error is delivered.
        APP.getQueue().add(req);
    }

    /**
     * 关于我们
     *
     * @param view
     */
    public void toAboutUs(View view) {
        AboutUsActivity.startAction(mContext);
    }

    /**
     * 版本更新
     *
     * @param view
     */
    public void toUodateVersion(View view) {
        VersionActivity.startAction(mContext);
    }

    /**
     * 保存从服务器获取的用户信息，仅当前用户时保存
     *
     * @param userInfoBean
     * @param userId
     */
    private void saveUserInfo(UserInfoBean userInfoBean, int userId) {

        // Profiles of other authors are shown but not stored, so viewing someone else never
        // overwrites the logged-in user's cached fields.
        if (APP.isAuthor(userId)) {
            PreUtils.saveString("user_avatar", userInfoBean.getAvatar());
            PreUtils.saveString("user_real_name", userInfoBean.getReal_name());
            PreUtils.saveString("user_cert", userInfoBean.getCert_status());
            PreUtils.saveString("user_hospital", userInfoBean.getHospital());
            PreUtils.saveString("user_department", userInfoBean.getDepartment());
            PreUtils.saveString("user_gender", userInfoBean.getGender());
            PreUtils.saveString("user_job_title", userInfoBean.getJob_title());
        }

    }

    /**
     * An empty hospital, department or job title leaves that view's layout text in place rather
     * than blanking it.
     */
    private void updateView(UserInfoBean userInfoBean) {
        String avatar = userInfoBean.getAvatar();
        APP.displayImage(avatar, imgAvatar);
        String user_cert = userInfoBean.getCert_status();
        if ("2".equals(user_cert)) {
            isVip.setVisibility(View.VISIBLE);
        } else {
            isVip.setVisibility(View.GONE);
        }

        if (!userInfoBean.getHospital().isEmpty()) {
            tvUserHospital.setText(userInfoBean.getHospital());
        }
        String department = userInfoBean.getDepartment();
        if (!department.isEmpty()) {
            // The department is split on single spaces and the second piece is shown. "Imaging CT"
            // gives "CT", "Imaging" alone has one piece and is shown whole, and "A B C" shows "B".
            String[] split = userInfoBean.getDepartment().split(" ");
            tvUserApatment.setText(split.length > 1 ? split[1] : department);
        }
        if (!userInfoBean.getJob_title().isEmpty()) {
            tvUserTitle.setText(userInfoBean.getJob_title());
        }
    }


    public void toShare(View view) {
        // Every choice below dismisses the dialog except toWeibo, which leaves it open while
        // sharing.
        final ShareDialog shareDialog = new ShareDialog(mContext);
        shareDialog.setListener(new ShareDialog.ClicksListener() {
            @Override
            public void toWxFriend() {
                shareDialog.dismiss();
                // The check for an installed WeChat comes before the message is built. Without the
                // app, only a tip is shown.
                boolean wxAppInstalled = APP.mWeixinApi.isWXAppInstalled();
                if (wxAppInstalled) {
                    // 0 selects a chat share in wechatShare, while toWxCircle passes 1 for the
                    // timeline.
                    wechatShare(0);
                } else {
                    APP.showTip(mContext, "未安装微信");
                }
            }

            @Override
            public void toWxCircle() {
                shareDialog.dismiss();
                boolean wxAppInstalled = APP.mWeixinApi.isWXAppInstalled();
                if (wxAppInstalled) {
                    wechatShare(1);
                } else {
                    APP.showTip(mContext, "未安装微信");
                }
            }

            @Override
            public void toWeibo() {
                String t = mContext.getResources().getString(R.string.share_desc);
                APP.shareToWeibo(mContext, t, "icon_launcher");
            }

            @Override
            public void toMore() {
                shareDialog.dismiss();
                final String t = mContext.getResources().getString(R.string.share_desc);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
                sendIntent.putExtra(Intent.EXTRA_TEXT, t);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser wraps the plain-text ACTION_SEND Intent, so the user picks the
                // target app on each share.
                mContext.startActivity(Intent.createChooser(sendIntent, "选择分享类型"));
            }

            @Override
            public void cancel() {
                shareDialog.dismiss();
            }
        });
        // The window attributes are changed after show: the dialog spans the full screen width,
        // with x at 0 and y set to the screen height.
        shareDialog.show();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = shareDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = Screen.getWidth(mContext); // 设置宽度
        lp.x = 0;// 新位置X坐标
        lp.y = Screen.getHeight(mContext);// 新位置Y坐标
        dialogWindow.setAttributes(lp);
    }

    /**
     * Any flag other than 0 selects the timeline scene, so only 0 sends to a chat.
     */
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "医学影像 - 数万放射科医生都在关注的问答平台";
        msg.description = "嘘，我只告诉你一个人哦~我正在专业医生社交平台学习，这里是由数万放射科医生都在关注的问答平台，不光只是内容全方位覆盖，还可以第一时间掌控靠谱信息，下载医学影像，提高医术就是如此简单！链接：http://app.example";
        // The launcher icon becomes the thumbnail only if decoding returns a bitmap; otherwise the
        // message goes without one.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction tag that identifies this request in
        // WeChat's reply.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        APP.mWeixinApi.sendReq(req);
    }
}
