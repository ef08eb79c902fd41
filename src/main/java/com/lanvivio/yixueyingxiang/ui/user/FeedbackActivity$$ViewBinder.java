/*
 * Wires FeedbackActivity's views once its layout exists. It looks up the title and back-label text
 * views, casts them and stores them in the activity's fields. It also gives the back and send
 * controls debounced click listeners that call toBack and toSend. Each lookup uses
 * findRequiredView, so a missing id makes binding fail instead of leaving a null.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.send, "method 'toSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toSend();
      }
    });
  }

  /**
   * Clears only the two stored fields; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.from = null;
  }
}
