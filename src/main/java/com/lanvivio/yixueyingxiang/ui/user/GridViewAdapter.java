/*
 * Feeds a grid of MessageBean thumbnails. Each cell is a square one third of the grid's current
 * width, minus 8 pixels. Cells reuse convertView, with a ViewHolder kept in its tag. A corner icon
 * marks series items or multi-image items and is hidden otherwise. Images load through the app's
 * shared image loader.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.bean.MessageBean;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private List<MessageBean> mData;
	private LayoutInflater mInflater;

	/**
	 * Keeps the caller's list by reference, so changes to that list show up on the next redraw.
	 */
	GridViewAdapter(Context mContext, List<MessageBean> mData) {
		this.mData = mData;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageBean bean = mData.get(position);
		// For example, a parent 300 px wide gives 300 / 3.0 = 100, minus 8 = 92 px per side.
		int width = (int) (parent.getWidth() / 3.0) - 8;
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
		}
		holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.small_image);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A display type of "1" takes priority over the image set. Every branch sets visibility
		// explicitly because a recycled cell keeps its previous state.
		if ("1".equals(bean.getDisplay_type())) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setImageResource(R.mipmap.icon_static_imgseries);
		}else{
			if(bean.getImg_url_set().size() > 0){
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setImageResource(R.mipmap.icon_static_multiimg);
			}else{
				holder.type.setVisibility(View.GONE);
			}
		}
		// Square layout params are reapplied on each call because the grid width can change
		// between layouts.
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		System.out.println("width--"+width);
		display(bean.getImg_small_url(), holder.image);
		return convertView;
	}

	public void display(String uri, ImageView imageView) {
		APP.getImageLoaderCache().displayImage(uri, imageView, APP.getOptions());
	}

	class ViewHolder {
		ImageView image;
		ImageView type;
		
	}
}
