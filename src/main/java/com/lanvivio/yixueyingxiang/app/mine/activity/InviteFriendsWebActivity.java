/*
 * Shows the invite-friends web page and, when the complete button is tapped, opens a share dialog
 * filled with invite data fetched from the server. The dialog and the fetched ShareMessage are
 * kept in fields and created lazily. The first tap builds the dialog and requests the data, and
 * later taps reuse both. The request's success callback passes the message to the dialog if the
 * dialog already exists, which covers a dialog shown before the data arrived. Links that begin
 * with the invite-details URL open in a separate browser screen instead of this WebView.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.common.activity.WebViewClientActivity;
import com.lanvivio.yixueyingxiang.app.framework.constants.Urls;
import com.lanvivio.yixueyingxiang.app.framework.core.net.RequestCallback;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.video.activity.BrowserActivity;

public class InviteFriendsWebActivity extends WebViewClientActivity {
    private TextView mComplete;

    /**
     * Opens this screen for the given URL through the loadUrl and titleName extras; titleName is
     * always sent as an empty string.
     */
    public static void startAction(Context context, String loadUrl) {

        Intent intent = new Intent(context, InviteFriendsWebActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        intent.putExtra("titleName", "");
        context.startActivity(intent);
    }

    @Override
    public void initBodyViews(View view) {
        super.initBodyViews(view);
        mComplete = (TextView) getView(R.id.to_complete);
        // The button comes from the layout returned by getContentViewId and is restyled here with
        // the invite image.
        mComplete.setBackgroundResource(R.mipmap.btn_invite_friends);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        mComplete.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(int id, View view) {
        // The parent handles its own clicks first; this override acts only on to_complete.
        super.onClickEvent(id, view);
        switch (id) {
            case R.id.to_complete:
                //参加邀请好友活动，跳转分享
                toShare();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with a non-null result intent counts as a finished Weibo share. The
        // returned text is shown, and the same success event as the dialog callback is logged.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            String weiboShareResult = data.getStringExtra("weiboShareResult");
            MobclickAgent.onEvent(mContext, "inviteFriendsSuccessfully");
            showSnackBar(weiboShareResult);
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView webView, String s) {
        // Returning true stops the WebView from loading the URL itself. Any URL with the
        // invite-details prefix goes to BrowserActivity, and all others load in place.
        if (s.startsWith(Urls.INVITE_FRIENDS_DETAILS)) {
            BrowserActivity.startAction(mContext, s);
            return true;
        } else {
            return false;
        }
    }

    private void toShare() {
        // The dialog is built once, and its listener logs a success event and shows the result
        // text for every share it reports.
        if (mShareDialog == null) {
            //邀请好友分享
            mShareDialog = new ShareDialog(mContext, ShareDialog.ShareType.INVITEFRIENDS);
            mShareDialog.setListener(new ShareDialog.CallBack() {
                @Override
                public void showMsg(String type, String result) {
                    MobclickAgent.onEvent(mContext, "inviteFriendsSuccessfully");
                    showSnackBar(result);
                }
            });
        }
        // The dialog is shown before its content is known. If no message is cached, the request
        // fills it in on success; otherwise the cached message is set right away.
        mShareDialog.show();
        if (mShareMessage == null) {
            //请求分享信息
            getInvitedInfo();
        } else {
            if (mShareDialog != null) {
                mShareDialog.setShareMsg(mShareMessage);
            }
        }
    }

    private ShareDialog mShareDialog;
    private ShareMessage mShareMessage;

    private void getInvitedInfo() {
        objectGetRequest(Urls.INVITE_FRIENDS_INFO, ShareMessage.class, new RequestCallback<ShareMessage>() {
            @Override
            public void onSuccess(ShareMessage result) {
                String status = result.getStatus();
                // A response with status "fail" is not cached, so the next tap requests again. Its
                // reason is shown only when it is non-empty.
                if (status != null && "fail".equals(status)) {
                    String reason = result.getReason();
                    if (!TextUtils.isEmpty(reason)) {
                        showSnackBar(reason);
                    }
                } else {
                    mShareMessage = result;
                    if (mShareDialog != null) {
                        mShareDialog.setShareMsg(mShareMessage);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A network failure is only logged, and the dialog stays open without share
                // content.
                LogE(errorMsg);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_taskcase_webview;
    }
}
