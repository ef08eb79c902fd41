/*
 * Binds disease items to rows showing their Chinese and English names, grouped under sticky
 * section headers keyed by the first character of each item's pinyin. The sticky-headers
 * decoration calls getHeaderId to decide where a new header begins, then onCreateHeaderViewHolder
 * and onBindHeaderViewHolder to draw it. Rows are built in onCreateViewHolder and
 * onBindViewHolder. A click listener set on the adapter receives the clicked view and the position
 * the row had when it was bound.
 */
package com.lanvivio.yixueyingxiang.app.baike.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.lanvivio.yixueyingxiang.R;

public class CityListWithHeadersAdapter extends CityListAdapter<CityListWithHeadersAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<CityListWithHeadersAdapter.HeaderViewHolder> {

    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public CityListWithHeadersAdapter(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both names are trimmed before display, so getCn and getEn must be non-null for every
        // item.
        holder.name.setText(getItem(position).getCn().trim());
        holder.mark.setText(getItem(position).getEn().trim());

        // The handler is attached only when a listener exists at bind time, and it captures this
        // bind-time position.
        if (mOnItemClickListener != null) {
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Items with the same first pinyin character get the same id, so neighbouring items share
        // one header. A null or blank pinyin falls under '#'. For example, pinyin " abc" trims to
        // "abc" and returns 'a' as 97.
        if (getItem(position).getPinyin() != null && !getItem(position).getPinyin().trim().isEmpty())
            return getItem(position).getPinyin().trim().charAt(0);
        else
            return '#';
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Reads the first character of the raw pinyin, so pinyin must be non-empty.
        // EncyclopediaFragment sets '#' on blank values before it passes items in.
        holder.type.setText(String.valueOf(getItem(position).getPinyin().charAt(0)));

    }

    /**
     * Caches the row's clickable container and its two text views, so binding does not look them
     * up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item;
        TextView name;
        TextView mark;

        public ViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.item);
            name = (TextView) itemView.findViewById(R.id.name);
            mark = (TextView) itemView.findViewById(R.id.mark);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView type;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.collect_post_type);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
