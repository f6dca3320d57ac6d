/*
 * Connects a PageController holder's view fields to the views inside an inflated page layout, and
 * later disconnects them. The constructor finds each required view by id under the source view and
 * assigns it to the matching field. unbind clears every one of those fields and works only once
 * per binding object.
 */
package com.zenderix.projectpix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenderix.projectpix.R;

public class LocalViewerPageAdapter$PageController_ViewBinding implements Unbinder {
  private LocalViewerPageAdapter.PageController target;

  @UiThread
  public LocalViewerPageAdapter$PageController_ViewBinding(LocalViewerPageAdapter.PageController target,
      View source) {
    // The holder is kept so that unbind can clear the same fields later, and nulling it marks the
    // binding as spent.
    this.target = target;

    // Each lookup needs a view with this id and type somewhere under source; the quoted field name
    // only labels the failure when the view is missing or has another type.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.image_preview, "field 'thumbnail'", PhotoView.class);
    target.gifThumbnail = Utils.findRequiredViewAsType(source, R.id.gif_image_preview, "field 'gifThumbnail'", ImageView.class);
    target.mProject = Utils.findRequiredViewAsType(source, R.id.project, "field 'mProject'", TextView.class);
    target.mFilename = Utils.findRequiredViewAsType(source, R.id.filename, "field 'mFilename'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalViewerPageAdapter.PageController target = this.target;
    // A second call to unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any code that still holds the PageController sees null views, which
    // is why the adapter's load listeners null-check the progress bar.
    target.thumbnail = null;
    target.gifThumbnail = null;
    target.mProject = null;
    target.mFilename = null;
    target.mDate = null;
    target.mProgressBar = null;
  }
}
