/*
 * Looks up the six views of SearchDiseaseActivity by id and stores them in its fields, and nulls
 * those fields again on unbind. Every lookup is required, so if any id is missing or has another
 * view type, the constructor throws.
 */
package com.lanvivio.yixueyingxiang.app.baike.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvivio.yixueyingxiang.R;

public class SearchDiseaseActivity_ViewBinding implements Unbinder {
  private SearchDiseaseActivity target;

  @UiThread
  public SearchDiseaseActivity_ViewBinding(SearchDiseaseActivity target) {
    // The window's decor view serves as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchDiseaseActivity_ViewBinding(SearchDiseaseActivity target, View source) {
    // Kept so that unbind can clear the same activity's fields.
    this.target = target;

    // The description string names the field in the error when its id is missing or of the wrong
    // type.
    target.toSearch = Utils.findRequiredViewAsType(source, R.id.to_search, "field 'toSearch'", ImageView.class);
    target.mEdtSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mEdtSearch'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.search_disease_listview, "field 'mListView'", ListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.m_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.search_disease_no_data, "field 'noData'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDiseaseActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.toSearch = null;
    target.mEdtSearch = null;
    target.cancel = null;
    target.mListView = null;
    target.mSwipeRefresh = null;
    target.noData = null;
  }
}
