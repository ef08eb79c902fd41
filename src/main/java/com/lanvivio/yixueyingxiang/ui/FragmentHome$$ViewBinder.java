/*
 * Connects a FragmentHome to its layout. bind finds the text_category and search views in the
 * source through the finder, casts them and stores them in the fragment's categoryName and search
 * fields; unbind sets both fields back to null.
 */
package com.lanvivio.yixueyingxiang.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;

public class FragmentHome$$ViewBinder<T extends FragmentHome> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_category, "field 'categoryName'");
    target.categoryName = finder.castView(view, R.id.text_category, "field 'categoryName'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = finder.castView(view, R.id.search, "field 'search'");
  }

  @Override public void unbind(T target) {
    target.categoryName = null;
    target.search = null;
  }
}
