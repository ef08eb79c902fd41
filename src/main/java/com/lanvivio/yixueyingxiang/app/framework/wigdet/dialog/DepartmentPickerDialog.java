/*
 * Shows two linked wheels: one of departments, and one of the classifications under the chosen
 * department, both loaded through RawUtil. The constructor loads the arrays and then wires
 * adapters and listeners, so initContentView must already have found the views. Turning the
 * department wheel swaps in that department's classification array and resets the second wheel to
 * its first entry. Both wheels keep the two selected names current, and setTextViewSize restyles
 * the visible rows. Confirm hands both names to an OnValueChangedListener.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.utils.RawUtil;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.adapters.AbstractWheelTextAdapter;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.OnWheelChangedListener;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.OnWheelScrollListener;
import com.lanvivio.yixueyingxiang.app.framework.wigdet.wheel.views.WheelView;

import java.util.ArrayList;

public class DepartmentPickerDialog extends BaseDialog {
    private String[] apart;//科室
    /**
     * Parallel to apart: entry i holds the classifications of apart[i]. Each entry needs at least
     * one item, because entry [0] is read on every department change.
     */
    private ArrayList<String[]> apartments;//分类
    /**
     * These defaults are what the getters and confirm report until a wheel changes. They are not
     * looked up in the loaded arrays, while both wheels start at item 0.
     */
    private String mDepartmentName = "内科";//默认选中的科室
    private String mClassificationName = "心血管内科";//默认选中的分类

    private TextView mTitle;
    private WheelView mDepartment;//科室对应的控件
    private WheelView mClassification;//分类对应的控件
    private DepartmentTextAdapter mDepartmentAdapter;//科室的适配器
    private DepartmentTextAdapter mClassificationAdapter;//分类的适配器
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    private OnValueChangedListener mOnValueChangedListener;
    /**
     * Selected and normal sizes are both 18, so a selected row differs only by colour.
     */
    private int mSelectedSize = 18;
    private int mNormalSize = 18;

    public DepartmentPickerDialog(Context context) {
        super(context);

        // Order matters: the adapters built in setListeners need both arrays, and initData reads
        // mContext, which must already hold the context.
        initData();// 初始化数据
        setListeners();// 设置监听器
    }

    @Override
    protected void initContentView(View contentView) {
        mTitle = (TextView) contentView.findViewById(R.id.custom_dialog_tv_title);
        mDepartment = (WheelView) contentView.findViewById(R.id.wv_address_province);
        mClassification = (WheelView) contentView.findViewById(R.id.wv_address_city);
        mCancelBtn = (TextView) contentView.findViewById(R.id.btn_myinfo_cancel);
        mConfirmBtn = (TextView) contentView.findViewById(R.id.btn_myinfo_sure);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_department_picker;
    }

    @Override
    protected int getDialogWidth() {
        // Example: on a 1080-pixel-wide screen, the dialog is (int)(1080 * 0.85) = 918 pixels
        // wide.
        return (int) (Screen.WIDTH * 0.85);
    }

    // 添加默认的监听器方法
    private void setListeners() {
        mCancelBtn.setOnTouchListener(this);
        mConfirmBtn.setOnTouchListener(this);
        // Confirm only reports the names; nothing here dismisses the dialog.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击确认时回传当前选中的科室和分类
                if (mOnValueChangedListener != null) {
                    mOnValueChangedListener.onChanged(mDepartmentName, mClassificationName);
                }
            }
        });

        // 科室 适配器
        mDepartmentAdapter = new DepartmentTextAdapter(mContext, apart, 0, mSelectedSize, mNormalSize);
        // Five rows are visible, with the first department selected.
        mDepartment.setVisibleItems(5);
        mDepartment.setViewAdapter(mDepartmentAdapter);//设置视图适配器
        mDepartment.setCurrentItem(0);//设置当前选中的项

        // 分类 适配器
        mClassificationAdapter = new DepartmentTextAdapter(mContext, apartments.get(0), 0, mSelectedSize, mNormalSize);
        mClassification.setVisibleItems(5);
        mClassification.setViewAdapter(mClassificationAdapter);
        mClassification.setCurrentItem(0);


        //科室滚动监听
        mDepartment.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mDepartmentAdapter.getItemText(wheel.getCurrentItem());
                mDepartmentName = currentText;
                setTextViewSize(currentText, mDepartmentAdapter);
                // 选中科室的第一个分类
                mClassificationName = apartments.get(newValue)[0];
                // 获取科室对应的分类数组
                mClassificationAdapter = new DepartmentTextAdapter(mContext, apartments.get(newValue), 0, mSelectedSize, mNormalSize);
                mClassification.setVisibleItems(5);
                mClassification.setViewAdapter(mClassificationAdapter);
                mClassification.setCurrentItem(0);
            }
        });

        mDepartment.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            public void onScrollingFinished(WheelView wheel) {
                // Restyles once scrolling settles, because the rows on screen change while the
                // wheel moves.
                String currentText = (String) mDepartmentAdapter.getItemText(wheel.getCurrentItem());
                setTextViewSize(currentText, mDepartmentAdapter);
            }
        });

        // 分类滚动监听
        mClassification.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // mClassificationAdapter is read at call time, so this still targets the current
                // adapter after a department change has replaced it.
                String currentText = (String) mClassificationAdapter.getItemText(wheel.getCurrentItem());
                mClassificationName = currentText;
                setTextViewSize(currentText, mClassificationAdapter);
            }
        });

        mClassification.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mClassificationAdapter.getItemText(wheel.getCurrentItem());
                setTextViewSize(currentText, mClassificationAdapter);
            }
        });

    }


    // 默认的转轮控制器
    private class DepartmentTextAdapter extends AbstractWheelTextAdapter {
        String[] list;

        protected DepartmentTextAdapter(Context context, String[] list,
                                        int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            // 设置布局中的内容
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An index past the end gives an empty string, and a null element becomes "null"
            // through the concatenation.
            if (index < list.length) {
                return list[index] + "";
            }
            return "";
        }
    }

    public interface OnValueChangedListener {
        void onChanged(String departmentValue, String classificationValue);
    }

    public DepartmentPickerDialog setTitleBackgroundColor(int backgroundColor) {
        mTitle.setBackgroundColor(backgroundColor);
        return this;
    }

    public DepartmentPickerDialog setTitleColor(int textColor) {
        mTitle.setTextColor(textColor);
        return this;
    }

    public DepartmentPickerDialog setTitleBackgroundResource(int resId) {
        mTitle.setBackgroundResource(resId);
        return this;
    }

    public DepartmentPickerDialog setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
        return this;
    }

    public DepartmentPickerDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }


    /**
     * 设置字体大小和颜色
     *
     * @param currentItemText 当前选中项的文字
     * @param adapter         对应的适配器
     */
    public void setTextViewSize(String currentItemText, DepartmentTextAdapter adapter) {
        // Compares the text of every view the adapter currently holds, so duplicate names in one
        // wheel would all be highlighted.
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            // A matching row gets mSelectedSize and the opaque colour 0xff67a6ef; every other row
            // gets mNormalSize in black.
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(mSelectedSize);
                textView.setTextColor(0xff67a6ef);
            } else {
                textView.setTextSize(mNormalSize);
                textView.setTextColor(Color.rgb(0, 0, 0));
            }
        }
    }

    public DepartmentPickerDialog setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.mOnValueChangedListener = onValueChangedListener;
        return this;
    }

    //获取当前选中值
    public String getDepartmentValue() {
        return mDepartmentName;
    }

    public String getClassificationValue() {
        return mClassificationName;
    }

    private void initData() {
        // The wheels' indexes assume that both arrays returned here line up entry for entry.
        apart = RawUtil.getApart(mContext);
        apartments = RawUtil.getApartments(mContext);
    }
}
