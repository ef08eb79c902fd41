/*
 * Shows a user agreement page: a title bar with a back label and title, and a WebView that loads a
 * bundled HTML asset. A click on the back row finishes the activity, and nothing is fetched from
 * the network.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;

/**
 * 有康爱帮协议
 */
public class AgreementActivity extends BaseActivity {
    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    @OnClick(R.id.lin_back)
    void toBack() {
        toBackFinish(null);
    }

    /**
     * Found by hand in onCreate rather than through the binder, so unbind does not clear it.
     */
    private WebView webView;

    public static void startAction(Context context) {
        Intent intent = new Intent(context, AgreementActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_agreement);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置字体样式
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        from.setText("返回");
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
        titleName.setText("有康爱帮协议");

        webView = (WebView) findViewById(R.id.agreement);
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    public void toBackFinish(View v) {
        finish();
    }
}
