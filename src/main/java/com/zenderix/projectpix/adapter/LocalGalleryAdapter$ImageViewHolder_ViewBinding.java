package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

/**
 * Binds an image cell's thumbnail, upload-status icon and selection overlay into ImageViewHolder,
 * and clears all three on unbind.
 */
public class LocalGalleryAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private LocalGalleryAdapter.ImageViewHolder target;

  public LocalGalleryAdapter$ImageViewHolder_ViewBinding(LocalGalleryAdapter.ImageViewHolder target,
      View source) {
    this.target = target;

    target.mThumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbnail'", ImageView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.imageViewStatus, "field 'mStatus'", ImageView.class);
    // The resource id is spelled thumnailSelection; the lookup must use that exact id or it throws
    // at bind time.
    target.mThumbnailSelection = Utils.findRequiredViewAsType(source, R.id.thumnailSelection, "field 'mThumbnailSelection'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LocalGalleryAdapter.ImageViewHolder target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a second call throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbnail = null;
    target.mStatus = null;
    target.mThumbnailSelection = null;
  }
}
