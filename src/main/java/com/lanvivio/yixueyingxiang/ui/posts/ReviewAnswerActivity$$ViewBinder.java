/*
 * Connects ReviewAnswerActivity's annotated view fields to the views of its layout, and wires the
 * back row's click to backFinish. The bind method looks up each id with findRequiredView, which
 * reports a missing id using the quoted field description. castView then converts the view to the
 * field's declared type. The unbind method nulls the same fifteen fields, so the activity no
 * longer holds references to the views.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.view.NewListView;

public class ReviewAnswerActivity$$ViewBinder<T extends ReviewAnswerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The one local view is reused for every lookup. Each field is assigned before the next id is
   * searched, so a missing id stops binding partway with the earlier fields already set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m_lin_back, "field 'mLinBack' and method 'backFinish'");
    target.mLinBack = finder.castView(view, R.id.m_lin_back, "field 'mLinBack'");
    // DebouncingOnClickListener drops repeated clicks that arrive before the first one has been
    // handled and the main loop has moved on. A quick double tap therefore runs backFinish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.m_tv_share, "field 'mTvShare'");
    target.mTvShare = finder.castView(view, R.id.m_tv_share, "field 'mTvShare'");
    view = finder.findRequiredView(source, R.id.m_tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.m_tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.m_avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.m_avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.m_vip, "field 'mVip'");
    target.mVip = finder.castView(view, R.id.m_vip, "field 'mVip'");
    view = finder.findRequiredView(source, R.id.m_tv_real_name, "field 'mTvRealName'");
    target.mTvRealName = finder.castView(view, R.id.m_tv_real_name, "field 'mTvRealName'");
    view = finder.findRequiredView(source, R.id.m_tv_job_title, "field 'mTvJobTitle'");
    target.mTvJobTitle = finder.castView(view, R.id.m_tv_job_title, "field 'mTvJobTitle'");
    view = finder.findRequiredView(source, R.id.m_tv_create_time, "field 'mTvCreateTime'");
    target.mTvCreateTime = finder.castView(view, R.id.m_tv_create_time, "field 'mTvCreateTime'");
    view = finder.findRequiredView(source, R.id.m_viewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.m_viewpager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.m_tv_desc, "field 'mTvDesc'");
    target.mTvDesc = finder.castView(view, R.id.m_tv_desc, "field 'mTvDesc'");
    view = finder.findRequiredView(source, R.id.m_list_question, "field 'mListQuestion'");
    target.mListQuestion = finder.castView(view, R.id.m_list_question, "field 'mListQuestion'");
    // The two divider views are kept as plain View, so they are stored without any cast.
    view = finder.findRequiredView(source, R.id.split_view1, "field 'splitView1'");
    target.splitView1 = view;
    view = finder.findRequiredView(source, R.id.split_view2, "field 'splitView2'");
    target.splitView2 = view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
  }

  /**
   * Nulls every field that bind set, in the same order. The click listener is not removed here; it
   * stays attached to the back view itself.
   */
  @Override public void unbind(T target) {
    target.mLinBack = null;
    target.mTvShare = null;
    target.mTvTitle = null;
    target.mAvatar = null;
    target.mVip = null;
    target.mTvRealName = null;
    target.mTvJobTitle = null;
    target.mTvCreateTime = null;
    target.mViewpager = null;
    target.mTvDesc = null;
    target.mListQuestion = null;
    target.splitView1 = null;
    target.splitView2 = null;
    target.titleName = null;
    target.from = null;
  }
}
