/*
 * Wires the search screen's views into a SearchActivity. The from label, the search edit box and
 * the search button are found by id, cast and stored on the target. The button's debounced click
 * calls toSearch. The lin_back area gets only a click listener that calls toBack and is kept in no
 * field. unbind nulls the three stored fields.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.from,
				"field 'from'");
		target.from = (TextView) finder.castView(view, R.id.from, "field 'from'");

		view = (View) finder
				.findRequiredView(source, R.id.search, "field 'mEdtSearch'");
		target.mEdtSearch = (EditText) finder.castView(view, R.id.search,
				"field 'mEdtSearch'");

		view = (View) finder.findRequiredView(source, R.id.to_search,
				"field 'toSearch' and method 'toSearch'");
		target.toSearch = (Button) finder.castView(view, R.id.to_search,
				"field 'toSearch'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toSearch();
			}
		});

		// lin_back is still required, so a layout without it fails at bind time even though no
		// field holds it.
		view = (View) finder.findRequiredView(source, R.id.lin_back,
				"method 'toBack'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toBack();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.from = null;
		target.mEdtSearch = null;
		target.toSearch = null;
	}
}
