/*
 * Connects the collect screen's title and back views to the activity's fields and its back handler
 * through ButterKnife's Finder. bind finds and casts the two text views and makes lin_back call
 * toBack; unbind clears the two fields afterwards.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class CollectActivity$$ViewBinder<T extends com.lanvivio.yixueyingxiang.ui.user.CollectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = (TextView) finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = (TextView) finder.castView(view, R.id.from, "field 'from'");
    // lin_back gets only a click listener and no field, so unbind leaves it alone.
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.toBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The listener on lin_back is not removed; only the field references are cleared.
    target.titleName = null;
    target.from = null;
  }
}
