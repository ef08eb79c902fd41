/*
 * Connects a FragmentUser to its inflated layout. bind looks up each required view by resource id
 * in the source, casts it, and stores it in the matching package-visible field of the target. It
 * then attaches debounced click listeners that call the target's toRegister and toLogin methods.
 * unbind nulls the fifteen TextView fields again but leaves those click listeners on the views.
 * bind must run after the layout exists and before any field is read, and unbind undoes it once
 * the view hierarchy is gone.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

/**
 * The type parameter lets one binder serve FragmentUser and its subclasses, because it only
 * touches fields and methods declared on FragmentUser.
 */
public class FragmentUser$$ViewBinder<T extends FragmentUser> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from source, so every id listed here must exist in
   * the layout. The quoted text names the field or method in that failure message, and the single
   * view variable is reused for each lookup.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'tvUserHospital'");
    target.tvUserHospital = finder.castView(view, R.id.hospital_name, "field 'tvUserHospital'");
    view = finder.findRequiredView(source, R.id.apart, "field 'tvUserApatment'");
    target.tvUserApatment = finder.castView(view, R.id.apart, "field 'tvUserApatment'");
    view = finder.findRequiredView(source, R.id.job_title, "field 'tvUserTitle'");
    target.tvUserTitle = finder.castView(view, R.id.job_title, "field 'tvUserTitle'");
    view = finder.findRequiredView(source, R.id.text_images, "field 'textImages'");
    target.textImages = finder.castView(view, R.id.text_images, "field 'textImages'");
    view = finder.findRequiredView(source, R.id.text_favorites, "field 'textFavorites'");
    target.textFavorites = finder.castView(view, R.id.text_favorites, "field 'textFavorites'");
    view = finder.findRequiredView(source, R.id.text_comment, "field 'textComment'");
    target.textComment = finder.castView(view, R.id.text_comment, "field 'textComment'");
    view = finder.findRequiredView(source, R.id.text_editinfo, "field 'textEditinfo'");
    target.textEditinfo = finder.castView(view, R.id.text_editinfo, "field 'textEditinfo'");
    view = finder.findRequiredView(source, R.id.text_auth, "field 'textAuth'");
    target.textAuth = finder.castView(view, R.id.text_auth, "field 'textAuth'");
    view = finder.findRequiredView(source, R.id.auth_status, "field 'tvAuthStatus'");
    target.tvAuthStatus = finder.castView(view, R.id.auth_status, "field 'tvAuthStatus'");
    view = finder.findRequiredView(source, R.id.text_bind, "field 'textBind'");
    target.textBind = finder.castView(view, R.id.text_bind, "field 'textBind'");
    view = finder.findRequiredView(source, R.id.text_share, "field 'textShare'");
    target.textShare = finder.castView(view, R.id.text_share, "field 'textShare'");
    view = finder.findRequiredView(source, R.id.text_about, "field 'textAbout'");
    target.textAbout = finder.castView(view, R.id.text_about, "field 'textAbout'");
    view = finder.findRequiredView(source, R.id.text_version, "field 'textVersion'");
    target.textVersion = finder.castView(view, R.id.text_version, "field 'textVersion'");
    view = finder.findRequiredView(source, R.id.text_invite, "field 'textInvite'");
    target.textInvite = finder.castView(view, R.id.text_invite, "field 'textInvite'");
    view = finder.findRequiredView(source, R.id.register, "method 'toRegister'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap on the
    // register view calls toRegister once instead of opening two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toRegister();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "method 'toLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toLogin();
      }
    });
  }

  /**
   * Only the field references are cleared, so the fragment no longer holds the destroyed views.
   * Code that reads these fields afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.tvUserName = null;
    target.tvUserHospital = null;
    target.tvUserApatment = null;
    target.tvUserTitle = null;
    target.textImages = null;
    target.textFavorites = null;
    target.textComment = null;
    target.textEditinfo = null;
    target.textAuth = null;
    target.tvAuthStatus = null;
    target.textBind = null;
    target.textShare = null;
    target.textAbout = null;
    target.textVersion = null;
    target.textInvite = null;
  }
}
