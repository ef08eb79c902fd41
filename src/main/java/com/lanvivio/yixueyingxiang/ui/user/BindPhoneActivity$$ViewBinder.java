/*
 * Connects the bind-phone screen's layout views to the activity's fields and click handlers
 * through ButterKnife's Finder. bind looks up each id in the source, casts the view to the field's
 * type and stores it on the target. It then attaches click listeners that call getCode, toBack and
 * bindPhone. unbind clears the same seven fields, so the activity must not touch them after it.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class BindPhoneActivity$$ViewBinder<T extends com.lanvivio.yixueyingxiang.ui.user.BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in the
    // failure message.
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = (TextView) finder.castView(view, R.id.from, "field 'from'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mEdtPhone'");
    target.mEdtPhone = (EditText) finder.castView(view, R.id.phone, "field 'mEdtPhone'");
    view = finder.findRequiredView(source, R.id.verification, "field 'mEdtVerification'");
    target.mEdtVerification = (EditText) finder.castView(view, R.id.verification, "field 'mEdtVerification'");
    view = finder.findRequiredView(source, R.id.rel_set_password, "field 'mRelPsw'");
    target.mRelPsw = (RelativeLayout) finder.castView(view, R.id.rel_set_password, "field 'mRelPsw'");
    view = finder.findRequiredView(source, R.id.password, "field 'mEdtPassword'");
    target.mEdtPassword = (EditText) finder.castView(view, R.id.password, "field 'mEdtPassword'");
    // The get_verification view is both a bound field and a click target, so its description names
    // both.
    view = finder.findRequiredView(source, R.id.get_verification, "field 'mBtnVerification' and method 'getCode'");
    target.mBtnVerification = (Button) finder.castView(view, R.id.get_verification, "field 'mBtnVerification'");
    // DebouncingOnClickListener debounces rapid repeat taps before forwarding the click to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.getCode();
      }
    });
    // lin_back and bind get only a listener and no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.bind, "method 'bindPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.bindPhone();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are nulled; the listeners stay attached to the views.
    target.titleName = null;
    target.from = null;
    target.mEdtPhone = null;
    target.mEdtVerification = null;
    target.mRelPsw = null;
    target.mEdtPassword = null;
    target.mBtnVerification = null;
  }
}
