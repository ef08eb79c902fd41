/*
 * Builds a two-button dialog whose message area is an EditText that either shows read-only text or
 * accepts input. After construction, a caller picks a mode with buildMessageDialog or
 * buildInputDialog and then chains setters, each returning this. In input mode, focus, click and
 * text-change listeners keep redrawing the divider under the field through displayLine. An
 * optional TextInputFilter decides after every edit whether the tip shows a warning and whether
 * confirm is enabled.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.utils.DensityUtil;

public class CommonDialog extends BaseDialog implements View.OnTouchListener {
    protected TextView mTitle;
    private EditText mMessage;
    private View mDividerLine;
    private TextView mTip;
    protected TextView mCancelBtn;
    protected TextView mConfirmBtn;

    private TextInputFilter mFilter;
    /**
     * True until the field first gains focus. That first focus hides the cursor, so the cursor
     * only comes back when the user taps the field.
     */
    private boolean isFirst = true;

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The themed constructor assigns the inherited context field itself.
        mContext = context;
    }

    @Override
    protected void initContentView(View contentView) {
        mTitle = (TextView) contentView.findViewById(R.id.custom_dialog_tv_title);
        mMessage = (EditText) contentView.findViewById(R.id.custom_dialog_edt_message);
        mDividerLine = contentView.findViewById(R.id.custom_dialog_view_divider_line);
        mTip = (TextView) contentView.findViewById(R.id.custom_dialog_tv_tip);
        mCancelBtn = (TextView) contentView.findViewById(R.id.custom_dialog_btn_cancel);
        mConfirmBtn = (TextView) contentView.findViewById(R.id.custom_dialog_btn_confirm);
        // Both buttons send their touch events to this dialog as their touch listener.
        mCancelBtn.setOnTouchListener(this);
        mConfirmBtn.setOnTouchListener(this);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }

    /**
     * Makes the field plain read-only text of up to 15 lines with no padding. The divider leaves
     * the layout, while the INVISIBLE tip still keeps its space.
     */
    public CommonDialog buildMessageDialog() {
        mMessage.setEnabled(false);
        mMessage.setMaxLines(15);
        mMessage.setPadding(0, 0, 0, 0);
        mDividerLine.setVisibility(View.GONE);
        mTip.setVisibility(View.INVISIBLE);
        return this;
    }

    /**
     * Each call replaces the focus and click listeners but adds one more text watcher, so the
     * filter check runs once per call made.
     */
    public CommonDialog buildInputDialog() {
        mMessage.setEnabled(true);
        mMessage.setMaxLines(3);
        mDividerLine.setVisibility(View.VISIBLE);
        mMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The first focus gain draws a 0.5dp line and hides the cursor; every later
                    // focus gain draws a 1dp line.
                    if (isFirst) {
                        displayLine(R.color.theme_color, DensityUtil.dp2px(0.5f));
                        isFirst = false;
                        mMessage.setCursorVisible(false);
                    } else {
                        displayLine(R.color.theme_color, DensityUtil.dp2px(1.0f));
                    }
                } else {
                    displayLine(R.color.theme_color, DensityUtil.dp2px(0.5f));
                }
            }
        });
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap always shows the cursor and thickens the line, undoing the hidden cursor
                // from the first focus.
                mMessage.setCursorVisible(true);
                displayLine(R.color.theme_color, DensityUtil.dp2px(1.0f));
            }
        });

        mMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter only runs here, so a filter set after text is already present has no
                // effect until the next edit.
                String content = mMessage.getText().toString();
                // Without a filter, all text counts as valid. Example: if isValid("ab") is false,
                // the tip shows warningMessage("ab"), or empty text when that is null. The line
                // turns 1dp red and confirm stays disabled until a later edit passes.
                if (mFilter != null && !mFilter.isValid(content)) {
                    mTip.setVisibility(View.VISIBLE);
                    mTip.setText(mFilter.warningMessage(content) == null ? "" : mFilter.warningMessage(content));
                    displayLine(android.R.color.holo_red_light, DensityUtil.dp2px(1.0f));
                    mConfirmBtn.setEnabled(false);
                } else {
                    mTip.setVisibility(View.INVISIBLE);
                    mTip.setText("");
                    // A valid entry gets a 1dp theme-colour line while focused and a 0.5dp light
                    // line otherwise.
                    if (mMessage.hasFocus()) {
                        displayLine(R.color.theme_color, DensityUtil.dp2px(1.0f));
                    } else {
                        displayLine(R.color.theme_color_light, DensityUtil.dp2px(0.5f));
                    }
                    mConfirmBtn.setEnabled(true);
                }
            }
        });
        return this;
    }

    /**
     * Edits and reassigns the divider's layout params so the new pixel height gets laid out, then
     * paints res as its background.
     */
    private void displayLine(int res, int height) {
        ViewGroup.LayoutParams layoutParams = mDividerLine.getLayoutParams();
        layoutParams.height = height;
        mDividerLine.setLayoutParams(layoutParams);
        mDividerLine.setBackgroundResource(res);
    }

    public CommonDialog setTitleBackgroundResource(int resId) {
        mTitle.setBackgroundResource(resId);
        return this;
    }

    public CommonDialog setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
        return this;
    }

    public CommonDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public CommonDialog setTitleTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    public CommonDialog setMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    public CommonDialog setMessage(int strId) {
        mMessage.setText(strId);
        return this;
    }

    public String getEditTextContent() {
        return mMessage.getText().toString();
    }

    public CommonDialog setCancelBtnText(String text) {
        mCancelBtn.setText(text);
        return this;
    }

    public CommonDialog setCancelBtnVisibility(int visibility) {
        mCancelBtn.setVisibility(visibility);
        return this;
    }

    public CommonDialog setCancelBtnOnClick(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setConfirmBtnText(String text) {
        mConfirmBtn.setText(text);
        return this;
    }

    public CommonDialog setConfirmBtnOnClick(View.OnClickListener listener) {
        mConfirmBtn.setOnClickListener(listener);
        return this;
    }

    public CommonDialog setCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public CommonDialog setBackable(boolean backable) {
        setCancelable(backable);
        return this;
    }

    public CommonDialog setTextFilter(TextInputFilter filter) {
        mFilter = filter;
        return this;
    }

    /**
     * isValid is checked first, and warningMessage is only requested for input that fails.
     */
    public interface TextInputFilter {
        String warningMessage(String input);

        boolean isValid(String input);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_common;
    }
}
