/*
 * Binds ResultActivity's six view fields to their layout ids and routes taps on the check-answer
 * text to checkAnswer. unbind sets those fields back to null.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;
import com.lanvivio.yixueyingxiang.view.ArcProgress;
import com.lanvivio.yixueyingxiang.view.CircleImageView;

public class ResultActivity$$ViewBinder<T extends ResultActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView fail. castView converts each view to its field's type,
   * including the custom ArcProgress and CircleImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m_arc_progress, "field 'mArcProgress'");
    target.mArcProgress = finder.castView(view, R.id.m_arc_progress, "field 'mArcProgress'");
    view = finder.findRequiredView(source, R.id.m_avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.m_avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.m_tv_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.m_tv_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.m_tv_rank, "field 'mTvRank'");
    target.mTvRank = finder.castView(view, R.id.m_tv_rank, "field 'mTvRank'");
    view = finder.findRequiredView(source, R.id.m_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.m_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.m_tv_check_answer, "field 'mTvCheckAnswer' and method 'checkAnswer'");
    target.mTvCheckAnswer = finder.castView(view, R.id.m_tv_check_answer, "field 'mTvCheckAnswer'");
    // The debounced listener ignores a click that comes before the previous one has been handled,
    // so a fast double tap calls checkAnswer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.checkAnswer();
      }
    });
  }

  /**
   * The click listener stays on the view; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.mArcProgress = null;
    target.mAvatar = null;
    target.mTvName = null;
    target.mTvRank = null;
    target.mProgressBar = null;
    target.mTvCheckAnswer = null;
  }
}
