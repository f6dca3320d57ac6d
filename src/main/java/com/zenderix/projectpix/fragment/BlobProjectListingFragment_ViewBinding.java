/*
 * Fills the fragment's three view fields from the inflated layout by id, and clears them again on
 * unbind. findRequiredViewAsType fails if a view is missing or has the wrong type. The fragment
 * receives this object from ButterKnife.bind in onCreateView and calls unbind in onDestroyView.
 * target is nulled on the first unbind, so a second call throws.
 */
package com.zenderix.projectpix.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobProjectListingFragment_ViewBinding implements Unbinder {
  private BlobProjectListingFragment target;

  public BlobProjectListingFragment_ViewBinding(BlobProjectListingFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.projectListingRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'mEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlobProjectListingFragment target = this.target;
    // Guards against double unbinding; after the first call the fragment's view fields are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeContainer = null;
    target.mEmpty = null;
  }
}
