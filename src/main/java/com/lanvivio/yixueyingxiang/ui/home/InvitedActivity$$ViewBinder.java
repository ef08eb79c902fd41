/*
 * Connects the search field and the cancel and delete buttons of an InvitedActivity layout to its
 * package-visible fields. bind finds each view by id in source and casts it to the field's type,
 * and unbind sets those same fields back to null.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lanvivio.yixueyingxiang.R;

public class InvitedActivity$$ViewBinder<T extends InvitedActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The quoted field name only labels the error reported when the lookup or the cast fails.
		view = (View) finder.findRequiredView(source, R.id.search, "field 'mEdtSearch'");
		target.mEdtSearch = (EditText) finder.castView(view, R.id.search, "field 'mEdtSearch'");
		view = (View) finder.findRequiredView(source, R.id.cancel, "field 'cancel'");
		target.cancel = (Button) finder.castView(view, R.id.cancel, "field 'cancel'");
		view = (View) finder.findRequiredView(source, R.id.delete, "field 'delete'");
		target.delete = (Button) finder.castView(view, R.id.delete, "field 'delete'");
	}

	@Override
	public void unbind(T target) {
		target.mEdtSearch = null;
		target.cancel = null;
		target.delete = null;
	}
}
