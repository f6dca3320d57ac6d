/*
 * Looks up the six views of one viewer page by resource id, stores them in the PageController's
 * fields, and clears them again on unbind. Construction fails if any view is missing or has the
 * wrong class, and unbind may run only once per binding.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenderix.projectpix.R;

public class BlobViewerPageAdapter$PageController_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the holder; it becomes null after the first unbind, which is how
   * a repeat call is detected.
   */
  private BlobViewerPageAdapter.PageController target;

  public BlobViewerPageAdapter$PageController_ViewBinding(BlobViewerPageAdapter.PageController target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.image_preview, "field 'thumbnail'", PhotoView.class);
    target.gifThumbnail = Utils.findRequiredViewAsType(source, R.id.gif_image_preview, "field 'gifThumbnail'", ImageView.class);
    target.mProject = Utils.findRequiredViewAsType(source, R.id.project, "field 'mProject'", TextView.class);
    target.mFilename = Utils.findRequiredViewAsType(source, R.id.filename, "field 'mFilename'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BlobViewerPageAdapter.PageController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.gifThumbnail = null;
    target.mProject = null;
    target.mFilename = null;
    target.mDate = null;
    target.mProgressBar = null;
  }
}
