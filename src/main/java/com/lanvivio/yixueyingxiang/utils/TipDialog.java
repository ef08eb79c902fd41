/*
 * Shows a confirmation dialog with a message, an optional title and one or two buttons, sized to
 * 88% of the screen width. The overloads fill missing arguments with null down to the full method,
 * where a null title or positive label keeps the layout's own text and a null negative label hides
 * that button. The dialog cannot be cancelled by Back or outside taps, so it closes only through
 * its buttons or the static dismiss().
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
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

public class TipDialog {

    /**
     * Points to the most recently shown tip dialog, which is the one dismiss() closes.
     */
    public static Dialog dialog;

    public interface DialogListener {
        public void PositiveListener();

        public void NegativeListener();
    }

    public static void createDialog(Context context, String content, DialogListener listener) {
        createDialog(context, content, null, listener);
    }

    public static void createDialog(Context context, String content, String positive, DialogListener listener) {
        createDialog(context, content, positive, null, listener);
    }

    public static void createDialog(Context context, String content, String positive, String negative, DialogListener listener) {
        createDialog(context, null, content, positive, negative, listener);
    }

    /**
     * listener must be non-null whenever a shown button can be clicked, since each handler calls
     * it without a check.
     */
    public static void createDialog(Context context, String title, String content, String positive, String negative, final DialogListener listener) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.alert_dialog_tip, null);
        // Held in a final local so each dialog's buttons close that dialog, even after a later
        // call has replaced the static field.
        final Dialog current = new AlertDialog.Builder(context).create();
        if(title!=null){
            ((TextView) layout.findViewById(R.id.title)).setText(title);
        }

        ((TextView) layout.findViewById(R.id.content)).setText(content);

        Button btnPositive = (Button) layout.findViewById(R.id.positive);
        if (positive != null) {
            btnPositive.setText(positive);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another tip dialog is not closed by this click.
                current.dismiss();
                listener.PositiveListener();
            }
        });
        Button btnNevative = (Button) layout.findViewById(R.id.negative);
        if (negative != null) {
            btnNevative.setText(negative);
            btnNevative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current.dismiss();
                    listener.NegativeListener();
                }
            });
        } else {
            // With no negative label the button is removed from layout, leaving the positive
            // button as the only way out.
            btnNevative.setVisibility(View.GONE);
        }

        dialog = current;
        dialog.setCancelable(false);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(layout);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (Screen.getWidth(context) * 0.88);
        dialogWindow.setAttributes(lp);
    }

    public static void dismiss() {
        dialog.dismiss();
    }
}
