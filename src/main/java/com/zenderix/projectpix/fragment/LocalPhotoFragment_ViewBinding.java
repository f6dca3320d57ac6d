/*
 * Fills the fragment's recycler view, swipe container and empty-text fields with views looked up
 * by id in the inflated layout, using ButterKnife's required-view lookup, which fails when a view
 * is absent or of the wrong type. The unbind method nulls the fields again. It also forgets the
 * target, so a second unbind throws IllegalStateException.
 */
package com.zenderix.projectpix.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class LocalPhotoFragment_ViewBinding implements Unbinder {
  private LocalPhotoFragment target;

  @UiThread
  public LocalPhotoFragment_ViewBinding(LocalPhotoFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.onlinePhotoRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'mEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail on the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeContainer = null;
    target.mEmpty = null;
  }
}
