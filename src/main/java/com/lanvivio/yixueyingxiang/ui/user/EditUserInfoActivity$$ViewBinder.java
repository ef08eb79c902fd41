/*
 * Binds this activity's views by id: bind looks up the from, head and save views, casts each to
 * TextView and stores it in the target's field. The back view gets only a click listener and is
 * never stored.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class EditUserInfoActivity$$ViewBinder<T extends EditUserInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.from, "field 'from'");
        target.from = (TextView) finder.castView(view, R.id.from, "field 'from'");
        view = finder.findRequiredView(source, R.id.head, "field 'head'");
        target.head = (TextView) finder.castView(view, R.id.head, "field 'head'");
        view = finder.findRequiredView(source, R.id.save, "field 'save'");
        target.save = (TextView) finder.castView(view, R.id.save, "field 'save'");
        // The back view is not kept in a field, so unbind has nothing to clear for it.
        // DebouncingOnClickListener filters rapid repeat taps before calling toBack.
        view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toBack();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the three stored view fields are cleared; the back listener stays attached to its
        // view.
        target.from = null;
        target.head = null;
        target.save = null;
    }
}
