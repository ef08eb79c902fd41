/*
 * Renders each choice of a checked question as a row with a marker icon and the choice text,
 * comparing every choice with the id the user picked. Correct choices get green text and all other
 * choices dark grey text. The icon shows "selected" when the user picked the correct choice and
 * "error" when the user picked a wrong one; every other choice gets the normal marker. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.bean.ChoiceBean;

import java.util.List;

/**
 * @description 点击提交检查答案之后的adapter
 */
class ReviewAnswerAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChoiceBean> mChoices;
    /**
     * Compared as a string with each choice id. It must be non-null and match the id's string form
     * exactly.
     */
    String userChoiceId;

    public ReviewAnswerAdapter(Context mContext, String userChoiceId, List<ChoiceBean> choiceEntity) {
        this.mContext = mContext;
        this.mChoices = choiceEntity;
        this.userChoiceId = userChoiceId;
    }

    @Override
    public int getCount() {
        return mChoices.size();
    }

    @Override
    public ChoiceBean getItem(int position) {
        return mChoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are stable only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChoiceBean item = mChoices.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_* attributes on the row's root element
            // are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.challenge_review_answer_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder is null only if a recycled view arrives without a tag. In that case the row
        // is returned unfilled.
        if (holder != null) {
            holder.mTvAnswerDesc.setText(item.getText());
            if (item.isCorrect_option()) {
                // RGB(146, 203, 170) is a light green for the correct choice; RGB(44, 44, 44) is
                // near-black for the others.
                holder.mTvAnswerDesc.setTextColor(Color.rgb(146, 203, 170));
            } else {
                holder.mTvAnswerDesc.setTextColor(Color.rgb(44, 44, 44));
            }

            if (item.isCorrect_option()) {
                // "" + id turns the choice id into its string form; for example, choice 7 matches
                // userChoiceId "7" but not "07".
                if (userChoiceId.equals("" + item.getChoice_id())) {
                    holder.mIvAnswerNo.setImageResource(R.mipmap.icon_answer_selected);
                } else {
                    holder.mIvAnswerNo.setImageResource(R.mipmap.icon_answer_normal);
                }
            } else {
                if (userChoiceId.equals("" + item.getChoice_id())) {
                    holder.mIvAnswerNo.setImageResource(R.mipmap.icon_answer_error);
                } else {
                    holder.mIvAnswerNo.setImageResource(R.mipmap.icon_answer_normal);
                }
            }

        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.m_iv_answer_no)
        ImageView mIvAnswerNo;
        @Bind(R.id.m_tv_answer_desc)
        TextView mTvAnswerDesc;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
