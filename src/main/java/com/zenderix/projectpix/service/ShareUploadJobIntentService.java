/*
 * Uploads a batch of shared content URIs to one project path, one file at a time, on the
 * JobIntentService worker thread. For each URI it shows an ongoing progress notification, copies
 * the content to a File through FileUtilURI, builds a multipart request and runs it synchronously
 * with PixClient. A failure on one item is logged and the loop moves on. When at least one upload
 * succeeds it sends a local SHARE_UPLOAD_COMPLETE broadcast, and onDestroy removes the progress
 * notification.
 */
package com.zenderix.projectpix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.model.result.ImagePostResult;
import com.zenderix.projectpix.retrofit.PixClient;
import com.zenderix.projectpix.util.FileUtilURI;
import com.zenderix.projectpix.util.PreferencesHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class ShareUploadJobIntentService extends JobIntentService
{
    PreferencesHelper preferencesHelper;
    static final int JOB_ID = 2000;
    /**
     * All progress updates reuse this id, so each notify replaces the previous notification
     * instead of stacking.
     */
    private static int UPLOAD_NOTIFICATION = 2;
    public static String SHARE_UPLOAD_COMPLETE = "SHARE_UPLOAD_COMPLETE";

    public ShareUploadJobIntentService()
    {

    }

    public static void enqueueWork(Context context, Intent intent)
    {
        enqueueWork(context, ShareUploadJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // Expects an array of Uri parcelables under imageUris and the target folder under
        // projectpath; each element is cast to Uri below.
        Parcelable[] imageUris = intent.getParcelableArrayExtra("imageUris");
        String projectpath = intent.getStringExtra("projectpath");
        preferencesHelper = PreferencesHelper.getInstance();
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int numUploaded = 0;
        int countnum = 1;
        for (Parcelable imageUri : imageUris) {
            // The counter moves before the upload attempt, so with three URIs the text reads 1 of
            // 3, 2 of 3, 3 of 3 even when an earlier one fails.
            buildNotification(notifyManager, countnum, imageUris.length);
            countnum++;
            try {
                boolean imageuploaded = false;

                Uri uri = (Uri) imageUri;
                File file = FileUtilURI.from(this, uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the header, without allocating pixels, to learn outMimeType for the
                // request body. A file it cannot read, such as a video, has none and goes as bytes.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // create RequestBody instance from file
                RequestBody requestFile = RequestBody.create(
                        MediaType.parse(options.outMimeType != null ? options.outMimeType : "application/octet-stream"),
                        file
                );
                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                // The same projectpath text goes with every file in the batch.
                RequestBody projectpathbody = RequestBody.create(MultipartBody.FORM, projectpath);

                try {
                    PixClient pixClient = ProjectPix.pixClient;
                    Call<ImagePostResult> call = pixClient.uploadBlobImage(projectpathbody, body);
                    // execute blocks until the server replies, which is acceptable here because
                    // onHandleWork runs off the main thread.
                    Response<ImagePostResult> response = call.execute();
                    ImagePostResult result = response.body();
                    // A null body, as from an error status, or an uploaded flag of false both
                    // leave imageuploaded false, so the item is not counted.
                    if (result != null) {
                        if (result.getUploaded()) {
                            imageuploaded = true;
                        }
                    }
                }
                catch (Exception e) {
                    Timber.d(e);
                }

                if (imageuploaded) {
                    numUploaded = numUploaded + 1;
                }
            }
            catch (Exception e) {
                // Reached when the URI cannot be turned into a file or the request cannot be
                // built; that item is skipped.
                Timber.d(e);
            }
        }

        // Listeners hear nothing when every upload in the batch failed.
        if (numUploaded > 0) {
            Intent completeIntent = new Intent(SHARE_UPLOAD_COMPLETE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the ongoing notification, which the user could not swipe away, once the service
        // stops.
        notifyManager.cancel(UPLOAD_NOTIFICATION);
    }

    private void buildNotification(NotificationManager notifyManager, int countnum, int total)
    {
        // Channels exist only from API 26; creating one that already exists has no effect, so
        // calling this for each item is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "PIX_UPLOAD_URI";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notifyManager.createNotificationChannel(channel);
        }

        // The builder's channel id must match the channel created above for the notification to
        // show on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "PIX_UPLOAD_URI")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.uploading) + " " + countnum + " of " + total)
                .setSmallIcon(R.drawable.ic_file_upload_white_24dp)
                .setChannelId("PIX_UPLOAD_URI")
                .setOngoing(true);

        notifyManager.notify(UPLOAD_NOTIFICATION, builder.build());
    }
}
