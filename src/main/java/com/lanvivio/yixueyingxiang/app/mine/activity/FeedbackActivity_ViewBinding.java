/*
 * Butter Knife binding for FeedbackActivity. The constructor looks up the feedback EditText in the
 * window's decor view, or in a given root, and fails if it is missing. unbind nulls the field and
 * throws if called twice.
 */
package com.lanvivio.yixueyingxiang.app.mine.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.mEdtFeed = Utils.findRequiredViewAsType(source, R.id.feedback, "field 'mEdtFeed'", EditText.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // Clearing target first makes a second unbind call fail fast instead of silently re-clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtFeed = null;
  }
}
