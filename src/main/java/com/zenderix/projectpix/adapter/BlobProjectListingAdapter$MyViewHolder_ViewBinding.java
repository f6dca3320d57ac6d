/*
 * Fills a listing view holder's four view fields from its inflated item layout and clears them
 * again on unbind. The constructor looks up each id under the source view and casts it to the
 * field's type. unbind nulls the fields and can run only once per instance.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobProjectListingAdapter$MyViewHolder_ViewBinding implements Unbinder {

  private BlobProjectListingAdapter.MyViewHolder target;

  public BlobProjectListingAdapter$MyViewHolder_ViewBinding(BlobProjectListingAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup names its field in the description string so that a missing view or a view of
    // the wrong type fails with a message pointing at that field.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.total, "field 'total'", TextView.class);
    target.owner = Utils.findRequiredViewAsType(source, R.id.owner, "field 'owner'", TextView.class);
  }

  @Override
  public void unbind() {
    BlobProjectListingAdapter.MyViewHolder target = this.target;
    // A second unbind call throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.name = null;
    target.total = null;
    target.owner = null;
  }
}
