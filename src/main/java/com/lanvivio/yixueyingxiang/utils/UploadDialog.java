/*
 * Shows a non-cancellable progress-style dialog using the PopDialog style and sized to 61.8% of
 * the screen width. The dialog is kept in a static field, and its only button reports cancellation
 * to the caller without closing anything.
 */
package com.lanvivio.yixueyingxiang.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

public class UploadDialog {

    public static Dialog dialog;

    public interface UploadListener {
        public void CancelListener();
    }

    public static void createDialog(Context context, final UploadListener listener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.upload_dialog_tip, null);
        Button btnPositive = (Button) layout.findViewById(R.id.cancel);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays open after this callback; the caller must call dismiss() to
                // close it.
                listener.CancelListener();
            }
        });


        dialog = new AlertDialog.Builder(context, R.style.PopDialog).create();
        dialog.setCancelable(false);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(layout);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (Screen.getWidth(context) * 0.618);
        dialogWindow.setAttributes(lp);
    }

    public static void dismiss() {
        // The null and isShowing checks let this be called when no dialog exists or it has already
        // closed.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
