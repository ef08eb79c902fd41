/*
 * Prompt dialog built on BaseDialog, with a title, a background strip behind it, a message, cancel
 * and confirm buttons, and a close icon. The base constructor inflates, wires and shows the
 * dialog, so callers configure it afterwards through setters that each return the dialog for
 * chaining. Releasing a finger on any of the three controls runs its click listener and dismisses
 * the dialog, through BaseDialog's onTouch.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

/**
 * 证书提示窗口
 */
public class CertPromptDialog extends BaseDialog {

    /**
     * TextView used only for its background, which setTitleBackgroundResource sets.
     */
    protected TextView mTitleBg;
    protected TextView mTitle;
    protected TextView mCancelBtn;
    protected TextView mConfirmBtn;
    private TextView mMessage;
    private ImageView mCloseImageView;

    public CertPromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentView(View view) {
        mTitleBg = (TextView) view.findViewById(R.id.custom_dialog_title_bg);
        mTitle = (TextView) view.findViewById(R.id.custom_dialog_title);
        mCloseImageView = (ImageView) view.findViewById(R.id.dialog_iv_close);
        mMessage = (TextView) view.findViewById(R.id.dialog_message_text);
        mCancelBtn = (TextView) view.findViewById(R.id.custom_dialog_btn_cancel);
        mConfirmBtn = (TextView) view.findViewById(R.id.custom_dialog_btn_confirm);
        // Marked clickable so that performClick in onTouch fires their listeners.
        mCancelBtn.setClickable(true);
        mConfirmBtn.setClickable(true);
        mCloseImageView.setClickable(true);
        // All three controls share the dialog as touch listener, so each one dismisses on release
        // whether or not a click listener was given.
        mCancelBtn.setOnTouchListener(this);
        mConfirmBtn.setOnTouchListener(this);
        mCloseImageView.setOnTouchListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_cert_prompt;
    }

    /**
     * 标题背景图
     *
     * @param resId 背景图资源ID
     * @return Dialog实例
     */
    public CertPromptDialog setTitleBackgroundResource(int resId) {
        mTitleBg.setBackgroundResource(resId);
        return this;
    }

    /**
     * 关闭
     *
     * @param clickListener 监听器
     * @return Dialog实例
     */
    public CertPromptDialog setOnCloseImageClickListener(View.OnClickListener clickListener) {
        // The listener runs before dismissal, because BaseDialog.onTouch calls performClick first.
        mCloseImageView.setOnClickListener(clickListener);
        return this;
    }

    /**
     * 是否显示标题。View占位显示
     *
     * @param visibility 显示模式
     * @return Dialog实例
     */
    public CertPromptDialog setTitleVisibility(int visibility) {
        // Pass View.VISIBLE, INVISIBLE or GONE; INVISIBLE keeps the title's space in the layout.
        mTitle.setVisibility(visibility);
        return this;
    }

    /**
     * 是否显示关闭图标。View占位显示
     *
     * @param visibility 显示模式
     * @return Dialog实例
     */
    public CertPromptDialog setCloseImageVisibility(int visibility) {
        mCloseImageView.setVisibility(visibility);
        return this;
    }

    /**
     * 设置标题
     *
     * @param title 标题文字
     * @return Dialog实例
     */
    public CertPromptDialog setTitle(String title) {
        // Sets the text of the layout's title view, not the window title, which BaseDialog
        // removed. A String argument picks this overload over Dialog.setTitle(CharSequence).
        mTitle.setText(title);
        return this;
    }

    /**
     * 设置内容
     *
     * @param text 内容文字
     * @return Dialog实例
     */
    public CertPromptDialog setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    /**
     * 取消按钮文字
     *
     * @param text 文字内容
     * @return Dialog实例
     */
    public CertPromptDialog setCancelBtnText(String text) {
        mCancelBtn.setText(text);
        return this;
    }

    /**
     * 取消按钮点击事件
     *
     * @param listener 监听器
     * @return Dialog实例
     */
    public CertPromptDialog setCancelBtnOnClick(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置确认按钮文字
     *
     * @param text 文字内容
     * @return Dialog实例
     */
    public CertPromptDialog setConfirmBtnText(String text) {
        mConfirmBtn.setText(text);
        return this;
    }

    /**
     * 确认点击事件
     *
     * @param listener 监听器
     * @return Dialog实例
     */
    public CertPromptDialog setConfirmBtnOnClick(View.OnClickListener listener) {
        mConfirmBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 点击dialog之外区域是否可关闭
     *
     * @param cancelable 是否可关闭标识
     * @return Dialog实例
     */
    public CertPromptDialog setCancelableOnTouchOutside(boolean cancelable) {
        // Wraps Dialog.setCanceledOnTouchOutside only so that it returns the instance for
        // chaining.
        setCanceledOnTouchOutside(cancelable);
        return this;
    }
}
