/*
 * Wires the back and save views of an UpdateNickNameActivity to its toBack and toSave methods
 * through debouncing click listeners; findRequiredView throws when either id is missing from the
 * inflated layout.
 */
package com.lanvivio.yixueyingxiang.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class UpdateNickNameActivity$$ViewBinder<T extends UpdateNickNameActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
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
	 * Nothing to clear, because this binder stores no view references in the target and only
	 * attaches listeners.
	 */
	@Override
	public void unbind(T target) {
	}
}
