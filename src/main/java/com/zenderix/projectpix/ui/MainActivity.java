/*
 * Hosts the phone gallery and the project list as two fragments under a bottom navigation, and
 * routes their requests. Choosing a project queues the images through ObjectBoxJobIntentService
 * and starts UploadJobIntentService, shared URIs go to ShareUploadJobIntentService, and project
 * creation calls the server directly. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, reloads the lists when either upload service reports. onCreate also asks
 * for storage permission, fetches the device account and schedules a repeating upload alarm. The
 * camera file path survives recreation through the saved state, so the capture can still be
 * scanned when the camera returns.
 */
package com.zenderix.projectpix.ui;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.zenderix.projectpix.ProjectPix;
import com.zenderix.projectpix.R;
import com.zenderix.projectpix.db.BlobDBImage;
import com.zenderix.projectpix.dialog.AboutDialog;
import com.zenderix.projectpix.dialog.BlobProjectSelectionDialog;
import com.zenderix.projectpix.dialog.CreateBlobProjectDialog;
import com.zenderix.projectpix.fragment.BlobProjectListingFragment;
import com.zenderix.projectpix.fragment.LocalPhotoFragment;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.model.result.PostCreateBlobProjectResult;
import com.zenderix.projectpix.receiver.UploaderAlarmReceiver;
import com.zenderix.projectpix.service.ObjectBoxJobIntentService;
import com.zenderix.projectpix.service.ShareUploadJobIntentService;
import com.zenderix.projectpix.service.UploadJobIntentService;
import com.zenderix.projectpix.util.AccountManager;
import com.zenderix.projectpix.util.ActivityRequests;
import com.zenderix.projectpix.util.DeleteDuplicateImage;
import com.zenderix.projectpix.util.PreferencesHelper;
import com.zenderix.projectpix.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The main screen: the phone's gallery and the server's projects under a bottom navigation, the
 * drawer, the camera button, and the entry for images shared from other apps.
 */
