/*
 * A full-screen popup that pairs a two-tab SpinnerView with one vertical list of CategoryBean
 * names. Tapping a tab fills the list with that tab's stored data, tapping the same tab again
 * dismisses the popup, and picking a row writes its name into the focused tab and dismisses.
 * setLeftData and setRightData only store data; it reaches the list when showLeft or showRight
 * copies it into the adapter's backing list, so the setters must be called first. Row highlighting
 * compares each name with the focused tab's text, treating the tab label "按科室浏览" and the row "全部"
 * as the same choice.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.app.framework.adapter.recycler.CommonAdapter;
import com.lanvivio.yixueyingxiang.app.framework.bean.Screen;
import com.lanvivio.yixueyingxiang.app.framework.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopupWindow extends PopupWindow {
    private SpinnerView mSpinnerView;
    private RecyclerView mRecyclerView;
    private CommonAdapter<CategoryBean> mAdapter;
    /**
     * Backing list of mAdapter. showLeft and showRight refill it in place, so the adapter keeps
     * working on the same list.
     */
    private List<CategoryBean> mSpinnerData;
    private List<CategoryBean> mLeftData;
    private List<CategoryBean> mRightData;

    public SpinnerPopupWindow(Context context) {
        super(context);
        mSpinnerData = new ArrayList<>();
        mLeftData = new ArrayList<>();
        mRightData = new ArrayList<>();

        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_popup_menu, null);
        mSpinnerView = (SpinnerView) rootView.findViewById(R.id.popup_spinner);
        mSpinnerView.setListener(new SpinnerView.OnClickListener() {
            @Override
            public void onClickLeft() {
                showLeft();
            }

            @Override
            public void onClickRight() {
                showRight();
            }

            @Override
            public void onClickAgain() {
                dismiss();
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.popup_recycler_list);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.body_divider)
                .size((int) (0.5 * Screen.SCALE)).build());
        mAdapter = new CommonAdapter<CategoryBean>(R.layout.layout_popup_menu_item, mSpinnerData) {
            @Override
            protected void convert(BaseViewHolder holder, CategoryBean data) {
                String text = data.getName();
                TextView item = holder.getView(R.id.spinner_item);
                item.setText(text);

                boolean selected;
                String checkText;
                // With neither tab focused, the right tab's text is the one compared.
                if (mSpinnerView.focusLeft()) {
                    checkText = mSpinnerView.getMenuLeft();
                } else {
                    checkText = mSpinnerView.getMenuRight();
                }
                // This mirrors the mapping in onItemClick, so the row picked as "全部" stays
                // highlighted after the tab shows "按科室浏览". Because endsWith is used, any tab text
                // ending in that label maps to "全部".
                if (checkText.endsWith("按科室浏览")) {
                    checkText = "全部";
                }
                selected = text.equals(checkText);
                item.setSelected(selected);
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String clickText = mSpinnerData.get(position).getName();
                if (clickText.equals("全部")) {
                    clickText = "按科室浏览";
                }
                if (mSpinnerView.focusLeft()) {
                    mSpinnerView.setMenuLeft(clickText);
                } else if (mSpinnerView.focusRight()) {
                    mSpinnerView.setMenuRight(clickText);
                }
                dismiss();
            }
        });
        setContentView(rootView);
        setOutsideTouchable(true);
        // A non-null background, together with the outside-touchable and focusable flags, lets
        // outside touches and the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setWidth(Screen.WIDTH);
        setHeight(Screen.HEIGHT);
        setAnimationStyle(0);
        // The popup fills the screen, so a tap on the root view outside the tabs and the list
        // dismisses it.
        rootView.setOnClickListener(v -> dismiss());
    }

    public void showLeft() {
        mSpinnerView.setCurrentClick(SpinnerView.CLICK_LEFT);
        mSpinnerData.clear();
        mSpinnerData.addAll(mLeftData);
        mAdapter.notifyDataSetChanged();
        // The left list wraps its rows. The height is changed on the existing params, so it
        // applies on the next layout pass.
        mRecyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void showRight() {
        mSpinnerView.setCurrentClick(SpinnerView.CLICK_RIGHT);
        mSpinnerData.clear();
        mSpinnerData.addAll(mRightData);
        mAdapter.notifyDataSetChanged();
        // The right list gets a fixed height of 388 times Screen.SCALE, truncated; e.g. SCALE 3
        // gives 1164 px.
        mRecyclerView.getLayoutParams().height = (int) (388.0 * Screen.SCALE);
    }

    /**
     * Clears the earlier data and wraps each string in a new CategoryBean. The visible list
     * changes only on the next showLeft.
     */
    public void setLeftData(List<String> leftData) {
        mLeftData.clear();
        for (String left : leftData) {
            mLeftData.add(new CategoryBean(left));
        }
    }

    public void setRightData(List<String> rightData) {
        mRightData.clear();
        for (String right : rightData) {
            mRightData.add(new CategoryBean(right));
        }
    }

    public String getMenuLeft() {
        return mSpinnerView.getMenuLeft();
    }

    public String getMenuRight() {
        return mSpinnerView.getMenuRight();
    }

    public void setMenuLeft(String left) {
        mSpinnerView.setMenuLeft(left);
    }

    public void setMenuRight(String right) {
        mSpinnerView.setMenuRight(right);
    }
}
