/*
 * Binds the header row's single TextView into GroupViewHolder.mTitle and clears it on unbind; the
 * lookup throws if the view is missing or not a TextView, and a second unbind throws as well.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class LocalGalleryAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private LocalGalleryAdapter.GroupViewHolder target;

  public LocalGalleryAdapter$GroupViewHolder_ViewBinding(LocalGalleryAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.groupText, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LocalGalleryAdapter.GroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
