/*
 * Shows a two-option sex picker dialog and reports the choice as the string "男" or "女".
 * initContentView finds the title and the two option views and wires their clicks. A click runs
 * setSelected, then notifies the optional listener, then dismisses. setSelected records the chosen
 * string and swaps the two buttons' radio backgrounds, so getSelected and the listener always see
 * the same value.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;

/**
 * 性别选择器
 */
public class SexPickerDialog extends BaseDialog {
    /**
     * Optional; each click checks it for null before calling it.
     */
    private OnSelectChangedListener mChangedListener;
    private TextView mTitle;
    private TextView mMaleBtn, mFemaleBtn;
    /**
     * Stays null until setSelected runs, either from a click or from a caller presetting the
     * choice.
     */
    private String mSelectedSex;

    public SexPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentView(View contentView) {
        // The three lookups must finish before setSelected or setTitle are called, since both use
        // these views directly.
        mTitle = (TextView) contentView.findViewById(R.id.custom_dialog_tv_title);
        mMaleBtn = (TextView) contentView.findViewById(R.id.sex_select_btn_male);
        mFemaleBtn = (TextView) contentView.findViewById(R.id.sex_select_btn_female);

        mMaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the stored value and backgrounds first, so a listener that calls
                // getSelected sees the new choice.
                setSelected(true);
                if (mChangedListener != null) {
                    mChangedListener.onChanged("男");
                }
                dismiss();
            }
        });

        mFemaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(false);
                if (mChangedListener != null) {
                    mChangedListener.onChanged("女");
                }
                dismiss();
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
    }

    /**
     * Receives exactly the strings stored by setSelected, "男" for male and "女" otherwise.
     */
    public interface OnSelectChangedListener {
        void onChanged(String item);
    }

    public SexPickerDialog setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.mChangedListener = listener;
        return this;
    }

    /**
     * Exactly one button gets the selected background and the other the normal one; for example,
     * setSelected(false) stores "女" and marks only the female button.
     */
    public SexPickerDialog setSelected(boolean male) {
        if (male) {
            mSelectedSex = "男";
            mMaleBtn.setBackgroundResource(R.mipmap.radio_btn_selected);
            mFemaleBtn.setBackgroundResource(R.mipmap.radio_btn_normal);
        } else {
            mSelectedSex = "女";
            mFemaleBtn.setBackgroundResource(R.mipmap.radio_btn_selected);
            mMaleBtn.setBackgroundResource(R.mipmap.radio_btn_normal);
        }
        return this;
    }

    public String getSelected() {
        return mSelectedSex;
    }

    public SexPickerDialog setTitle(String title) {
        this.mTitle.setText(title);
        return this;
    }

    /**
     * Wraps Dialog.setCanceledOnTouchOutside so it can be chained with the other setters.
     */
    public SexPickerDialog setCancelableOnTouchOutside(boolean cancelable) {
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_sex_picker;
    }


}
