/*
 * Binds AtActivity's two view fields by looking up each id in a root view and checking its type;
 * unbind clears them and may run only once.
 */
package com.lanvivio.yixueyingxiang.app.posts.activity;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class AtActivity_ViewBinding implements Unbinder {
  private AtActivity target;

  /**
   * Uses the window's decor view as the root to search.
   */
  public AtActivity_ViewBinding(AtActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AtActivity_ViewBinding(AtActivity target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.m_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mLvAt = Utils.findRequiredViewAsType(source, R.id.list_at, "field 'mLvAt'", ListView.class);
  }

  @Override
  public void unbind() {
    AtActivity target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mLvAt = null;
  }
}
