/*
 * Runs changes to the BlobDBImage upload queue stored in ObjectBox on the JobIntentService worker
 * thread, rather than on the caller's thread. The two static helpers pack an intent with an
 * action, plus image fields for additions, and enqueue it under one job id; onHandleWork then
 * branches on that action. Clearing removes only entries that are uploading, awaiting upload or in
 * error, and adding stores a new entry awaiting upload. Any exception inside either branch is
 * logged and that work item is dropped.
 */
package com.zenderix.projectpix.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.db.BlobDBImage;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

import timber.log.Timber;

public class ObjectBoxJobIntentService extends JobIntentService
{
    // Unique identifier for the job
    static final int JOB_ID = 5000;

    public static String ACTION_CLEAR_UPLOAD_QUEUE = "ACTION_CLEAR_UPLOAD_QUEUE";
    public static String ACTION_ADD_BLOB_IMAGE_FOR_UPLOAD = "ACTION_ADD_BLOB_IMAGE_FOR_UPLOAD";

    public ObjectBoxJobIntentService()
    {

    }

    public static void clearUploadQueue(Context context)
    {
        Intent i = new Intent(context, ObjectBoxJobIntentService.class);
        i.setAction(ACTION_CLEAR_UPLOAD_QUEUE);
        enqueueWork(context, ObjectBoxJobIntentService.class, JOB_ID, i);
    }

    /**
     * Copies each field of dbimage into intent extras, since only the extras reach onHandleWork;
     * the entity itself is rebuilt there.
     */
    public static void addBlobDBImageForUpload(Context context, BlobDBImage dbimage)
    {
        Intent i = new Intent(context, ObjectBoxJobIntentService.class);
        i.putExtra("filepath", dbimage.filepath);
        i.putExtra("uri", dbimage.uri);
        i.putExtra("filename", dbimage.filename);
        i.putExtra("mediastoreid", dbimage.mediastoreid);
        i.putExtra("uploadpath", dbimage.uploadpath);
        i.setAction(ACTION_ADD_BLOB_IMAGE_FOR_UPLOAD);
        enqueueWork(context, ObjectBoxJobIntentService.class, JOB_ID, i);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(ACTION_CLEAR_UPLOAD_QUEUE)) {
            try {
                BoxStore boxStore = ProjectPix.getInstance().getBoxStore();
                Box<BlobDBImage> blobDBImages = boxStore.boxFor(BlobDBImage.class);
                List<BlobDBImage> images = blobDBImages.getAll();
                // Entries in any state other than these three stay in the box.
                for (BlobDBImage dbimage : images) {
                    if (dbimage.state == BlobDBImage.STATE_UPLOADING || dbimage.state == BlobDBImage.STATE_AWAITING_UPLOAD
                            || dbimage.state == BlobDBImage.STATE_ERROR) {
                        blobDBImages.remove(dbimage);
                    }
                }
            }
            catch (Exception e) {
                Timber.d(e);
            }
        }
        else if (action.equals(ACTION_ADD_BLOB_IMAGE_FOR_UPLOAD)) {
            try {
                // A missing mediastoreid extra reads as 0; the new entry always starts in the
                // awaiting-upload state.
                BlobDBImage dbimage = new BlobDBImage(intent.getStringExtra("filepath"), intent.getStringExtra("uri"), intent.getStringExtra("filename"), BlobDBImage.STATE_AWAITING_UPLOAD, intent.getLongExtra("mediastoreid", 0), intent.getStringExtra("uploadpath"));
                BoxStore boxStore = ProjectPix.getInstance().getBoxStore();
                Box<BlobDBImage> blobDBImages = boxStore.boxFor(BlobDBImage.class);
                blobDBImages.put(dbimage);
            }
            catch (Exception e) {
                Timber.d(e);
            }
        }
    }
}
