/*
 * Works through the ObjectBox upload queue on JobIntentService's background thread. Each image
 * that is awaiting upload is marked as uploading, posted as multipart form data along with its
 * upload path, and then saved with its final state. The posts run synchronously one after another,
 * so a run ends only when every image read at its start has been handled. Network.allowUpload with
 * the Wi-Fi-only preference gates the whole run. The resize preference decides whether compress
 * sends a cached JPEG copy instead of the original.
 */
package com.zenderix.projectpix.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.db.BlobDBImage;
import com.zenderix.projectpix.db.BlobDBImage_;
import com.zenderix.projectpix.model.result.ImagePostResult;
import com.zenderix.projectpix.util.Network;
import com.zenderix.projectpix.util.PreferencesHelper;
import com.zenderix.projectpix.util.Util;

import io.objectbox.Box;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Uploads the images awaiting upload in ObjectBox, one at a time, each into its uploadpath.
 */
public class UploadJobIntentService extends JobIntentService
{
    /**
     * JobIntentService groups work by this id, so every enqueue for this class has to pass the
     * same value.
     */
    static final int JOB_ID = 1000;

    /**
     * Longest side, in pixels, of an image compressed before upload.
     */
    private static final int COMPRESSED_SIZE = 1920;

    /**
     * Can be called from any component with a context. The work itself runs later in onHandleWork
     * on a background thread.
     */
    public static void enqueueWork(Context context, Intent intent)
    {
        enqueueWork(context, UploadJobIntentService.class, JOB_ID, intent);
    }

    /**
     * Sent: uploaded. Refused with noretry: error. Refused otherwise, or not answered: awaiting
     * upload again, for the next run. Listeners hear REFRESH_STREAM_FRAGMENT when the queue was
     * worked on.
     */
    @Override
    protected void onHandleWork(Intent intent)
    {
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        // When Network.allowUpload refuses, the queue stays untouched and no refresh broadcast is
        // sent.
        if (!Network.allowUpload(this, preferencesHelper.uploadOverWiFiOnly())) {
            return;
        }
        Box<BlobDBImage> blobDBImages = ProjectPix.getInstance().getBoxStore().boxFor(BlobDBImage.class);
        // The queue is read once. Images queued while this loop is running wait for the next run.
        List<BlobDBImage> queue = blobDBImages.query()
                .equal(BlobDBImage_.state, BlobDBImage.STATE_AWAITING_UPLOAD)
                .build().find();
        for (BlobDBImage dbimage : queue) {
            // The row is marked before the network call, so a query for awaiting images no longer
            // finds it while its post is in progress.
            dbimage.state = BlobDBImage.STATE_UPLOADING;
            blobDBImages.put(dbimage);
            // The state starts as awaiting upload, so an exception or an unclear answer puts the
            // image back into the queue.
            int state = BlobDBImage.STATE_AWAITING_UPLOAD;
            try {
                File file = new File(dbimage.filepath);
                // The original file is still the one named in the form data and the one deleted
                // after success, even when a compressed copy is what gets sent.
                File upload = preferencesHelper.resizeCompressOnUpload() ? compress(file) : file;
                // guessContentTypeFromName returns null for an unknown extension, hence the
                // octet-stream fallback.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                RequestBody requestFile = RequestBody.create(
                        MediaType.parse(type != null ? type : "application/octet-stream"), upload);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                RequestBody projectpath = RequestBody.create(MultipartBody.FORM, dbimage.uploadpath);
                // execute blocks this worker thread until the server answers. A null body, as for
                // an error status, leaves the image awaiting upload.
                ImagePostResult result = ProjectPix.pixClient.uploadBlobImage(projectpath, body).execute().body();
                // Only the cached copy is removed. When compress returned the original, the two
                // references are the same and nothing is deleted.
                if (upload != file) {
                    upload.delete();
                }
                if (result != null && result.getUploaded()) {
                    state = BlobDBImage.STATE_UPLOADED;
                    // The media scan runs only when the delete succeeded, so the gallery drops the
                    // removed file.
                    if (preferencesHelper.deleteOnSuccessfulUpload() && file.delete()) {
                        Util.mediaScannerScanFile(file, this);
                    }
                } else if (result != null && result.noRetry()) {
                    state = BlobDBImage.STATE_ERROR;
                }
            } catch (Exception e) {
                // Any failure here, a missing file or a network error for example, is logged, and
                // the image keeps its awaiting state.
                Timber.d(e);
            }
            // Each image's state is written back after its attempt, so a finished loop leaves none
            // marked as uploading.
            dbimage.state = state;
            blobDBImages.put(dbimage);
        }
        // The broadcast goes out whenever the queue was not empty, even if every upload failed,
        // because the states have changed.
        if (!queue.isEmpty()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH_STREAM_FRAGMENT"));
        }
    }

    /**
     * A JPEG copy no larger than COMPRESSED_SIZE in the cache; a file that is no image is sent as
     * it is.
     */
    private File compress(File file) throws Exception
    {
        // decodeFile returns null for anything it cannot decode, such as a video, and in that case
        // the original is sent unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return file;
        }
        // The scale only ever shrinks. A 4000 by 3000 image gives 1920 / 4000 = 0.48 and becomes
        // 1920 by 1440, while a 1600 by 1200 image keeps a scale of 1.
        float scale = Math.min(1f, (float) COMPRESSED_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The copy keeps the original file name inside the cache directory, and onHandleWork
        // deletes it after the post.
        File compressed = new File(getCacheDir(), file.getName());
        try (OutputStream out = new FileOutputStream(compressed)) {
            // Writes JPEG at quality 80, whatever format the original was in.
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return compressed;
    }
}
