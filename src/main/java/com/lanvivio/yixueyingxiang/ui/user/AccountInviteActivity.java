/*
 * Shows the signed-in user's invite screen: a refill balance, a link to invite details, a button
 * that submits a phone refill and a share dialog that spreads an invite link. onCreate and
 * onResume fetch the invite code and balance over Volley into mInviteCode and mTvBalance. The
 * refill and share paths then read those two values, so both are stale or empty until a fetch
 * succeeds. Each click handler first checks APP.isLogin and opens LoginActivity instead when the
 * user is signed out.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.lanvivio.yixueyingxiang.constant.Constant;
import com.lanvivio.yixueyingxiang.net.MyRequest;
import com.lanvivio.yixueyingxiang.net.response.InvitefriendsSummaryResp;
import com.lanvivio.yixueyingxiang.net.response.RefillPhoneResp;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.view.ShareDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 邀请好友页面
 */
public class AccountInviteActivity extends BaseActivity {

    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;
    @Bind(R.id.balance)
    TextView mTvBalance;
    @Bind(R.id.invite_detail)
    TextView mTvInviteDetail;


    Boolean isPhone = false;
    private Context mContext;
    /**
     * Starts empty, so a share made before the summary request returns builds a link with no code
     * appended.
     */
    private String mInviteCode = "";
    /**
     * Lets onResume skip a fetch right after onCreate, which already issued one; the first
     * onResume clears it.
     */
    private Boolean fisrtIn = true;

    @OnClick(R.id.btn_pay)
    void toRefillPhone() {

        // The amount sent is whatever the balance view shows: the last fetched available amount,
        // or the layout's own text if no fetch has succeeded yet.
        String fill = mTvBalance.getText().toString();

        if(APP.isLogin()){
            this.refillPhone(fill);
        }else {
            LoginActivity.startAction(this);
        }


    }

    @OnClick(R.id.lin_back)
    void toBack() {
        // Passes null because toBackFinish ignores its View argument.
        toBackFinish(null);
    }

    @OnClick(R.id.invite_detail)
    void toInviteDetail() {
        if (APP.isLogin()) {
            this.inviteDetail();
        }else {
            LoginActivity.startAction(this);
        }

    }

    @OnClick(R.id.invite_friends)
    void toInviteFriends() {
        if (APP.isLogin()) {
            toShare();
        }else{
            LoginActivity.startAction(this);
        }

    }


