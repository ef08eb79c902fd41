/*
 * Wires AuthActivity's layout into the activity. bind looks up each required view by id, stores
 * the two title-bar text views in the target's fields, and attaches debouncing click listeners
 * that call the target's annotated click methods. unbind later clears only the two fields.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class AuthActivity$$ViewBinder<T extends AuthActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids makes binding fail rather than
   * leave a field null. The description string names the field or method in that failure message.
   * onCreate reads from and titleName right after super.onCreate, so both must already be bound by
   * then.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    // The back, two sample-image and submit views get no fields. Only their listeners keep a
    // reference to target, which is why it is final.
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.simple_auth_1, "method 'toOprateImage1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.toOprateImage1();
      }
    });
    view = finder.findRequiredView(source, R.id.simple_auth_2, "method 'toOprateImage2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.toOprateImage2();
      }
    });
    view = finder.findRequiredView(source, R.id.auth, "method 'toAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.toAuth();
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listeners stay attached to their views
   * and still hold target.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.from = null;
  }
}
