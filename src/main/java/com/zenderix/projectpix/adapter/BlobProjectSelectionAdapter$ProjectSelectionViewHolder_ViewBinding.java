/*
 * Fills a selection row holder's text, button and arrow fields from its inflated layout and sets
 * them to null on unbind. Each lookup needs its id to exist under the source view and to match the
 * declared widget type. unbind can run only once.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobProjectSelectionAdapter$ProjectSelectionViewHolder_ViewBinding implements Unbinder {

  private BlobProjectSelectionAdapter.ProjectSelectionViewHolder target;

  public BlobProjectSelectionAdapter$ProjectSelectionViewHolder_ViewBinding(
      BlobProjectSelectionAdapter.ProjectSelectionViewHolder target, View source) {
    this.target = target;

    // The R.id.project view goes into mProject, and projectVisibilityArrow goes into
    // mVisibilityArrow. The field names and the ids do not match one to one.
    target.mProject = Utils.findRequiredViewAsType(source, R.id.project, "field 'mProject'", TextView.class);
    target.mProjectButton = Utils.findRequiredViewAsType(source, R.id.projectButton, "field 'mProjectButton'", Button.class);
    target.mVisibilityArrow = Utils.findRequiredViewAsType(source, R.id.projectVisibilityArrow, "field 'mVisibilityArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    BlobProjectSelectionAdapter.ProjectSelectionViewHolder target = this.target;
    // Repeating unbind throws here rather than nulling fields on a holder that was already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProject = null;
    target.mProjectButton = null;
    target.mVisibilityArrow = null;
  }
}
