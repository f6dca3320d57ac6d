/*
 * Loads the device's local images in the background and marks each one with the upload state
 * recorded in the ObjectBox BlobDBImage box. Images are matched to records by MediaStore id. The
 * finished list is then handed to the listener on the UI thread. An image with no record keeps
 * whatever upload state it already had.
 */
package com.zenderix.projectpix.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.db.BlobDBImage;
import com.zenderix.projectpix.db.BlobDBImage_;
import com.zenderix.projectpix.model.LocalImage;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FetchLocalImages
        extends AsyncTask {
    /**
     * A weak reference, so the task does not hold a destroyed activity. StorageUtil receives the
     * reference itself, not the Context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Replaced by the list from StorageUtil. If that call throws, the listener receives this
     * initial empty list instead.
     */
    private List<LocalImage> localImages = new ArrayList<>();

    private FetchLocalImagesListener listener;

    public FetchLocalImages(Context context, FetchLocalImagesListener l) {
        contextRef = new WeakReference<Context>(context);
        listener = l;
        localImages.clear();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        try {
            // Pauses through Util.sleep before querying storage.
            Util.sleep(1000L);
            localImages = StorageUtil.getLocalImagesUri(contextRef);
            Box<BlobDBImage> localImageBox = ProjectPix.getInstance().getBoxStore().boxFor(BlobDBImage.class);
            for (LocalImage image : localImages) {
                try {
                    // Takes the first record whose mediastoreid equals the image's MediaStore id,
                    // so any further matches are ignored.
                    BlobDBImage localImg = localImageBox.query()
                            .equal(BlobDBImage_.mediastoreid, image.getMediaStoreID())
                            .build().findFirst();
                    if (localImg != null)
                        image.setUploadState(localImg.state);
                } catch (Exception e) {
                    Timber.d(e);
                }
            }
        } catch (Exception e) {
            Timber.d(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The callback runs on the UI thread. It is skipped when no listener was given.
        if (listener != null)
            listener.onFetchComplete(localImages);

    }
}