public class MainActivity extends AppCompatActivity implements LocalPhotoFragment.OnFragmentInteractionListener,
        BlobProjectListingFragment.OnFragmentInteractionListener, BlobProjectSelectionDialog.OnFragmentInteractionListener,
        CreateBlobProjectDialog.OnFragmentInteractionListener {

    /**
     * Must match the authority declared for the FileProvider, otherwise getUriForFile throws.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.zenderix.projectpix.fileprovider";
    /**
     * Request code that onRequestPermissionsResult checks for.
     */
    private static final int RC_STORAGE_PERMISSION = 1;
    /**
     * Bundle key under which cameraFilePath survives the activity being recreated while the camera
     * is open.
     */
    private static final String STATE_CAMERA_FILE_PATH = "cameraFilePath";

    DrawerLayout mDrawerLayout;
    Toolbar mToolbar;
    NavigationView mNavigationView;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton fab;
    BottomNavigationView mBottomNavigation;
    ProgressBar mProgressBar;

    /**
     * Created in onCreate with this activity as its context and destroyed in onDestroy.
     */
    private ProjectHelper projectHelper;
    /**
     * Path of the file handed to the camera. It is null until a capture has started in this
     * activity or in a saved state.
     */
    private String cameraFilePath;

    /**
     * Only the share service's completion also reloads the project list. The stream refresh
     * reloads just the gallery.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLists(ShareUploadJobIntentService.SHARE_UPLOAD_COMPLETE.equals(intent.getAction()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The bind has to come after setContentView, because it looks the views up in the layout
        // that was just set.
        ButterKnife.bind(this);
        projectHelper = new ProjectHelper(this);

        setSupportActionBar(mToolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState sets the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return onDrawerItemSelected(item);
            }
        });
        mBottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showFragment(item.getItemId());
                return true;
            }
        });
        // Runs only on first creation. After recreation the fragment manager restores the lists,
        // and the launching intent has already been handled.
        if (savedInstanceState == null) {
            showFragment(R.id.navigation_device);
            handleSharedImages(getIntent());
        } else {
            // Restores the path so that a camera result arriving after recreation can still be
            // scanned.
            cameraFilePath = savedInstanceState.getString(STATE_CAMERA_FILE_PATH);
        }

        IntentFilter filter = new IntentFilter("REFRESH_STREAM_FRAGMENT");
        filter.addAction(ShareUploadJobIntentService.SHARE_UPLOAD_COMPLETE);
        // Registered for both actions for the activity's whole life, matched by the unregister in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);

        // When write permission is missing, both storage permissions are requested together. The
        // gallery reloads once the answer arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, RC_STORAGE_PERMISSION);
        }
        fetchAccount();
        scheduleUploads();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Shares delivered to the running activity are handled the same way as in onCreate.
        handleSharedImages(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_FILE_PATH, cameraFilePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // Clears the helper's reference to this activity, so a late projects answer opens no
        // dialog on it.
        projectHelper.destroy();
    }

    /**
     * The other list is hidden, not removed: a fragment's onDestroyView cancels every call on the
     * shared client, the new list's included.
     */
    private void showFragment(int navigationItemId) {
        // Each fragment is tagged with its navigation item id, so switching back finds the
        // existing one and shows it with its state. For example, the first press on projects adds
        // a BlobProjectListingFragment under that id, and a later press only shows it again.
        FragmentManager fragments = getSupportFragmentManager();
        FragmentTransaction transaction = fragments.beginTransaction();
        for (Fragment list : fragments.getFragments()) {
            // Only fragments in the container are hidden. Others, such as dialogs, are left as
            // they are.
            if (list.getId() == R.id.fragment_container) {
                transaction.hide(list);
            }
        }
        String tag = String.valueOf(navigationItemId);
        Fragment fragment = fragments.findFragmentByTag(tag);
        if (fragment == null) {
            // Every id other than navigation_projects, navigation_device included, gets the
            // gallery.
            fragment = navigationItemId == R.id.navigation_projects ? new BlobProjectListingFragment() : new LocalPhotoFragment();
            transaction.add(R.id.fragment_container, fragment, tag);
        }
        transaction.show(fragment).commit();
    }

    /**
     * Reloads the gallery, and with projectsToo the project list.
     */
    private void refreshLists(boolean projectsToo) {
        // Hidden fragments are included, so a list refreshes even while it is not on screen.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalPhotoFragment) {
                ((LocalPhotoFragment) fragment).handleNewUpload();
            } else if (projectsToo && fragment instanceof BlobProjectListingFragment) {
                ((BlobProjectListingFragment) fragment).handleNewProject();
            }
        }
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        // The drawer closes before any action, and an unknown item is still reported as handled.
        mDrawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_about) {
            AboutDialog.show(this);
        } else if (id == R.id.action_clear_upload_queue) {
            ObjectBoxJobIntentService.clearUploadQueue(this);
            // Only the gallery reloads after the queue is cleared. The project list is left as it
            // is.
            refreshLists(false);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, hence the length check. Only the
        // first result, the write permission, is checked.
        if (requestCode == RC_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshLists(false);
        }
    }

    /**
     * Saves this device's account, whose access headers every request sends, and moves to the
     * internal server when the account asks for it.
     */
    private void fetchAccount() {
        // The address is built from the base URL resource rather than from PreferencesHelper's
        // base URL, which the other requests use.
        String accountUrl = getString(R.string.api_base_url) + getString(R.string.api_account_endpoint);
        ProjectPix.pixClient.getAccount(accountUrl, PreferencesHelper.getInstance().getDeviceUID(), "1.0.34 (76)")
                .enqueue(new Callback<CameraDeviceAccount>() {
                    @Override
                    public void onResponse(Call<CameraDeviceAccount> call, Response<CameraDeviceAccount> response) {
                        CameraDeviceAccount account = response.body();
                        if (account != null) {
                            AccountManager.saveAccount(MainActivity.this, account);
                            // The preference is set first, and the client is then rebuilt.
                            if (account.forceInternalServer()) {
                                PreferencesHelper.getInstance().setUseInternalServer(true);
                                ProjectPix.getInstance().createRetrofitClient();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CameraDeviceAccount> call, Throwable t) {
                        Timber.d(t);
                    }
                });
    }

    private void scheduleUploads() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps the same PendingIntent, so each onCreate replaces the existing
        // alarm instead of adding another one.
        PendingIntent uploadIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, UploaderAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An inexact repeat lets the system batch wakeups. The first fires about fifteen minutes
        // from now and then roughly every fifteen minutes, waking the device if needed.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, uploadIntent);
    }

    /**
     * A single share and a multiple share both become a Uri array. Any other action, or a missing
     * stream extra, does nothing.
     */
    private void handleSharedImages(Intent intent) {
        Uri[] uris = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris = new Uri[]{uri};
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris = list.toArray(new Uri[0]);
            }
        }
        if (uris != null) {
            // The stored list stays null until the projects have been fetched, and in that case
            // the dialog gets an empty array.
            BlobProject[] projects = ProjectPix.getInstance().getProjectsList();
            BlobProjectSelectionDialog.showForUri(this, projects != null ? projects : new BlobProject[0], uris, false);
        }
    }

    /**
     * A tap takes a photo into a .jpg file. A long press records a video into a .mp4 file and
     * consumes the press.
     */
    void floatingActionButtonClick() {
        startCamera(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", ActivityRequests.RC_ACTION_STILL_IMAGE_CAMERA);
    }

    boolean floatingActionButtonLongClick() {
        startCamera(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", ActivityRequests.RC_ACTION_VIDEO_CAMERA);
        return true;
    }

    /**
     * The camera app writes into a new file under DCIM/Camera, handed to it as a content URI.
     */
    private void startCamera(String action, String extension, int requestCode) {
        // The folder is created up front, because the camera app only writes the file itself.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        File file = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension);
        // The path is kept in the field because onActivityResult reads it from there and not from
        // the result intent.
        cameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file));
        // The grant lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no camera app to handle the action, a snackbar is shown instead of a crash.
            Snackbar.make(coordinatorLayout, R.string.camera_unavailable, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for one of the two camera requests, with a known path, is scanned. A
        // cancelled capture skips both steps.
        if ((requestCode == ActivityRequests.RC_ACTION_STILL_IMAGE_CAMERA || requestCode == ActivityRequests.RC_ACTION_VIDEO_CAMERA)
                && resultCode == RESULT_OK && cameraFilePath != null) {
            Util.mediaScannerScanFile(new File(cameraFilePath), this);
            // Its broadcast has the gallery show the new item
            new DeleteDuplicateImage(this).execute(cameraFilePath);
        }
    }

    @Override
    public void onLocalPhotoListingError(int error) {
        Snackbar.make(coordinatorLayout, R.string.listing_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onProjectListingError(int errorType) {
        // ERROR_NO_PROJECTS gets its own message, and every other type counts as a listing error.
        Snackbar.make(coordinatorLayout, errorType == BlobProjectListingFragment.ERROR_NO_PROJECTS
                ? R.string.no_projects : R.string.listing_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void downloadProjectsListDialog(LocalImage[] localImages) {
        // Fetches a fresh list first, then shows the dialog with the option to create a project.
        projectHelper.downloadBlobProjectsList(localImages, true, true);
    }

    /**
     * Queues the images for upload into the project and starts the upload.
     */
    @Override
    public void onBlobProjectSelected(String projectName, LocalImage[] images) {
        // Each image is queued with the chosen project as its upload path. UploadJobIntentService
        // then sends every awaiting row, not only these.
        for (LocalImage image : images) {
            ObjectBoxJobIntentService.addBlobDBImageForUpload(this, new BlobDBImage(image.getPath(),
                    image.getUri().toString(), image.getName(), BlobDBImage.STATE_AWAITING_UPLOAD,
                    image.getMediaStoreID(), projectName));
        }
        UploadJobIntentService.enqueueWork(this, new Intent(this, UploadJobIntentService.class));
        refreshLists(false);
    }

    @Override
    public void onBlobProjectSelectedForUri(String projectName, Uri[] uris) {
        Intent intent = new Intent(this, ShareUploadJobIntentService.class);
        // These keys must match the ones ShareUploadJobIntentService reads the URIs and target
        // path from.
        intent.putExtra("imageUris", uris);
        intent.putExtra("projectpath", projectName);
        ShareUploadJobIntentService.enqueueWork(this, intent);
    }

    @Override
    public void onCreateBlobProjectRequest(String projectName, final boolean uploadOnProjectCreate, final LocalImage[] images) {
        // The progress bar stays visible until the callback, and every path there hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
        ProjectPix.pixClient.createBlobProject(projectName).enqueue(new Callback<PostCreateBlobProjectResult>() {
            @Override
            public void onResponse(Call<PostCreateBlobProjectResult> call, Response<PostCreateBlobProjectResult> response) {
                mProgressBar.setVisibility(View.GONE);
                PostCreateBlobProjectResult result = response.body();
                if (result == null) {
                    // A null body is treated as a failure, which hides the bar and shows the
                    // create error.
                    onFailure(call, new IllegalStateException("No answer to the create request"));
                } else if (result.hasCreated()) {
                    // The stored list is fetched again without a dialog, and the project list
                    // reloads.
                    projectHelper.downloadBlobProjectsList(null, false, false);
                    refreshLists(true);
                    if (uploadOnProjectCreate) {
                        // The server's path, without its trailing slash, becomes the upload path
                        // of the images.
                        onBlobProjectSelected(result.getPathWithoutTrailingSlash(), images);
                    }
                } else if (result.showError()) {
                    Snackbar.make(coordinatorLayout, result.getErrorMessage(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PostCreateBlobProjectResult> call, Throwable t) {
                Timber.d(t);
                mProgressBar.setVisibility(View.GONE);
                Snackbar.make(coordinatorLayout, R.string.create_project_error, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
