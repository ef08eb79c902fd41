/*
 * Wires a CategoryActivity to its layout: bind fills the title, back-label and home TextView
 * fields and routes debounced clicks on the home view to toGoHome and on the back row to toBack,
 * while unbind sets the three fields back to null.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class CategoryActivity$$ViewBinder<T extends CategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    // The home view is looked up once and serves both purposes: it is stored in the home field and
    // also gets the click listener, which is why the description names both the field and the
    // method.
    view = finder.findRequiredView(source, R.id.home, "field 'home' and method 'toGoHome'");
    target.home = finder.castView(view, R.id.home, "field 'home'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toGoHome();
      }
    });
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleName = null;
    target.from = null;
    target.home = null;
  }
}
