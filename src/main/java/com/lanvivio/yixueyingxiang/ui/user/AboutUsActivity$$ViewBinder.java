/*
 * Connects AboutUsActivity's two text views to its fields and its two click methods through
 * ButterKnife. bind looks up each id in the source and stores titleName and from. It then attaches
 * debounced listeners that call toBack and toCallPhone, and unbind clears the two fields.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the bound
        // views, so every id here must exist there.
        view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
        target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
        view = finder.findRequiredView(source, R.id.from, "field 'from'");
        target.from = finder.castView(view, R.id.from, "field 'from'");
        view = finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toBack();
            }
        });
        view = finder.findRequiredView(source, R.id.rel_about_us_phone, "method 'toCallPhone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toCallPhone();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners stay on their views.
        target.titleName = null;
        target.from = null;
    }
}
