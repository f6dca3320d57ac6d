/*
 * Fills the header holder's single text field from the projectHeader view and sets it back to null
 * on unbind. A second unbind throws IllegalStateException.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobProjectSelectionAdapter$ProjectSelectionHeaderViewHolder_ViewBinding implements
    Unbinder {

  private BlobProjectSelectionAdapter.ProjectSelectionHeaderViewHolder target;

  public BlobProjectSelectionAdapter$ProjectSelectionHeaderViewHolder_ViewBinding(
      BlobProjectSelectionAdapter.ProjectSelectionHeaderViewHolder target, View source) {
    this.target = target;

    // If the layout has no projectHeader view, or that view is not a TextView, construction fails
    // with a message naming mProjectHeader.
    target.mProjectHeader = Utils.findRequiredViewAsType(source, R.id.projectHeader, "field 'mProjectHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    BlobProjectSelectionAdapter.ProjectSelectionHeaderViewHolder target = this.target;
    // This guard makes unbind single-use, since the first call has already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProjectHeader = null;
  }
}
