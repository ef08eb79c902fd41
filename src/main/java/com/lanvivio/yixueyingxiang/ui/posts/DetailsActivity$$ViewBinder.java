/*
 * Wires DetailsActivity's view fields to the views in its layout, attaches its two click handlers,
 * and clears those fields again on unbind. bind looks up each id in source through the finder,
 * casts the view to the field's declared type and stores it on target. unbind sets the same
 * thirteen fields back to null so the activity no longer holds the views.
 */
package com.lanvivio.yixueyingxiang.ui.posts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class DetailsActivity$$ViewBinder<T extends DetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids fails during
   * binding, and the quoted text names the field or method in that failure message. The single
   * local view is reused for each lookup, and each listener below is attached to whatever view it
   * holds at that moment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    view = finder.findRequiredView(source, R.id.lin_back, "field 'mLinBack' and method 'backFinish'");
    target.mLinBack = finder.castView(view, R.id.lin_back, "field 'mLinBack'");
    // The listener goes on the same view just stored in mLinBack. DebouncingOnClickListener
    // ignores a click that arrives before the previous one has finished being handled, so a quick
    // double tap calls backFinish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.backFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = finder.castView(view, R.id.share, "field 'share'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTvChallegeTitle'");
    target.mTvChallegeTitle = finder.castView(view, R.id.title, "field 'mTvChallegeTitle'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'mIvAvatar'");
    target.mIvAvatar = finder.castView(view, R.id.avatar, "field 'mIvAvatar'");
    view = finder.findRequiredView(source, R.id.vip, "field 'vip'");
    target.vip = finder.castView(view, R.id.vip, "field 'vip'");
    view = finder.findRequiredView(source, R.id.real_name, "field 'mTvRealName'");
    target.mTvRealName = finder.castView(view, R.id.real_name, "field 'mTvRealName'");
    view = finder.findRequiredView(source, R.id.job_title, "field 'mTvJobTitle'");
    target.mTvJobTitle = finder.castView(view, R.id.job_title, "field 'mTvJobTitle'");
    view = finder.findRequiredView(source, R.id.create_time, "field 'mTvCreateTime'");
    target.mTvCreateTime = finder.castView(view, R.id.create_time, "field 'mTvCreateTime'");
    view = finder.findRequiredView(source, R.id.description, "field 'mTvDescription'");
    target.mTvDescription = finder.castView(view, R.id.description, "field 'mTvDescription'");
    view = finder.findRequiredView(source, R.id.m_btn_start_challege, "field 'mBtnStartChallege' and method 'startChallege'");
    target.mBtnStartChallege = finder.castView(view, R.id.m_btn_start_challege, "field 'mBtnStartChallege'");
    // This follows the same pattern for the start button: a debounced tap calls startChallege,
    // which passes on the activity's challegeId.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startChallege();
      }
    });
    // splitView is declared as a plain View in the activity, so it is stored directly without
    // castView.
    view = finder.findRequiredView(source, R.id.split_view, "field 'splitView'");
    target.splitView = view;
  }

  /**
   * Only the field references are dropped here; the click listeners set in bind stay attached to
   * the views.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.from = null;
    target.mLinBack = null;
    target.share = null;
    target.mTvChallegeTitle = null;
    target.mIvAvatar = null;
    target.vip = null;
    target.mTvRealName = null;
    target.mTvJobTitle = null;
    target.mTvCreateTime = null;
    target.mTvDescription = null;
    target.mBtnStartChallege = null;
    target.splitView = null;
  }
}
