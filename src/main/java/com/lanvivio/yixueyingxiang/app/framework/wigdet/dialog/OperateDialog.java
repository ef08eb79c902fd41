/*
 * Shows a bottom-anchored list of actions from the Operate enum, plus a cancel button. Callers add
 * items after the views are set up; the adapter shares mItemList, so each add is followed by
 * notifyDataSetChanged. Tapping a row passes its Operate to the ClicksListener, if one is set, and
 * then dismisses the dialog, as cancel does.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.framework.adapter.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.adapter.ViewHolder;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;

import java.util.ArrayList;
import java.util.List;

//自定义底部操作列表对话框
public class OperateDialog extends BaseDialog {

    /**
     * Each constant carries the label shown in the list.
     */
    public enum Operate {
        INVITE("邀请回答"),
        EDIT("编辑"),
        SPAM("举报"),
        REPLY("回复"),
        DELETE("删除"),
        CAMERA("照相机"),
        PICTURE("照片");
        private String name;

        Operate(String name) {
            this.name = name;
        }

        public String value() {
            return name;
        }

        /**
         * Matches labels, not constant names: passing the DELETE label returns true, while
         * contains("DELETE") returns false.
         */
        public static boolean contains(String operateName) {
            Operate[] operates = Operate.values();
            for (Operate operate : operates) {
                if (operate.value().equals(operateName)) {
                    return true;
                }
            }
            return false;
        }
    }

    private List<Operate> mItemList;
    private ListView mLvOperate;
    private CommonAdapter<Operate> mAdapter;
    private ClicksListener mListener;

    public OperateDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContentView(View contentView) {
        mItemList = new ArrayList<>();
        // Views are found through the dialog itself rather than through contentView, so the
        // content must already be attached here.
        mLvOperate = (ListView) findViewById(R.id.m_lv_operate);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // DELETE rows draw in opaque red; all other rows use text_color_333333.
        mAdapter = new CommonAdapter<Operate>(getContext(), mItemList, R.layout.listview_operate_item) {
            @Override
            public void convert(ViewHolder helper, Operate item) {
                final TextView textView = helper.getView(R.id.operate_item);
                textView.setText(item.value());
                if (item == Operate.DELETE) {
                    textView.setTextColor(0xffff0000);
                } else {
                    textView.setTextColor(OperateDialog.this.getContext().getResources().getColor(R.color.text_color_333333));
                }
            }
        };
        mLvOperate.setAdapter(mAdapter);
        mLvOperate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mItemList directly, because the adapter renders that same list.
                if (mListener != null) {
                    mListener.onItemClick(mItemList.get(position));
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_operate;
    }

    @Override
    protected void setWindowSize() {
         // Instead of sizing the window, places it at the bottom with offset (0, 0).
         windowDeploy(0, 0);
    }

    // 设置窗口显示
    private void windowDeploy(int x, int y) {
        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
            window.setBackgroundDrawableResource(R.color.transparent); // 设置窗口背景
            WindowManager.LayoutParams wl = window.getAttributes();
            // 根据x，y坐标设置窗口需要显示的位置
            wl.x = x;
            wl.y = y;
            wl.gravity = Gravity.BOTTOM;
            // Spans the full screen width and leaves the window's height as it is.
            wl.width = Screen.WIDTH;
            window.setAttributes(wl);
        }
    }

    /**
     * mItemList is created in initContentView, so adding items before the views exist throws a
     * NullPointerException.
     */
    public void addItem(Operate item) {
        mItemList.add(item);
        mAdapter.notifyDataSetChanged();
    }

    public void addItems(List<Operate> items) {
        mItemList.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    public void setListener(ClicksListener listener) {
        mListener = listener;
    }

    public interface ClicksListener {
        void onItemClick(Operate operate);
    }
}
