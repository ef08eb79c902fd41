/*
 * Wires AccountInviteActivity's four TextView fields and four click handlers to views found in the
 * given source by resource id. Each lookup goes through findRequiredView, so a missing id fails
 * during bind with the quoted description naming the field or method. unbind later clears only the
 * four stored view fields.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;

public class AccountInviteActivity$$ViewBinder<T extends AccountInviteActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
        target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
        view = finder.findRequiredView(source, R.id.from, "field 'from'");
        target.from = finder.castView(view, R.id.from, "field 'from'");
        view = finder.findRequiredView(source, R.id.balance, "field 'mTvBalance'");
        target.mTvBalance = finder.castView(view, R.id.balance, "field 'mTvBalance'");
        // One view serves as both the mTvInviteDetail field and the click target for
        // toInviteDetail, so its lookup description names both.
        view = finder.findRequiredView(source, R.id.invite_detail, "field 'mTvInviteDetail' and method 'toInviteDetail'");
        target.mTvInviteDetail = finder.castView(view, R.id.invite_detail, "field 'mTvInviteDetail'");
        // The debouncing listener drops rapid repeat clicks, so a double tap does not run the
        // handler twice.
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.toInviteDetail();
            }
          });
        // Views bound only for their clicks are not stored on the target, so unbind has nothing to
        // clear for them.
        view = finder.findRequiredView(source, R.id.btn_pay, "method 'toRefillPhone'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.toRefillPhone();
            }
          });
        view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.toBack();
            }
          });
        view = finder.findRequiredView(source, R.id.invite_friends, "method 'toInviteFriends'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.toInviteFriends();
            }
          });
    }

    /**
     * Nulls the view fields so the target no longer holds those views; the click listeners set in
     * bind stay on the views.
     */
    @Override public void unbind(T target) {
      target.titleName = null;
      target.from = null;
      target.mTvBalance = null;
      target.mTvInviteDetail = null;
    }
}
