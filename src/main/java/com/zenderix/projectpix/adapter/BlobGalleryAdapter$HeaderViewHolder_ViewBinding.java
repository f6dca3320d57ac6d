/*
 * Connects HeaderViewHolder's mTotal to the row's total TextView when constructed and sets it back
 * to null on unbind.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobGalleryAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private BlobGalleryAdapter.HeaderViewHolder target;

  public BlobGalleryAdapter$HeaderViewHolder_ViewBinding(BlobGalleryAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.mTotal = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotal'", TextView.class);
  }

  @Override
  public void unbind() {
    BlobGalleryAdapter.HeaderViewHolder target = this.target;
    // Clearing target before the fields makes any second unbind fail at once with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTotal = null;
  }
}
