/*
 * Renders notice items as ListView rows. Each row shows a thumbnail, a "new" flag, an optional
 * type badge, and text whose author part opens that author's profile when tapped. The adapter
 * keeps the caller's list by reference: updateData swaps it, while append and clear change it in
 * place and then notify the ListView.
 */
package com.lanvivio.yixueyingxiang.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.app.APP;
import com.lanvivio.yixueyingxiang.app.AppUtil;
import com.lanvivio.yixueyingxiang.app.FontManager;
import com.lanvivio.yixueyingxiang.bean.NoticeBean;
import com.lanvivio.yixueyingxiang.ui.home.PersonalActivity;
import com.lanvivio.yixueyingxiang.app.framework.utils.Clickable4Author;
import com.lanvivio.yixueyingxiang.app.framework.utils.CommentBuilder;
import com.lanvivio.yixueyingxiang.utils.TextViewFixTouchConsume;

import java.util.List;

public class ListMessageAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Not copied, so append and clear change the caller's list, which must therefore be mutable.
	 */
	private List<NoticeBean> mData;
	/**
	 * Replaced on every getView call. Each row's span keeps the instance created for it, and that
	 * instance holds that row's bean.
	 */
	private View.OnClickListener mListener;

	public ListMessageAdapter(Context mContext, List<NoticeBean> data) {
		super();
		this.mData = data;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	public void updateData(List<NoticeBean> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	public void append(List<NoticeBean> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void append(NoticeBean data) {
		mData.add(data);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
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

	/**
	 * The position doubles as the id, so ids shift whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final NoticeBean bean = mData.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_message_item, null);
		}

		// A recycled view already carries its holder, so the child lookups run once per inflated
		// view.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}

		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalActivity.startAction(mContext, "通知", bean.getAuthor_id(), bean.getAuthor());
			}
		};

		// Every branch sets the badge's visibility because recycled rows keep the previous row's
		// state. A null field counts as not "1". For example, display_type "0" with is_set "1"
		// shows the multi-image icon.
		if ("1".equals(bean.getDisplay_type())) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setImageResource(R.mipmap.icon_static_imgseries);
		} else {
			if ("1".equals(bean.getIs_set())) {
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setImageResource(R.mipmap.icon_static_multiimg);
			} else {
				holder.type.setVisibility(View.GONE);
			}
		}

		if ("1".equals(bean.getIs_new())) {
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			holder.flag.setVisibility(View.GONE);
		}

		display(bean.getImg_url(), holder.image);

		// The author span gets this row's listener, so a tap opens this bean's author and not that
		// of whichever row was bound last.
		holder.content.setText(CommentBuilder.getBuilder(bean.getAuthor(), bean.getContent(), new Clickable4Author(mListener)));
		// A transparent highlight means tapping the span leaves no coloured background behind.
		holder.content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
		holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

		// 改成新字体
		AppUtil.resetFont(holder.content, FontManager.Element.MESSAGE);

		return convertView;
	}

	public void display(String uri, ImageView imageView) {
		APP.getImageLoaderCache().displayImage(uri, imageView, APP.getOptions());
	}

	class ViewHolder {
		RelativeLayout item;
		ImageView image;
		ImageView flag;
		ImageView type;
		TextViewFixTouchConsume content;
	}
}