    /**
     * Nothing is put in the Intent, since the screen loads all its data from the server.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, AccountInviteActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_account_invite);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fisrtIn = true;
        mContext = this;
        // setPaintFlags replaces all paint flags with underline only, so anti-aliasing is set
        // again afterward on the paint.
        mTvInviteDetail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvInviteDetail.getPaint().setAntiAlias(true);
        // 设置字体样式
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);

        titleName.setText("邀请好友");

        // A signed-out user sees no balance here; a fetch happens on a later onResume once they
        // are signed in, for example after returning from LoginActivity.
        if (APP.isLogin()) {
            getInvitedInfo();
        }
    }



    public void toBackFinish(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first onResume after onCreate only clears fisrtIn. Returning from login
        // later finds fisrtIn false and the user signed in, so the summary is fetched again. A
        // resume while signed out also clears the flag without fetching.
        if (!APP.isLogin() || this.fisrtIn) {
            this.fisrtIn = false;
        } else {
            getInvitedInfo();
        }
    }

    /**
     * 获取当前用户邀请码
     */
    private void getInvitedInfo() {
        // Sends a GET with null params. On success it stores the invite code and shows the
        // available refill amount, which is joined to an empty string to turn it into text.
        com.android.volley.Request<InvitefriendsSummaryResp> req = new MyRequest<>(
                Request.Method.GET,
                InvitefriendsSummaryResp.class,
                Constant.inviteFriendsSummary,
                new Response.Listener<InvitefriendsSummaryResp>() {
                    @Override
                    public void onResponse(InvitefriendsSummaryResp response) {
                        AccountInviteActivity.this.mInviteCode = response.getInvite_code();
                        mTvBalance.setText(response.getAvailable_refill_amount() + "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley failure, including server error replies, shows the same network tip.
                APP.showTip(mContext, "请检查网络");

            }
        }, null);
        APP.getQueue().add(req);
    }


    /**
     * 充值话费
     */
    private void refillPhone(String fill) {

        final String url = Constant.refillPhone;

        Map<String, String> params = new HashMap<>();
        // The balance text goes as-is into the refill_amount form field; nothing here parses it or
        // checks its range.
        params.put("refill_amount", fill);

        com.android.volley.Request<RefillPhoneResp> req = new MyRequest<>(
                Request.Method.POST,
                RefillPhoneResp.class, url,
                new Response.Listener<RefillPhoneResp>() {
                    @Override
                    public void onResponse(RefillPhoneResp response) {

                        // The server's reason text is shown whatever the outcome, so both success
                        // and refusal reach the user only through this message.
                        APP.showTip(AccountInviteActivity.this.mContext, response.getReason());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                APP.showTip(AccountInviteActivity.this.mContext, "请检查网络");

            }
        }, params);
        APP.getQueue().add(req);


    }


    /**
     * 推荐详情
     */
    private void inviteDetail() {
        // Opens the details screen, passing the details endpoint address from Constant.
        InviteDetailsActivity.startAction(mContext, Constant.inviteFriendsDetails);
    }


    /**
     * 分享
     */
    public void toShare() {
        // Each share target builds its message from mInviteCode at click time, so a code fetched
        // after the dialog opens is still used.
        ShareDialog shareDialog = new ShareDialog(mContext);
        shareDialog.setListener(new ShareDialog.ClicksListener() {
            @Override
            public void toWxFriend() {
                if (APP.mWeixinApi.isWXAppInstalled()) {
                    // 0 selects a chat session in wechatShare; any other value posts to the
                    // timeline.
                    wechatShare(0);//分享给微信上的朋友
                }else {
                    APP.showTip(AccountInviteActivity.this.mContext, "未安装微信");
                }
            }

            @Override
            public void toWxCircle() {
                if (APP.mWeixinApi.isWXAppInstalled()) {
                    wechatShare(1);//分享到微信朋友圈
                }else {
                    APP.showTip(AccountInviteActivity.this.mContext, "未安装微信");
                }

            }

            @Override
            public void toWeibo() {

                String mShareContent =
                        "好友专享，快来领话费！\n" +
                                "靠谱的医学影像邀你从点滴起积累影像诊断知识，漫漫医路，我们在你身边一路同行～\n" +
                                "链接：" + Constant.invitefriends_url + mInviteCode;
                // Weibo and the system chooser get the same plain text with the invite link
                // appended; this call also passes a launcher icon name to APP.shareToWeibo.
                APP.shareToWeibo(mContext, mShareContent, "icon_launcher");

            }

            @Override
            public void toMore() {
                String mShareContent =
                        "好友专享，快来领话费！\n" +
                                "靠谱的医学影像邀你从点滴起积累影像诊断知识，漫漫医路，我们在你身边一路同行～\n" +
                                "链接：" + Constant.invitefriends_url + mInviteCode;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");
                intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Wraps the send intent in a chooser, so the user picks the target app each time.
                mContext.startActivity(Intent.createChooser(intent, "选择分享类型"));
            }

            @Override
            public void cancel() {
                shareDialog.dismiss();
            }
        });
        // Cancel behaviour and window attributes are set after show. The window is stretched to
        // the full screen width, with x at 0 and y set to the screen height.
        shareDialog.show();
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = shareDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        lp.width = Screen.getWidth(mContext);
        lp.x = 0;
        lp.y = Screen.getHeight(mContext);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 分享到微信
     */
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constant.invitefriends_url + mInviteCode;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "好友专享，快来领话费！";
        msg.description =
                "靠谱的医学影像邀你从点滴起积累影像诊断知识，漫漫医路，我们在你身边一路同行～";
        // Decoding may return null; the thumbnail is then left off and the message is still sent.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Example: flag 0 maps to WXSceneSession, and flag 1 maps to WXSceneTimeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        APP.mWeixinApi.sendReq(req);
    }
}
