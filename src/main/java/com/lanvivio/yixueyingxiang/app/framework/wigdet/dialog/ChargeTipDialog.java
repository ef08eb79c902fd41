/*
 * Top-up prompt built on BaseDialog, with a title image, a message and a single confirm button. It
 * is shown on construction and configured afterwards through chained setters. Releasing a finger
 * on the confirm button runs its click listener and then closes the dialog.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

/**
 * 充值提示弹窗
 */
public class ChargeTipDialog extends BaseDialog {

    private TextView mMessage;
    private TextView mConfirmBtn;
    private ImageView mTitle;

    public ChargeTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentView(View view) {
        mTitle = (ImageView) view.findViewById(R.id.dialog_title_bg);
        mMessage = (TextView) view.findViewById(R.id.dialog_message_text);
        mConfirmBtn = (TextView) view.findViewById(R.id.dialog_btn_confirm);
        mConfirmBtn.setClickable(true);
        mConfirmBtn.setOnTouchListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_charge_tip;
    }

    /**
     * 标题背景图
     *
     * @param resId 背景图资源ID
     * @return Dialog实例
     */
    public ChargeTipDialog setTitleBackgroundResource(int resId) {
        // The title is an ImageView, so the resource becomes its image content rather than its
        // background.
        mTitle.setImageResource(resId);
        return this;
    }

    /**
     * 是否显示标题。View占位显示
     *
     * @param visibility 显示模式
     * @return Dialog实例
     */
    public ChargeTipDialog setTitleVisibility(int visibility) {
        // Pass View.VISIBLE, INVISIBLE or GONE; INVISIBLE keeps the image's space in the layout.
        mTitle.setVisibility(visibility);
        return this;
    }

    /**
     * 设置内容
     *
     * @param text 内容文字
     * @return Dialog实例
     */
    public ChargeTipDialog setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    /**
     * 设置确认按钮文字
     *
     * @param text 文字内容
     * @return Dialog实例
     */
    public ChargeTipDialog setConfirmBtnText(String text) {
        mConfirmBtn.setText(text);
        return this;
    }

    /**
     * 确认点击事件
     *
     * @param listener 监听器
     * @return Dialog实例
     */
    public ChargeTipDialog setConfirmBtnOnClick(View.OnClickListener listener) {
        mConfirmBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 点击dialog之外区域是否可关闭
     *
     * @param cancelable 是否可关闭标识
     * @return Dialog实例
     */
    public ChargeTipDialog setCancelableOnTouchOutside(boolean cancelable) {
        // Wraps Dialog.setCanceledOnTouchOutside so that it returns the instance for chaining.
        setCanceledOnTouchOutside(cancelable);
        return this;
    }
}
