/*
 * Wires the reply screen's views into a ReplyActivity_v2. bind finds the cancel, head and send
 * views by id, casts each to TextView and stores it on the target. It then attaches debounced
 * click listeners, so cancel calls toBack and send calls toSend. unbind only nulls the three
 * fields; the listeners stay on the views.
 */
package com.lanvivio.yixueyingxiang.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class ReplyActivity_v2$$ViewBinder<T extends ReplyActivity_v2>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView puts this description in its error when the id is missing, so a layout
		// without R.id.cancel fails here at bind time.
		view = (View) finder.findRequiredView(source, R.id.cancel,
				"field 'cancel' and method 'toBack'");
		target.cancel = (TextView) finder.castView(view, R.id.cancel, "field 'cancel'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toBack();
			}
		});

		view = (View) finder.findRequiredView(source, R.id.head, "field 'head'");
		target.head = (TextView) finder.castView(view, R.id.head, "field 'head'");

		view = (View) finder.findRequiredView(source, R.id.send,
				"field 'send' and method 'toSend'");
		target.send = (TextView) finder.castView(view, R.id.send, "field 'send'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toSend();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.cancel = null;
		target.head = null;
		target.send = null;
	}
}
