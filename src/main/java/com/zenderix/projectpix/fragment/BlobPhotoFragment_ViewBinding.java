/*
 * Attaches the fragment's four view fields by looking up each id in the inflated view with a type
 * check, and sets them back to null on unbind.
 */
package com.zenderix.projectpix.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderix.projectpix.R;

public class BlobPhotoFragment_ViewBinding implements Unbinder {
    private BlobPhotoFragment target;

    public BlobPhotoFragment_ViewBinding(BlobPhotoFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.onlinePhotoRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mSubProjectsRecyclerView = Utils.findRequiredViewAsType(source, R.id.subProjectsRecyclerView, "field 'mSubProjectsRecyclerView'", RecyclerView.class);
        target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
        target.mEmpty = Utils.findRequiredViewAsType(source, R.id.emptyTextView,"field 'mEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        BlobPhotoFragment target = this.target;
        // unbind works only once: target is cleared first, so a second call throws
        // IllegalStateException. Afterwards the fragment's view fields are null, which its
        // asynchronous code must allow for.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
        target.mSubProjectsRecyclerView = null;
        target.mSwipeContainer = null;
        target.mEmpty = null;
    }
}
