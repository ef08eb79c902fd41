/*
 * Shows a wheel-based picker of professional titles and reports the chosen title string. The
 * constructor wires the buttons and fills the wheel from the fixed data array, using views found
 * in initContentView. Scrolling updates titleName and re-styles the visible item views so that the
 * centred entry is highlighted. The confirm button passes titleName to the optional listener, and
 * getTitleValue returns the same value. The title setters return this so that calls can be
 * chained.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.adapters.AbstractWheelTextAdapter;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.OnWheelChangedListener;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.OnWheelScrollListener;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.WheelView;

import java.util.ArrayList;

public class TitlePickerDialog extends BaseDialog {

    /**
     * Starts equal to data[0] because the wheel starts at item 0, so getTitleValue is valid before
     * any scroll.
     */
    private String titleName = "主任医师";
    private String[] data = {"主任医师", "副主任医师", "主治医师", "住院医师", "实习医师", "进修医师", "其他医师", "放射技师", "其他技师", "放射技士", "其他技士", "医学生", "其他"};
    private OnValueChangedListener mOnValueChangedListener;
    /**
     * Both sizes are 18, so the selected item differs only by colour unless one of them is
     * changed.
     */
    private int mSelectedSize = 18;
    private int mNormalSize = 18;

    private TextView mTitle;
    private WheelView mTitleWheelView;
    private TextView mCancelBtn, mConfirmBtn;
    private TitleTextAdapter mTitleAdapter;

    public TitlePickerDialog(Context context) {
        super(context);
        // Uses the views assigned in initContentView, so those fields must already be set when the
        // constructor reaches this call.
        setListeners();
    }

    @Override
    protected void initContentView(View contentView) {
        mTitle = (TextView) contentView.findViewById(R.id.custom_dialog_tv_title);
        mTitleWheelView = (WheelView) contentView.findViewById(R.id.wv_address_province);
        mCancelBtn = (TextView) contentView.findViewById(R.id.btn_myinfo_cancel);
        mConfirmBtn = (TextView) contentView.findViewById(R.id.btn_myinfo_sure);
    }

    /**
     * 获取dialog宽度
     *
     * @return
     */
    @Override
    protected int getDialogWidth() {
        // For example, a Screen.WIDTH of 1080 gives 918 pixels.
        return (int) (Screen.WIDTH * 0.85);
    }

    private void setListeners() {
        mCancelBtn.setOnTouchListener(this);
        mConfirmBtn.setOnTouchListener(this);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the current wheel value on confirm; nothing else happens on confirm when
                // no listener is set.
                if (mOnValueChangedListener != null) {
                    mOnValueChangedListener.onChanged(titleName);
                }
            }
        });

        // The 0 here matches setCurrentItem(0) and the initial titleName.
        mTitleAdapter = new TitleTextAdapter(mContext, data, 0, mSelectedSize, mNormalSize);
        mTitleWheelView.setVisibleItems(5);
        mTitleWheelView.setViewAdapter(mTitleAdapter);
        mTitleWheelView.setCurrentItem(0);
        mTitleWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the text by current index instead of using newValue, then restyles the
                // visible items to match.
                String currentText = (String) mTitleAdapter.getItemText(wheel.getCurrentItem());
                titleName = currentText;
                setTextViewSize(currentText, mTitleAdapter);
            }
        });
        //监听wheel滑动
        mTitleWheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Restyles again once scrolling settles, so the highlight matches the item the
                // wheel stopped on.
                String currentText = (String) mTitleAdapter.getItemText(wheel.getCurrentItem());
                setTextViewSize(currentText, mTitleAdapter);
            }
        });

    }

    /**
     * 标题背景色
     *
     * @param color
     * @return
     */
    public TitlePickerDialog setTitleBackgroundColor(int color) {
        this.mTitle.setBackgroundColor(color);
        return this;
    }

    /**
     * 标题文字颜色
     *
     * @param color
     * @return
     */
    public TitlePickerDialog setTitleColor(int color) {
        this.mTitle.setTextColor(color);
        return this;
    }

    /**
     * 标题图片
     *
     * @param resid
     * @return
     */
    public TitlePickerDialog setTitleBackgroundResource(int resid) {
        this.mTitle.setBackgroundResource(resid);
        return this;
    }

    /**
     * 标题显示与隐藏
     *
     * @param visibility
     * @return
     */
    public TitlePickerDialog setTitleVisibility(int visibility) {
        this.mTitle.setVisibility(visibility);
        return this;
    }

    /**
     * 标题内容
     *
     * @param title
     * @return
     */
    public TitlePickerDialog setTitle(String title) {
        this.mTitle.setText(title);
        return this;
    }

    /**
     * Backs the wheel with a plain string array, using the shared item_birth_year layout with text
     * in tempValue.
     */
    private class TitleTextAdapter extends AbstractWheelTextAdapter {
        String[] list;

        protected TitleTextAdapter(Context context, String[] list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Indexes past the end yield an empty string rather than an exception; negative
            // indexes are not checked.
            if (index < list.length) {
                return list[index] + "";
            }
            return "";
        }
    }

    /**
     * Matches item views by their text, so duplicate entries would all be highlighted; the entries
     * in data are distinct. The matching view gets mSelectedSize and blue 0xff67a6ef, and every
     * other view gets mNormalSize and black.
     */
    public void setTextViewSize(String currentItemText, TitleTextAdapter numericWheelAdapter) {
        ArrayList<View> arrayList = numericWheelAdapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(mSelectedSize);
                textView.setTextColor(0xff67a6ef);
            } else {
                textView.setTextSize(mNormalSize);
                textView.setTextColor(Color.rgb(0, 0, 0));
            }
        }
    }

    public interface OnValueChangedListener {
        void onChanged(String item);
    }

    public TitlePickerDialog setOnValueChangedListener(OnValueChangedListener listener) {
        this.mOnValueChangedListener = listener;
        return this;
    }

    /**
     * Holds the last wheel value whether or not confirm was pressed.
     */
    public String getTitleValue() {
        return titleName;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_title_picker;
    }


}
