/*
 * Binds the login screen's views to a LoginActivity instance: two text fields are filled in, and
 * six clickable views are wired to the activity's click methods. Each lookup uses
 * findRequiredView, so a layout without one of these ids makes the bind fail rather than leave a
 * null field. Clicks go through ButterKnife's DebouncingOnClickListener, which drops a second
 * click that arrives before the first has been handled. Unbind clears only the two fields; the
 * click listeners stay on their views.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. target is final so that the anonymous
   * listeners can call back into it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    // The string argument only labels the error raised when the id is missing; the listener calls
    // the activity's no-argument toLoginWx.
    view = finder.findRequiredView(source, R.id.wx_login, "method 'toLoginWx'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toLoginWx();
      }
    });
    view = finder.findRequiredView(source, R.id.weibo_login, "method 'toLoginWeiBo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toLoginWeiBo();
      }
    });
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "method 'toLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.forget, "method 'toForget'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toForget();
      }
    });
    view = finder.findRequiredView(source, R.id.register, "method 'toRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toRegister();
      }
    });
  }

  /**
   * Nulls the field references so the binder no longer points at the views; handlers set in bind
   * are left in place.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.from = null;
  }
}
