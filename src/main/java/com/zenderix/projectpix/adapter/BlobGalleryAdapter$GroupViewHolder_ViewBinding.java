/*
 * Connects GroupViewHolder's mTitle to the row's groupText view when constructed and clears it on
 * unbind. Lookup throws if the view is missing or has another type, and a second unbind throws
 * IllegalStateException.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobGalleryAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private BlobGalleryAdapter.GroupViewHolder target;

  public BlobGalleryAdapter$GroupViewHolder_ViewBinding(BlobGalleryAdapter.GroupViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.groupText, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BlobGalleryAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
