/*
 * A full-width drop-down popup that shows two grids of categories, one for specialty and one for
 * anatomy, both filled from a CategoryResp. setData must run before the window is useful: it
 * builds the grid adapters and wires the item clicks. A tap passes the tapped position and that
 * grid's whole list to the ClicksListener given through setListener, then redraws the grid and
 * closes the popup. showPopupWindow opens or closes the window under an anchor view and reloads
 * the shared mData from CacheModel, which later click callbacks read.
 */
package com.lanvivio.yixueyingxiang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.bean.CacheModel;
import com.lanvivio.yixueyingxiang.bean.CategoryBean;
import com.lanvivio.yixueyingxiang.net.response.CategoryResp;

import java.util.List;

public class CategoryPopupwindow extends PopupWindow {

    private Context mContext;
    private View conentView;
    private GridView gvSpecialty;
    private GridView gvAnatomy;
    private CategoryAdapter mSpecialtyAdapter;
    private CategoryAdapter mAnatomyAdapter;
    private CategoryResp mData;
    private ClicksListener mListener;

    LayoutInflater inflater;

    @SuppressLint("InflateParams")
    public CategoryPopupwindow(Context context) {

        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.category_dialog, null);

        // The context must be an Activity, because the display size comes from its window manager.
        // The height is only printed, and the width becomes the popup width.
        int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        System.out.println("h:" + h);
        int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(conentView);

        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Being both focusable and outside-touchable lets the popup take key events and lets a
        // touch outside it dismiss the window.
        this.setOutsideTouchable(true);
        this.update();

        // 设置弹出窗体背景和动画效果
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationPreview);

        gvSpecialty = (GridView) conentView.findViewById(R.id.specialty);
        gvAnatomy = (GridView) conentView.findViewById(R.id.anatomy);
    }

    /**
     * 显示popupWindow
     * @param parent
     */
    public void showPopupWindow(View parent) {

        // mData is replaced with the cached data on every call, whether the window opens or
        // closes. The adapters are not rebuilt here, so the grids keep showing what setData gave
        // them, while the click callbacks read their lists from this cached copy.
        mData=CacheModel.getCategoryData();

        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public void setData(CategoryResp data){

        mData=data;
        // With null data no new adapters are made, so the grids get whatever adapters were set
        // before. On a first call those are null, which leaves the grids empty.
        if(mData!=null){
            mSpecialtyAdapter = new CategoryAdapter(inflater,mData.getSpecialty());
            mAnatomyAdapter = new CategoryAdapter(inflater, mData.getAnatomy());
        }
        gvSpecialty.setAdapter(mSpecialtyAdapter);
        gvAnatomy.setAdapter(mAnatomyAdapter);

        gvSpecialty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs first so it can change the selection flags in the list before
                // the redraw below picks them up through isSelected.
                mListener.onClickSpecialty(position, mData.getSpecialty());
                mSpecialtyAdapter.notifyDataSetChanged();
                dismiss();
            }
        });

        gvAnatomy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onClickAnatomy(position, mData.getAnatomy());
                mAnatomyAdapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }

    public void setListener(ClicksListener listener){

        mListener=listener;

    }

    class CategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CategoryBean> data;

        public CategoryAdapter(LayoutInflater inflater, List<CategoryBean> data) {
            this.data = data;
            mInflater = inflater;
        }


        @Override
        public int getCount() {
            // Null data shows as an empty grid instead of failing.
            return data != null ? data.size() : 0;
        }

        @Override
        public CategoryBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final CategoryBean bean = data.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview_category_item, null);
            }

            // The holder is cached as the view's tag, so a recycled cell skips its findViewById
            // lookup.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.item=(TextView)convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.item.setText(bean.getName());
            // Selected items get white text on the selected background image, and the others get
            // grey text on the state selector drawable. Both branches set the text color and the
            // background, so a recycled cell never keeps the previous item's look.
            if(bean.isSelected()) {
                holder.item.setTextColor(Color.rgb(255, 255, 255));
                holder.item.setBackgroundResource(R.mipmap.bg_category_item_selected);
            }else {
                holder.item.setTextColor(Color.rgb(165, 165, 165));
                holder.item.setBackgroundResource(R.drawable.category_item_selector);
            }
            return convertView;
        }

        class ViewHolder {
            TextView item;
        }

    }

    public interface ClicksListener {
        void onClickAnatomy(int row,List<CategoryBean> data);
        void onClickSpecialty(int row,List<CategoryBean> data);
    }
}
