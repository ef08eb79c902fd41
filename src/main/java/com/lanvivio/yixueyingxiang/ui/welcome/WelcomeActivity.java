/*
 * Splash screen that checks storage and camera permissions before opening the main screen.
 * onCreate refreshes device info for logged-in users, then either goes home after a delay or shows
 * a check dialog that leads to a settings dialog. onResume re-checks permissions when the user
 * comes back, for example from system settings, and both paths end in goHome, which replaces this
 * activity with MainActivity.
 */
package com.lanvivio.yixueyingxiang.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.Print;
import com.lanvivio.yixueyingxiang.ui.MainActivity;
import com.lanvivio.yixueyingxiang.view.CheckPermissionDialog;
import com.lanvivio.yixueyingxiang.view.SettingPermissionDialog;

public class WelcomeActivity extends Activity {
    private Context mContext;
    /**
     * Marks the resume that directly follows onCreate, so onResume does not repeat the check
     * onCreate has just made.
     */
    boolean isFirstResume = true;
    SettingPermissionDialog settingDialog;
    CheckPermissionDialog checkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        APP.initSystemBar(WelcomeActivity.this, R.color.white);
        setContentView(R.layout.activity_welcome);

        if (APP.isLogin()) {
            // Device info is built only when absent, then submitted only if it differs from what
            // was recorded before.
            if (APP.DeviceInfo == null) {
                AppUtil.initDeviceInfo(this);
            }
            if (AppUtil.isDeviceInfoChanged(APP.DeviceInfo)) {
                APP.submitDeviceInfo(APP.DeviceInfo);
            }
        }

        settingDialog = new SettingPermissionDialog(mContext, new SettingPermissionDialog.Setting() {
            @Override
            public void OnCancel() {
                // Declining the settings prompt closes the splash, so the app cannot go on without
                // the permissions.
                finish();
            }

            @Override
            public void OnSetting() {
            }
        });

        checkDialog = new CheckPermissionDialog(mContext, new CheckPermissionDialog.Check() {
            @Override
            public void OnNext() {
                // The check dialog only leads into the settings dialog; it never checks
                // permissions itself.
                settingDialog.show();
            }
        });


        if (AppUtil.hasStorage(this) && AppUtil.hasCamera(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    goHome();
                }
            }, 1000);
        } else {

            Print.debug("木有这个权限");
            checkDialog.show();

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only after the first resume and only while neither dialog is open, so an
        // open dialog is not stacked with another prompt.
        if (!isFirstResume && !checkDialog.isShowing() && !settingDialog.isShowing()) {
            if (AppUtil.hasStorage(this) && AppUtil.hasCamera(this)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        goHome();
                    }
                }, 300);
            } else {
                //没有获取权限
                settingDialog.show();
            }
        }
        isFirstResume = false;
    }

    private void goHome() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        // finish() removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
