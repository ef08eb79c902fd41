/*
 * Opens a credits web page inside CreditActivity and supplies the handlers for what that page
 * requests. startAction packs the colours and URL into the launching intent. onCreate logs an
 * analytics event and then installs a listener. That listener handles login, sharing and copying a
 * coupon code, and each handler works through the WebView's context.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity.duiba;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.lanvivio.yixueyingxiang.app.bean.ShareBean;
import com.lanvivio.yixueyingxiang.app.bean.ShareMessage;
import com.lanvivio.yixueyingxiang.app.framework.utils.ToastUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog.ShareDialog;
import com.lanvivio.yixueyingxiang.app.mine.activity.LoginUtilActivity;

public class DuibaCreditActivity extends CreditActivity {

    /**
     * textColor is stored under the "titleColor" key, so whatever reads the intent must use that
     * key and not "textColor".
     */
    public static void startAction(Context context, String navColor, String textColor, String url) {
        final Intent intent = new Intent(context, DuibaCreditActivity.class);
        intent.putExtra("navColor", navColor);
        intent.putExtra("titleColor", textColor);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "rewardPointsShop");
        // The listener is a static field, so it is shared by every instance, and each onCreate
        // replaces whatever listener an earlier instance set.
        CreditActivity.creditsListener = new CreditsListener() {
            @Override
            public void onLoginClick(final WebView webView, final String currentUrl) {
                // The flag is set and the page reloaded only when the login callback fires; if
                // login never completes, the WebView stays on its current page.
                LoginUtilActivity.checkLogin(webView.getContext(), new LoginUtilActivity.LoginCallback() {

                    @Override
                    public void onLogin() {
                        IS_WAKEUP_LOGIN = true;
                        webView.loadUrl(currentUrl);
                    }
                });
            }

            @Override
            public void onShareClick(WebView webView, String url, String imageUrl, String title, String description) {
                // The page's URL, image, title and description are copied into one ShareBean,
                // which becomes the dialog's default message.
                ShareMessage shareMessage = new ShareMessage();
                ShareBean shareBean = new ShareBean();
                shareBean.url = url;
                shareBean.image = imageUrl;
                shareBean.title = title;
                shareBean.text = description;
                shareMessage.setDefaults(shareBean);
                ShareDialog shareDialog = new ShareDialog(webView.getContext(), ShareDialog.ShareType.DUIBA);
                shareDialog.setShareMsg(shareMessage);
                // Any message the dialog reports is shown as a toast, whatever its type.
                shareDialog.setListener(new ShareDialog.CallBack() {

                    @Override
                    public void showMsg(String type, String msg) {
                        ToastUtil.show(msg);
                    }
                });
                shareDialog.show();
            }

            @Override
            public void onCopyCode(WebView webView, String code) {
                ((ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(webView.getContext().getPackageName(), code));
                ToastUtil.showTip(webView.getContext(), "已复制，券码为：" + code);
            }

            @Override
            public void onLocalRefresh(WebView webView, String url) {
            }
        };
    }
}
