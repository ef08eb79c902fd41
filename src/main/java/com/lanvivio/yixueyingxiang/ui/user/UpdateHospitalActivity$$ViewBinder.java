/*
 * Connects an UpdateHospitalActivity's title-bar text views to titleName and from. It also
 * forwards clicks on the back view and the save view to toBack and toUpdateName. Each lookup is
 * required, so a layout missing any of these ids fails inside bind. unbind clears only the two
 * view fields.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class UpdateHospitalActivity$$ViewBinder<T extends UpdateHospitalActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = (TextView) finder.castView(view, R.id.from, "field 'from'");
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toBack();
      }
    });
    // The save view is wired to toUpdateName, which returns the entered hospital name to the
    // caller.
    view = finder.findRequiredView(source, R.id.save, "method 'toUpdateName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toUpdateName();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleName = null;
    target.from = null;
  }
}
