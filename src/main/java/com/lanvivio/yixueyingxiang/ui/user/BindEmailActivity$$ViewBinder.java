/*
 * Wires BindEmailActivity's layout into the activity. bind resolves five required views into the
 * activity's fields and hooks the back and bind buttons to debouncing listeners that call toBack
 * and toBind. unbind then nulls those five fields.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class BindEmailActivity$$ViewBinder<T extends BindEmailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so binding fails with the given description if the layout lacks any
   * of these ids. onCreate reads mRelPsw and the title views, so they must be bound before it
   * does.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEdtEmail'");
    target.mEdtEmail = finder.castView(view, R.id.email, "field 'mEdtEmail'");
    // mRelPsw is bound as a RelativeLayout so onCreate can hide the whole password row; mEdtPsw is
    // the text input whose content toBind reads.
    view = finder.findRequiredView(source, R.id.rel_set_password, "field 'mRelPsw'");
    target.mRelPsw = finder.castView(view, R.id.rel_set_password, "field 'mRelPsw'");
    view = finder.findRequiredView(source, R.id.password, "field 'mEdtPsw'");
    target.mEdtPsw = finder.castView(view, R.id.password, "field 'mEdtPsw'");
    view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.toBack();
      }
    });
    view = finder.findRequiredView(source, R.id.bind, "method 'toBind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.toBind();
      }
    });
  }

  /**
   * The click listeners remain on the views after unbind and still reference the target.
   */
  @Override public void unbind(T target) {
    target.titleName = null;
    target.from = null;
    target.mEdtEmail = null;
    target.mRelPsw = null;
    target.mEdtPsw = null;
  }
}
