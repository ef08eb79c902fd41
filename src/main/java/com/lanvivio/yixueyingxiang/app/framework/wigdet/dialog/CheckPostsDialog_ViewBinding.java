/*
 * Binds CheckPostsDialog's field and click handler to views in its window. The description text
 * view is assigned to the dialog's field, and the close icon gets a debounced listener that calls
 * close. unbind releases both, so the binding no longer references the dialog or its views.
 */
package com.lanvivio.yixueyingxiang.app.framework.wigdet.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class CheckPostsDialog_ViewBinding implements Unbinder {
  private CheckPostsDialog target;

  private View closeView;

  public CheckPostsDialog_ViewBinding(CheckPostsDialog target) {
    // Uses the window's decor view as the root for the view search.
    this(target, target.getWindow().getDecorView());
  }

  public CheckPostsDialog_ViewBinding(final CheckPostsDialog target, View source) {
    this.target = target;

    View view;
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.m_tv_desc, "field 'mTvDesc'", TextView.class);
    // Kept in closeView so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.m_iv_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    CheckPostsDialog target = this.target;
    // A second unbind call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDesc = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
