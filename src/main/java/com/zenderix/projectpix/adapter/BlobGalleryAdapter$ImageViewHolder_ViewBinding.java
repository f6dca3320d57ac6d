/*
 * Assigns the thumbnail, status icon and selection overlay views of an image row to
 * ImageViewHolder's fields, and nulls all three in unbind.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobGalleryAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private BlobGalleryAdapter.ImageViewHolder target;

  public BlobGalleryAdapter$ImageViewHolder_ViewBinding(BlobGalleryAdapter.ImageViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row lacks the id or the view is not of the requested class, so the
    // layout must contain all three views.
    target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbnail'", ImageView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.imageViewStatus, "field 'mStatus'", ImageView.class);
    target.mThumbnailSelection = Utils.findRequiredViewAsType(source, R.id.thumnailSelection, "field 'mThumbnailSelection'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BlobGalleryAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbnail = null;
    target.mStatus = null;
    target.mThumbnailSelection = null;
  }
}
