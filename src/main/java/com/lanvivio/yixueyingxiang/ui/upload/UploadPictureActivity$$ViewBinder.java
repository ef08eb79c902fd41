/*
 * Wires the upload screen's views for ButterKnife: bind looks up the title, back and upload views
 * by id, stores them in the activity's fields and routes clicks on back and upload to toBack and
 * toUpload, while unbind clears those fields again.
 */
package com.lanvivio.yixueyingxiang.ui.upload;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvivio.yixueyingxiang.R;

public class UploadPictureActivity$$ViewBinder<T extends com.lanvivio.yixueyingxiang.ui.upload.UploadPictureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description if the layout lacks this id, so each
    // bound view must exist.
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleName'");
    target.titleName = finder.castView(view, R.id.title_name, "field 'titleName'");
    view = finder.findRequiredView(source, R.id.from, "field 'from' and method 'toBack'");
    target.from = finder.castView(view, R.id.from, "field 'from'");
    // The debouncing listener drops a click that follows a handled one too closely, so a double
    // tap triggers one handler call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.toBack();
        }
      });
    view = finder.findRequiredView(source, R.id.upload, "field 'upload' and method 'toUpload'");
    target.upload = finder.castView(view, R.id.upload, "field 'upload'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.toUpload();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.titleName = null;
    target.from = null;
    target.upload = null;
  }
}
