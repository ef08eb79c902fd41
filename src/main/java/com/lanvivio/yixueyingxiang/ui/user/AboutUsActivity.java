/*
 * Shows the About Us screen. getRootView supplies the inflated layout, and onCreate sets fonts on
 * the header views. The back area finishes the activity, and the phone row opens the dialer with
 * whatever number the service_tel text view is showing.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.BaseActivity;
import com.lanvivio.yixueyingxiang.app.FontManager;

public class AboutUsActivity extends BaseActivity {

    @Bind(R.id.title_name)
    TextView titleName;
    @Bind(R.id.from)
    TextView from;

    @OnClick(R.id.lin_back) void toBack() {
        toBackFinish(null);
    }

    @OnClick(R.id.rel_about_us_phone) void toCallPhone() {
        toCallService(null);
    }

    /**
     * 打开关于我们页面
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected ViewGroup getRootView() {
        return (ViewGroup) AppUtil.inflate(R.layout.activity_about_us);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.resetFont(from, FontManager.Element.BUTTON_BACK);
        AppUtil.resetFont(titleName, FontManager.Element.TITLE);
    }

    public void toBackFinish(View view) {
        finish();
    }

    public void toCallService(View view) {
        // The number is read from the displayed text at click time, so editing that text in the
        // layout changes what is dialed; an empty text gives a bare "tel:" URI.
        TextView tv = (TextView) findViewById(R.id.service_tel);
        String servicePhone = tv.getText().toString();
        // ACTION_DIAL only opens the dialer with the number filled in and the user still places
        // the call, so no call permission is needed for this intent.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
        startActivity(intent);
    }
}
