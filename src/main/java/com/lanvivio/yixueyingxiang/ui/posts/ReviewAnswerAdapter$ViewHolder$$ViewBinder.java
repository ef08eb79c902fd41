/*
 * Binds a ReviewAnswerAdapter row holder's answer-marker image and answer-text view by id, and
 * nulls both fields again on unbind. Both lookups are required, so the row layout must contain
 * both ids.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;

public class ReviewAnswerAdapter$ViewHolder$$ViewBinder<T extends ReviewAnswerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m_iv_answer_no, "field 'mIvAnswerNo'");
    target.mIvAnswerNo = finder.castView(view, R.id.m_iv_answer_no, "field 'mIvAnswerNo'");
    view = finder.findRequiredView(source, R.id.m_tv_answer_desc, "field 'mTvAnswerDesc'");
    target.mTvAnswerDesc = finder.castView(view, R.id.m_tv_answer_desc, "field 'mTvAnswerDesc'");
  }

  @Override public void unbind(T target) {
    target.mIvAnswerNo = null;
    target.mTvAnswerDesc = null;
  }
}
