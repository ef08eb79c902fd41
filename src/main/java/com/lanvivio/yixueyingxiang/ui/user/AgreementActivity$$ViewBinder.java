/*
 * Binds AgreementActivity's title and back-label TextViews and its back click by resource id,
 * failing during bind if any required view is missing; unbind clears only the two fields.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;

public class AgreementActivity$$ViewBinder<T extends AgreementActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
        target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
        view = finder.findRequiredView(source, R.id.from, "field 'from'");
        target.from = finder.castView(view, R.id.from, "field 'from'");
        // The back row is bound only for its debounced click, so it is not kept on the target.
        view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.toBack();
            }
          });
    }

    @Override public void unbind(T target) {
      target.titleName = null;
      target.from = null;
    }
}
