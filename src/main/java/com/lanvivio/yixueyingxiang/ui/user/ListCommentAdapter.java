/*
 * Feeds a list of NoticeBean notifications. Each row shows an image, a "new" flag, a type icon,
 * and text built from the author and content, where the author name is clickable and opens that
 * author's personal page. The list is held by reference: updateData swaps it, while append and
 * clear change it in place. Each of these calls notifyDataSetChanged so the list redraws. Rows
 * reuse convertView with a ViewHolder kept in its tag.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.bean.NoticeBean;
import com.lanvivio.yixueyingxiang.ui.home.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.Clickable4Author;
import com.lanvivio.yixueyingxiang.app.framework.utils.CommentBuilder;
import com.lanvivio.yixueyingxiang.utils.TextViewFixTouchConsume;

import java.util.List;

public class ListCommentAdapter extends BaseAdapter {

	private List<NoticeBean> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	public ListCommentAdapter(Context mContext, List<NoticeBean> mData) {
		this.mData = mData;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps in the caller's list, so later append and clear calls change that list directly.
	 */
	public void updateData(List<NoticeBean> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	public void append(List<NoticeBean> mData) {
		// The parameter shadows the field, so this.mData is the held list that receives the
		// additions.
		this.mData.addAll(mData);
		notifyDataSetChanged();
	}

	public void append(NoticeBean mData) {
		this.mData.add(mData);
		notifyDataSetChanged();
	}
	public void clear() {
		this.mData.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public NoticeBean getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoticeBean bean = mData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_message_item, null);
		}
		holder = (ViewHolder) convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}
		// A new listener is built on every call and captures this row's bean. It is read into the
		// Clickable4Author just below before the next row overwrites the field, so each row's
		// author link opens its own author.
		mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 PersonalActivity.startAction(mContext, "通知", bean.getAuthor_id(), bean.getAuthor());
            }
        };
		// Same icon rule as the grid: a display type of "1" shows the series icon; otherwise
		// is_set "1" shows the multi-image icon; otherwise the icon is hidden.
		if("1".equals(bean.getDisplay_type())){
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setImageResource(R.mipmap.icon_static_imgseries);
		}else{
			if("1".equals(bean.getIs_set())){
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setImageResource(R.mipmap.icon_static_multiimg);
			}else{
				holder.type.setVisibility(View.GONE);
			}
		}
		// The flag is set both ways so a recycled row does not keep an old "new" marker.
		if("1".equals(bean.getIs_new())){
			holder.flag.setVisibility(View.VISIBLE);
		}else{
			holder.flag.setVisibility(View.GONE);
		}
		display(bean.getImg_url(), holder.image);
		holder.content.setText(CommentBuilder.getBuilder(bean.getAuthor(), bean.getContent(),new Clickable4Author(mListener)));
		// A transparent highlight stops a tap on the author link from painting a colored
		// background over the text.
		holder.content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
		// A link-aware movement method is required for the clickable author span to receive taps.
		holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		return convertView;
	}
	
	public void display(String uri, ImageView imageView) {
		APP.getImageLoaderCache().displayImage(uri, imageView, APP.getOptions());
	}
	/**
	 * Holds only the most recently built listener and is overwritten on each getView call.
	 */
	private View.OnClickListener mListener;
	class ViewHolder {
		RelativeLayout item;
		ImageView image;
		ImageView flag;
		ImageView type;
		TextViewFixTouchConsume content;
	}
}
