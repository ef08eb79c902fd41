/*
 * Shows a dialog that the back key and outside taps cannot close, so the user must press one of
 * its two buttons. Cancel dismisses it and calls OnCancel. Setting dismisses it, calls OnSetting,
 * then opens the system's details screen for this app's package, where the user can change
 * permissions.
 */
package com.lanvivio.yixueyingxiang.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.lanvivio.yixueyingxiang.R;

public class SettingPermissionDialog extends Dialog {
    public SettingPermissionDialog(Context context, Setting setting) {
        super(context, R.style.ShareDialog);
        mContext = context;
        mSetting = setting;
    }

    public interface Setting {
        void OnCancel();

        void OnSetting();
    }

    Setting mSetting;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_permission);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.m_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // mSetting comes from the constructor and is dereferenced without a check, so it
                // must be non-null.
                mSetting.OnCancel();
            }
        });

        findViewById(R.id.m_btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mSetting.OnSetting();
                /**
                 * 跳转到应用的详情设置界面
                 */
                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                mContext.startActivity(intent);
            }
        });

    }
}
