/*
 * Wires PersonalActivity's layout to the activity. bind looks up each view by ID from the source
 * through the Finder, casts it into the matching TextView field, and attaches click listeners that
 * call the activity's no-argument handlers. unbind clears those fields again. Every lookup is
 * required, so bind must run once the layout is in place. unbind only nulls fields and leaves the
 * listeners attached to their views.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class PersonalActivity$$ViewBinder<T extends PersonalActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these IDs stops binding with a failure
   * whose message carries the description string naming the field or method. The single local view
   * is reused for every lookup, in a fixed order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'tvTitleName'");
    target.tvTitleName = finder.castView(view, R.id.title_name, "field 'tvTitleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'tvFrom'");
    target.tvFrom = finder.castView(view, R.id.from, "field 'tvFrom'");
    // R.id.home is both a field and a click target. After the cast, view still refers to the same
    // object, so the listener below lands on the tvGoHome view.
    view = finder.findRequiredView(source, R.id.home, "field 'tvGoHome' and method 'toGoHome'");
    target.tvGoHome = finder.castView(view, R.id.home, "field 'tvGoHome'");
    // The debouncing listener ignores further clicks that arrive before the main thread has
    // finished with the first one, so one burst of taps calls toGoHome once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toGoHome();
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'hospitalName'");
    target.hospitalName = finder.castView(view, R.id.hospital_name, "field 'hospitalName'");
    view = finder.findRequiredView(source, R.id.apart, "field 'apart'");
    target.apart = finder.castView(view, R.id.apart, "field 'apart'");
    view = finder.findRequiredView(source, R.id.job_title, "field 'jobTitle'");
    target.jobTitle = finder.castView(view, R.id.job_title, "field 'jobTitle'");
    view = finder.findRequiredView(source, R.id.text_upload, "field 'textUpload'");
    target.textUpload = finder.castView(view, R.id.text_upload, "field 'textUpload'");
    view = finder.findRequiredView(source, R.id.text_collect, "field 'textCollect'");
    target.textCollect = finder.castView(view, R.id.text_collect, "field 'textCollect'");
    view = finder.findRequiredView(source, R.id.text_comment, "field 'textComment'");
    target.textComment = finder.castView(view, R.id.text_comment, "field 'textComment'");
    view = finder.findRequiredView(source, R.id.text_share, "field 'textShare'");
    target.textShare = finder.castView(view, R.id.text_share, "field 'textShare'");
    view = finder.findRequiredView(source, R.id.text_about, "field 'textAbout'");
    target.textAbout = finder.castView(view, R.id.text_about, "field 'textAbout'");
    view = finder.findRequiredView(source, R.id.text_version, "field 'textVersion'");
    target.textVersion = finder.castView(view, R.id.text_version, "field 'textVersion'");
    // From here on the views are bound only to click handlers, with no field, so unbind has
    // nothing of theirs to clear and their listeners stay set.
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.pic, "method 'toUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toUpload();
      }
    });
    view = finder.findRequiredView(source, R.id.collect, "method 'toCollect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toCollect();
      }
    });
    view = finder.findRequiredView(source, R.id.comment, "method 'toComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toComment();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "method 'toShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toShare();
      }
    });
    view = finder.findRequiredView(source, R.id.rel_about_us, "method 'toAboutUs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toAboutUs();
      }
    });
    // The handler name toUodateVersion is used exactly as the activity spells it, and the
    // description string matches it so any failure message names the real method.
    view = finder.findRequiredView(source, R.id.rel_update_vertion, "method 'toUodateVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toUodateVersion();
      }
    });
  }

  /**
   * Sets every bound field to null so the activity no longer holds the views. The thirteen fields
   * cleared here are the same thirteen assigned in bind.
   */
  @Override public void unbind(T target) {
    target.tvTitleName = null;
    target.tvFrom = null;
    target.tvGoHome = null;
    target.userName = null;
    target.hospitalName = null;
    target.apart = null;
    target.jobTitle = null;
    target.textUpload = null;
    target.textCollect = null;
    target.textComment = null;
    target.textShare = null;
    target.textAbout = null;
    target.textVersion = null;
  }
}
