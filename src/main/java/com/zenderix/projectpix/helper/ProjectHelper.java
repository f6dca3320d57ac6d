/*
 * Fetches the server's project list, stores it in the application object and, when asked, offers
 * it in a selection dialog. It also walks a project's folder tree and saves one full-size image
 * into the public DCIM folder. The instance methods rely on the context given at construction.
 * destroy nulls that context and the delete callback, so a project answer that arrives afterwards
 * only updates the stored list. The static methods need no instance and do their network work
 * through the shared clients held by ProjectPix, finishing in their callbacks.
 */
package com.zenderix.projectpix.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.dialog.BlobProjectSelectionDialog;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.util.PreferencesHelper;
import com.zenderix.projectpix.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Project list and image downloads shared by the application, the activities and the fragments.
 */
public class ProjectHelper {

    /**
     * Set at construction and cleared by destroy. The projects callback reads it only when the
     * answer arrives, not when the call is made.
     */
    private Context context;
    /**
     * Stored by setBlobProjectDeleteCallback and cleared again by clearCallbacks and destroy.
     */
    private BlobProjectDeleteCallback blobProjectDeleteCallback;

    public ProjectHelper(Context context) {
        this.context = context;
    }

    /**
     * Fetches the projects and keeps them in ProjectPix. With showDialog the context, an activity,
     * then offers them in BlobProjectSelectionDialog for the given images.
     */
    public void downloadBlobProjectsList(final LocalImage[] images, final boolean showDialog, final boolean showCreate) {
        // The call is queued on Retrofit's client, so onResponse and onFailure run after this
        // method has returned, and the stored project list changes only then.
        ProjectPix.pixClient.getBlobProjects().enqueue(new Callback<BlobProject[]>() {
            @Override
            public void onResponse(Call<BlobProject[]> call, Response<BlobProject[]> response) {
                // Retrofit gives a null body for an error status, so such an answer leaves the
                // stored list unchanged and shows nothing.
                BlobProject[] projects = response.body();
                if (projects == null) {
                    return;
                }
                // The stored list is replaced before any dialog opens, so handleSharedImages in
                // MainActivity later offers the same projects.
                ProjectPix.getInstance().setProjectsList(projects);
                // The instanceof test also fails once destroy has nulled the context, so a reply
                // that arrives after the owner is gone opens no dialog.
                if (showDialog && context instanceof AppCompatActivity) {
                    try {
                        // Any exception from showing the dialog is logged instead of being thrown
                        // out of the network callback.
                        BlobProjectSelectionDialog.show((AppCompatActivity) context, projects, images, showCreate);
                    } catch (Exception e) {
                        Timber.d(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<BlobProject[]> call, Throwable t) {
                Timber.d(t);
            }
        });
    }

    /**
     * The subfolders of the project: with firstLevelOnly its direct subfolders, otherwise every
     * nested one, each followed by its own.
     */
    public static List<BlobProject> loopThroughProjectSubFolders(BlobProject project, boolean firstLevelOnly) {
        // The walk is depth first, and each folder comes before its own descendants. For a project
        // with subfolders B and D, where B holds C, the result is B, C, D, or B, D with
        // firstLevelOnly. A project without subfolders gives an empty list.
        List<BlobProject> subFolders = new ArrayList<>();
        for (BlobProject subFolder : project.getSubFolders()) {
            subFolders.add(subFolder);
            if (!firstLevelOnly) {
                subFolders.addAll(loopThroughProjectSubFolders(subFolder, false));
            }
        }
        return subFolders;
    }

    /**
     * Saves the full image in the phone's DCIM folder, where the gallery lists it, and has it
     * scanned into the media store.
     */
    public static void downloadBlobImage(Activity activity, BlobImage image) {
        // The application context is taken because the callback can run after the activity has
        // finished, and the media scan is the only thing that needs it.
        final Context appContext = activity.getApplicationContext();
        // Asks for the large rendition by type, and the image path goes into the query already
        // encoded.
        String url = PreferencesHelper.getInstance().getApiBaseUrl() + activity.getString(R.string.api_blobimage_endpoint)
                + "/?type=" + BlobImage.TYPE_LARGE + "&path=" + image.getEncodedPath();
        final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A DCIM file with the same name is overwritten, because the sink truncates an existing
        // file.
        final File file = new File(dcim, image.getFileName());
        ProjectPix.okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Timber.d(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // Try-with-resources closes the body on every path, the early return for an error
                // status included, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // The folder is only made once a successful answer is in, so a failed download
                    // creates nothing on storage.
                    dcim.mkdirs();
                    try (BufferedSink out = Okio.buffer(Okio.sink(file))) {
                        // writeAll streams the whole body into the file instead of holding it in
                        // memory.
                        out.writeAll(body.source());
                    }
                    // The scan runs after the sink has been closed, so the media store sees the
                    // complete file.
                    Util.mediaScannerScanFile(file, appContext);
                }
            }
        });
    }

    public void setBlobProjectDeleteCallback(BlobProjectDeleteCallback callback) {
        blobProjectDeleteCallback = callback;
    }

    public void clearCallbacks() {
        blobProjectDeleteCallback = null;
    }

    /**
     * After this the instance holds no reference to the activity. downloadBlobProjectsList still
     * works but can only update the stored list.
     */
    public void destroy() {
        clearCallbacks();
        context = null;
    }

    /**
     * Reports a project deletion to the screen that set it: the list position on success, a
     * message on error.
     */
    public interface BlobProjectDeleteCallback {
        void onBlobProjectDeleteSuccess(int position);

        void onBlobProjectDeleteError(String errorMessage);
    }
}
