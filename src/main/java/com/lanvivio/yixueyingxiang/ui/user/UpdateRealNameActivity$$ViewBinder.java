/*
 * Binds an UpdateRealNameActivity's title_name and from views into its titleName and from fields,
 * and routes clicks on lin_back and save to toBack and toSave through debouncing listeners.
 * findRequiredView and castView throw when a view is missing or has the wrong type, so the layout
 * must contain all four ids.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class UpdateRealNameActivity$$ViewBinder<T extends UpdateRealNameActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
		target.titleName = (TextView) finder.castView(view, R.id.title_name, "field 'titleName'");
		view = (View) finder.findRequiredView(source, R.id.from, "field 'from'");
		target.from = (TextView) finder.castView(view, R.id.from, "field 'from'");
		view = (View) finder.findRequiredView(source, R.id.lin_back, "method 'toBack'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(
				View p0
			) {
				target.toBack();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.save, "method 'toSave'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(
				View p0
			) {
				target.toSave();
			}
		});
	}

	/**
	 * Clears only the two field references; the click listeners stay attached to their views.
	 */
	@Override
	public void unbind(T target) {
		target.titleName = null;
		target.from = null;
	}
}
