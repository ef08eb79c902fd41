/*
 * Binds AnswerActivity's annotated fields and click handlers to views in its layout. bind looks up
 * each id with findRequiredView, which fails if the view is absent, and casts it into the target
 * field. For three views it adds a debouncing click listener that calls check, viewResult or
 * backFinish. unbind only nulls the five fields and leaves the listeners on the views.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class AnswerActivity$$ViewBinder<T extends AnswerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m_tv_from, "field 'mTvFrom'");
    target.mTvFrom = finder.castView(view, R.id.m_tv_from, "field 'mTvFrom'");
    view = finder.findRequiredView(source, R.id.m_tv_check, "field 'mTvCheck' and method 'check'");
    target.mTvCheck = finder.castView(view, R.id.m_tv_check, "field 'mTvCheck'");
    // DebouncingOnClickListener collapses rapid repeat clicks, so one burst of taps triggers a
    // single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.check();
      }
    });
    view = finder.findRequiredView(source, R.id.m_viewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.m_viewpager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.m_list_question, "field 'mListQuestion'");
    target.mListQuestion = finder.castView(view, R.id.m_list_question, "field 'mListQuestion'");
    view = finder.findRequiredView(source, R.id.m_tv_view_result, "field 'mTvViewResult' and method 'viewResult'");
    target.mTvViewResult = finder.castView(view, R.id.m_tv_view_result, "field 'mTvViewResult'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewResult();
      }
    });
    // This view gets only a listener and has no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.m_lin_back, "method 'backFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backFinish();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvFrom = null;
    target.mTvCheck = null;
    target.mViewpager = null;
    target.mListQuestion = null;
    target.mTvViewResult = null;
  }
}
