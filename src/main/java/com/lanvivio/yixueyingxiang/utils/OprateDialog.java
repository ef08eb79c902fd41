/*
 * Shows bottom-style choice dialogs built from inflated layouts and sized to 88% of the screen
 * width. Each create method stores its dialog in a static field, and the cancel buttons and the
 * dismiss methods close whatever that field holds at that moment. Callers pass in the click
 * listeners for the action buttons, and these listeners must close the dialog themselves through
 * dismiss() or Updismiss().
 */
package com.lanvivio.yixueyingxiang.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

public class OprateDialog {

    /**
     * Holds the most recent operate dialog; creating a new one replaces it, and the earlier dialog
     * can then no longer be reached through this class.
     */
    public static Dialog dialog;
    public static Dialog uploadDialog;

    public static void createOprateDialog(Context context, String oprate, View.OnClickListener listener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog_oprate, null);
        Button btnCancel = (Button) layout.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field when clicked, not when built, so it closes the latest
                // operate dialog.
                dialog.dismiss();
            }
        });

        Button btnOprate = (Button) layout.findViewById(R.id.oprate);
        btnOprate.setText(oprate);
        // The 删除 label is drawn in rgb(252,71,0) and every other label in rgb(51,153,153).
        if ("删除".equals(oprate)) {
            btnOprate.setTextColor(Color.rgb(252, 71, 0));
        } else {
            btnOprate.setTextColor(Color.rgb(51, 153, 153));
        }
        // The action listener is attached unchanged and does not close the dialog.
        btnOprate.setOnClickListener(listener);

        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The layout is applied after show(), because an AlertDialog installs its own content on
        // first show and would replace one set earlier.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(layout);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width comes from the current display, so on a 1080-pixel-wide screen it is (int) 950.4 =
        // 950 pixels.
        lp.width = (int) (Screen.getWidth(context) * 0.88);
        dialogWindow.setAttributes(lp);

    }

    public static void dismiss() {
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public interface ClickListener {
        public void toWxFriend();

        public void toWxCircle();

        public void toMore();
    }

    public static Dialog shareDialog;


    public static void createUploadDialog(Context context, String camera, String picture, View.OnClickListener listener1, View.OnClickListener listener2) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog_upload, null);
        Button btnCancel = (Button) layout.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        });

        Button btnPicture = (Button) layout.findViewById(R.id.picture);
        btnPicture.setText(picture);
        // listener2 goes to the picture button and listener1 to the camera button, which is the
        // reverse of the text parameters' order.
        btnPicture.setOnClickListener(listener2);

        Button btnCamera = (Button) layout.findViewById(R.id.camera);
        btnCamera.setText(camera);
        btnCamera.setOnClickListener(listener1);

        uploadDialog = new AlertDialog.Builder(context).create();
        uploadDialog.setCanceledOnTouchOutside(true);
        uploadDialog.setCancelable(true);
        uploadDialog.show();
        Window dialogWindow = uploadDialog.getWindow();
        dialogWindow.setContentView(layout);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (Screen.getWidth(context) * 0.88);
        dialogWindow.setAttributes(lp);

    }

    public static void Updismiss() {
       uploadDialog.dismiss();
    }




}
