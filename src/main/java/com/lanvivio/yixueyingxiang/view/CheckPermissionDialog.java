/*
 * A modal notice dialog with a single button. Back presses and outside touches cannot close it, so
 * the only way out is the button, which closes the dialog and then calls OnNext on the supplied
 * Check callback.
 */
package com.lanvivio.yixueyingxiang.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanvivio.yixueyingxiang.R;

public class CheckPermissionDialog extends Dialog {

    private Context mContext;
    private Check mCheck;

    public CheckPermissionDialog(Context context,Check check) {
        super(context, R.style.ShareDialog);
        mContext=context;

        mCheck =check;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_permission);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.m_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means that anything OnNext shows opens with this dialog already
                // closed.
                dismiss();
                mCheck.OnNext();
            }
        });

    }


    public interface Check{
        void OnNext();
    }
}
