/*
 * A full-screen drop-down menu that lists ChallengePostsMenuBean items in a ListView over a shadow
 * area. setData must be called before showing the menu or calling notifyData: it stores the list
 * and the listener, creates the adapter on first use, and sizes the list, capping its height once
 * there are more than seven items. Tapping a row passes its position and bean to the
 * ClicksListener. Tapping the shadow, or calling showPopupWindow while the menu is open, dismisses
 * the window.
 */
package com.lanvivio.yixueyingxiang.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.bean.ChallengePostsMenuBean;
import com.lanvivio.yixueyingxiang.utils.DensityUtil;

import java.util.List;

public class PostsMenuPopupwindow extends PopupWindow {

    private Context mContext;
    private View conentView;
    private View shandow;
    private ListView mListViewMenu;
    private PostsMenuAdapter mAdapter;
    private List<ChallengePostsMenuBean> mData;
    private ClicksListener mListener;

    private LayoutInflater inflater;

    @SuppressLint("InflateParams")
    public PostsMenuPopupwindow(Context context) {

        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_posts_menu, null);

        // The shadow view fills the area around the menu, and its click handler below closes the
        // popup.
        shandow=conentView.findViewById(R.id.shandow);

        ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

        // The context must be an Activity, and its display width becomes the popup width; the
        // height read above is discarded.
        int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(conentView);

        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体不获取焦点
        this.setFocusable(false);
        this.setOutsideTouchable(true);
        this.update();

        mListViewMenu = (ListView) conentView.findViewById(R.id.menu);

        // 点击阴影区域关闭弹出窗体
        shandow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 显示popupWindow
     * @param parent
     */
    public void showPopupWindow(View parent) {

        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    public void setData(Context context, List<ChallengePostsMenuBean> data, ClicksListener listener){

        mData=data;
        mListener=listener;
        // The adapter is created once; each call hands it the current list.
        if(mAdapter==null){
            mAdapter=new PostsMenuAdapter(inflater,mData);
            mListViewMenu.setAdapter(mAdapter);
        }
        // The list is assigned on every call, not only when the adapter is created, so a later
        // setData call does not leave the adapter on an old list.
        mAdapter.data=mData;

        mAdapter.notifyDataSetChanged();

        // The cap is 360 density units converted to pixels; for example, a scale of 2.0 gives 720
        // px.
        int h=(int)(360 * DensityUtil.getScale(context));

        ViewGroup.LayoutParams params= mListViewMenu.getLayoutParams();

        // 超过7项时限制列表高度
        if(mData!=null && mData.size()>7){
            params.height=h;
        }else{
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        mListViewMenu.setLayoutParams(params);

    }

    public void notifyData(){

        // This relies on setData having run, since only setData creates the adapter; a null list
        // means there is nothing to refresh.
        if(mData!=null){
            mAdapter.notifyDataSetChanged();
        }

    }


    class PostsMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<ChallengePostsMenuBean> data;

        public PostsMenuAdapter(LayoutInflater inflater, List<ChallengePostsMenuBean> data) {
            this.data = data;
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public ChallengePostsMenuBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ChallengePostsMenuBean bean = data.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_postsmenu_item, null);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.item=(TextView)convertView.findViewById(R.id.item);
                holder.status=(ImageView)convertView.findViewById(R.id.status);
                holder.split=convertView.findViewById(R.id.menu_split);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The divider is hidden on the first row so that it only separates rows. It is reset
            // on every bind because rows are recycled.
            if(position==0){
                holder.split.setVisibility(View.GONE);
            }else{
                holder.split.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on each bind, so a recycled row reports the position and
            // bean it shows now, not those of its earlier item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.onClick(position, bean);

                }
            });

            holder.item.setText(bean.getItem());
            // Items whose status is set get the highlight text color and a visible status icon,
            // and the others get grey text with the icon hidden. Both are set on every bind so
            // that recycled rows do not keep the old state.
            if(bean.isStatus()) {
                holder.item.setTextColor(Color.rgb(111, 198, 197));
                holder.status.setVisibility(View.VISIBLE);
            }else {
                holder.item.setTextColor(Color.rgb(174, 174, 174));
                holder.status.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView item;
            ImageView status;
            View split;
        }

    }

    /**
     * Called with the tapped row's position and its bean; the popup stays open unless the listener
     * closes it.
     */
    public interface ClicksListener {
        void onClick(int row,ChallengePostsMenuBean data);
    }
}
