/*
 * Shows an untitled progress dialog on a transparent window with no dimming behind it. A message
 * set before or after creation appears in its text view.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

public class LoadingDialog extends Dialog {

    private Context mContext;

    private TextView tvDlgMsg;

    String msg = "";


    public LoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉Dialog标题
        View view = View.inflate(mContext, R.layout.dialog_progress, null);
        setContentView(view);
        tvDlgMsg = (TextView) view.findViewById(R.id.tv_dlg_msg);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of zero leaves the screen behind fully undimmed.
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Applies a message that was set before onCreate created the views.
        if (!TextUtils.isEmpty(msg)) {
            tvDlgMsg.setText(msg);
        }

        // Back can cancel the dialog, but touching outside it cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

    }

    public void setMsg(String msg) {
        this.msg = msg;
        // 未创建视图时，消息在 onCreate 中显示
        if (tvDlgMsg != null) {
            tvDlgMsg.setText(msg);
        }
    }


}
