/*
 * Feeds a list of ChallegeBean items to a ListView, with one adapter_challenge_item row per item.
 * Each row shows the item's category, creation time, title, remote image and a participated or
 * not-participated icon. A row's child views are cached in a ViewHolder stored as the row's tag,
 * so recycled rows skip the findViewById calls. The constructor keeps the caller's list by
 * reference, so changes to that list appear after the adapter is told to refresh.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.bean.ChallegeBean;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ChallegeBean> data;

    public ListViewAdapter(Context context, List<ChallegeBean> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows; getItem and getView index
        // the list directly.
        return data != null ? data.size() : 0;
    }

    @Override
    public ChallegeBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChallegeBean itemData = this.data.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_challenge_item, null);
        }
        // A recycled row already carries its ViewHolder as its tag. A freshly inflated row has no
        // tag, so a holder is built and attached below.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.category = (TextView) convertView.findViewById(R.id.category);
            viewHolder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.has_participated = (ImageView) convertView.findViewById(R.id.has_participated);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.lableSpace = convertView.findViewById(R.id.lable_val_space);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The spacer is hidden on the first row only. It has to be set back to VISIBLE for every
        // other position because a recycled row may previously have been row 0.
        if (position == 0) {
            viewHolder.lableSpace.setVisibility(View.GONE);
        } else {
            viewHolder.lableSpace.setVisibility(View.VISIBLE);
        }
        viewHolder.category.setText(itemData.getCategory());
        viewHolder.create_time.setText(itemData.getCreate_time());
        viewHolder.title.setText(itemData.getTitle());
        // The image is requested again on every bind, because the recycled ImageView may still
        // show the previous item's picture.
        APP.displayImage(itemData.getImage_url(), viewHolder.image);
        // Both branches set an icon, so a recycled row never keeps the previous item's
        // participation state.
        if (itemData.isHas_participated()) {
            viewHolder.has_participated.setImageResource(R.mipmap.icon_challege_item_read);
        } else {
            viewHolder.has_participated.setImageResource(R.mipmap.icon_challege_item_unread);
        }
        return convertView;
    }

    /**
     * Holds one row's child views so getView can reuse them without looking them up again.
     */
    class ViewHolder {
        TextView category;
        TextView create_time;
        ImageView image;
        ImageView has_participated;
        TextView title;
        View lableSpace;
    }
}
