/*
 * Binds FragmentMessage's title text view from the inflated layout when ButterKnife binds the
 * fragment, and clears that reference on unbind.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;

public class FragmentMessage$$ViewBinder<T extends FragmentMessage> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup, so binding fails if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}
