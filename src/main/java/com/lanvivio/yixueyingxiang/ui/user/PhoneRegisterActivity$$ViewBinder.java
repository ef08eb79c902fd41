/*
 * Connects a PhoneRegisterActivity's views to its fields and click handlers. bind finds the two
 * title-bar text views by id, casts them and stores them in mTvFrom and mTvTitleName. It then
 * gives each of five views a click listener that calls the matching no-argument method on the
 * target. unbind clears only the two view fields and leaves the listeners on the views.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class PhoneRegisterActivity$$ViewBinder<T extends PhoneRegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field or method, so the Finder can report which binding failed
    // when the id is missing or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.from, "field 'mTvFrom'");
    target.mTvFrom = (TextView) finder.castView(view, R.id.from, "field 'mTvFrom'");
    view = finder.findRequiredView(source, R.id.title_name, "field 'mTvTitleName'");
    target.mTvTitleName = (TextView) finder.castView(view, R.id.title_name, "field 'mTvTitleName'");
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    // DebouncingOnClickListener collapses rapid repeated taps, so one burst of taps calls toBack
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.get_verification, "method 'toGetVerification'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toGetVerification();
      }
    });
    view = finder.findRequiredView(source, R.id.register, "method 'toRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRegister();
      }
    });
    view = finder.findRequiredView(source, R.id.wx_login, "method 'toLoginWx'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLoginWx();
      }
    });
    view = finder.findRequiredView(source, R.id.weibo_login, "method 'toLoginWeiBo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toLoginWeiBo();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTvFrom = null;
    target.mTvTitleName = null;
  }
}
