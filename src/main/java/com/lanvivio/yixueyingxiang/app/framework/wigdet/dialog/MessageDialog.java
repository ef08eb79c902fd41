/*
 * Displays a title, a scrollable body supplied by the caller and two buttons, sized to a fixed
 * share of the screen. Setters return this so calls can be chained, and setContent puts either a
 * given view or an inflated layout into the ScrollView.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

public class MessageDialog extends BaseDialog {
    protected TextView mTitle;
    private ScrollView mMessageContainer;
    protected TextView mCancelBtn;
    protected TextView mConfirmBtn;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentView(View contentView) {
        mTitle = (TextView) contentView.findViewById(R.id.custom_dialog_tv_title);
        mMessageContainer = (ScrollView) contentView.findViewById(R.id.dialog_message_container);
        mCancelBtn = (TextView) contentView.findViewById(R.id.custom_dialog_btn_cancel);
        mConfirmBtn = (TextView) contentView.findViewById(R.id.custom_dialog_btn_confirm);
        // Both buttons send their touch events to this dialog as their touch listener.
        mCancelBtn.setOnTouchListener(this);
        mConfirmBtn.setOnTouchListener(this);
    }

    @Override
    protected int getDialogWidth() {
        return (int) (Screen.WIDTH * 0.85);
    }

    @Override
    protected int getDialogHeight() {
        // Example: on a 1920-pixel-high screen, the height is (int)(1920 * 0.6) = 1152 pixels. The
        // width is likewise 85% of the screen width.
        return (int) (Screen.HEIGHT*0.6);
    }

    public MessageDialog setTitleBackgroundResource(int resId) {
        mTitle.setBackgroundResource(resId);
        return this;
    }

    public MessageDialog setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
        return this;
    }

    public MessageDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public MessageDialog setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * A ScrollView accepts only one direct child, so use a single setContent call per dialog, in
     * either form.
     */
    public MessageDialog setContent(View contentView) {
        mMessageContainer.addView(contentView);
        return this;
    }

    public MessageDialog setContent(int layoutId) {
        // Passing the container as root attaches the inflated layout to it directly.
        View.inflate(mContext, layoutId, mMessageContainer);
        return this;
    }

    public MessageDialog setCancelBtnText(String text) {
        mCancelBtn.setText(text);
        return this;
    }

    public MessageDialog setCancelBtnOnClick(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
        return this;
    }

    public MessageDialog setConfirmBtnText(String text) {
        mConfirmBtn.setText(text);
        return this;
    }

    public MessageDialog setConfirmBtnOnClick(View.OnClickListener listener) {
        mConfirmBtn.setOnClickListener(listener);
        return this;
    }

    public MessageDialog setCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_message;
    }
}
