/*
 * Dialog that uses the dialog style to show one description text with a close icon. ButterKnife
 * looks up its views when the dialog is first created.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvivio.yixueyingxiang.R;

public class CheckPostsDialog extends Dialog {

    private String mDesc;
    @BindView(R.id.m_tv_desc)
    TextView mTvDesc;

    public CheckPostsDialog(Context context, String desc) {
        super(context, R.style.dialog);
        // Held until onCreate, because the text view does not exist yet at construction.
        mDesc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_posts);
        // Binding must follow setContentView, because it searches the window's view tree that
        // setContentView sets up.
        ButterKnife.bind(this);
        mTvDesc.setText(mDesc);
    }

    @OnClick(R.id.m_iv_close)
    public void close() {
        this.dismiss();
    }
}
