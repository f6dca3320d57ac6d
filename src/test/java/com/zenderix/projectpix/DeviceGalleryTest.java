/*
 * Exercises the device gallery on the main screen with photos written under the phone's DCIM
 * folder. It covers day grouping with the newest first, status icons, the storage permission gate,
 * the viewer, multi-select deletion, the camera capture flow and the raw storage queries. Each
 * test starts from Stage.phone(). Each ends by restoring the default time zone before the stage is
 * reset, because one test changes the zone for the whole JVM.
 */
package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zenderix.projectpix.adapter.LocalGalleryAdapter;
import com.zenderix.projectpix.db.BlobDBImage;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.ui.LocalViewActivity;
import com.zenderix.projectpix.ui.MainActivity;
import com.zenderix.projectpix.util.ActivityRequests;
import com.zenderix.projectpix.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceGalleryTest {

    /**
     * The camera folder inside DCIM, where threePhotos and the captured photo land; it is rebuilt
     * for each test from the fresh DCIM location.
     */
    private File camera;
    /**
     * Captured when the test instance is made, before any test body runs, so close can put back
     * whatever zone the JVM had.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void phone() {
        Stage.phone();
        camera = new File(Stage.dcim(), "Camera");
    }

    @After
    public void close() throws Exception {
        // Restored first so that the New York zone set by one test cannot shift the day headers of
        // the next.
        TimeZone.setDefault(zone);
        Stage.reset();
    }

    /**
     * Photos c (3 December), b and a (1 December, also in New York): [header, c, header, b, a].
     */
    private void threePhotos() throws Exception {
        // Read as UTC, 08:00 and 17:00 on 1 December are 03:00 and 12:00 in New York (UTC-5 in
        // December), so a and b stay on one local day in either zone.
        Stage.photo(new File(camera, "a.jpg"), "2026-12-01 08:00:00");
        Stage.photo(new File(camera, "b.jpg"), "2026-12-01 17:00:00");
        Stage.photo(new File(camera, "c.jpg"), "2026-12-03 09:00:00");
    }

    /**
     * Reads the model straight from the adapter, so header rows come back as LocalImage too, as
     * the NONIMAGE_TYPE_GROUP check relies on.
     */
    private static LocalImage image(RecyclerView list, int position) {
        return ((LocalGalleryAdapter) list.getAdapter()).getItem(position);
    }

    /**
     * Robolectric's drawable shadow gives the resource id the status image was inflated from, so
     * it can be compared with R.drawable ids; the row must be bound at that position.
     */
    private static int statusIcon(RecyclerView list, int position) {
        ImageView status = Stage.item(list, position).findViewById(R.id.imageViewStatus);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void galleryShowsCameraItemsByDayNewestFirstWithTheirState() throws Exception {
        // A zone west of UTC checks that headers show the local day, the way
        // convertUTCDateToLocalDayMonth formats it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        threePhotos();
        Files.write(new File(camera, "v.mp4").toPath(), new byte[]{0, 0, 0, 24});
        // Setting v an hour before c keeps it on 3 December (08:00 UTC, 03:00 in New York) but
        // older than c, so it sorts right after c, at row 2.
        new File(camera, "v.mp4").setLastModified(new File(camera, "c.jpg").lastModified() - 3600_000);
        // The screenshot is outside the camera folder and must not be listed, so the count stays
        // at six rather than seven.
        Stage.photo(new File(Stage.dcim(), "Screenshots/s.jpg"), "2026-12-02 09:00:00");
        // Storing a BlobDBImage with STATE_UPLOADED for b's path, URI and media store id is what
        // the adapter later shows as the cloud icon.
        for (LocalImage image : StorageUtil.getImagesFromCameraBucketsUri(RuntimeEnvironment.getApplication())) {
            if (image.getName().equals("b.jpg")) {
                ProjectPix.getInstance().getBoxStore().boxFor(BlobDBImage.class).put(new BlobDBImage(image.getPath(),
                        image.getUri().toString(), "b.jpg", BlobDBImage.STATE_UPLOADED, image.getMediaStoreID(), "Alpha"));
            }
        }

        RecyclerView list = Stage.list(Stage.startMain(), R.id.onlinePhotoRecyclerView, 1);
        // Six rows: the 3 December header, c, v, the 1 December header, b and a.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("3 December 2026", ((TextView) Stage.item(list, 0).findViewById(R.id.groupText)).getText().toString());
        assertEquals("c.jpg", image(list, 1).getName());
        assertEquals("v.mp4", image(list, 2).getName());
        assertEquals("1 December 2026", ((TextView) Stage.item(list, 3).findViewById(R.id.groupText)).getText().toString());
        assertEquals("b.jpg", image(list, 4).getName());
        assertEquals("a.jpg", image(list, 5).getName());
        // c is only on the device (tablet icon), v is a video (camera icon), and b was recorded as
        // uploaded (cloud icon).
        assertEquals(R.drawable.ic_tablet_white_24dp, statusIcon(list, 1));
        assertEquals(R.drawable.ic_videocam_white_24dp, statusIcon(list, 2));
        assertEquals(R.drawable.ic_cloud_done_white_24dp, statusIcon(list, 4));
    }

    @Test
    public void galleryLoadsOnceStoragePermissionIsGranted() throws Exception {
        threePhotos();
        // Started without the storage permission, the activity asks for WRITE_EXTERNAL_STORAGE and
        // loads nothing yet.
        MainActivity activity = Stage.startMain(null, false);
        RecyclerView list = activity.findViewById(R.id.onlinePhotoRecyclerView);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Sleeping and idling gives any background load time to finish, so the zero count below
        // means the load was held back, not merely unfinished.
        Thread.sleep(1500);
        Stage.idle();
        assertEquals(0, list.getAdapter().getItemCount());

        // The grant goes into the shadow application before the callback, so the storage read that
        // the callback triggers is permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Five rows once loaded: two day headers and the three photos.
        Stage.idleUntil(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void tappingAPhotoOpensTheViewerOnIt() throws Exception {
        threePhotos();
        MainActivity activity = Stage.startMain();
        RecyclerView list = Stage.list(activity, R.id.onlinePhotoRecyclerView, 1);
        // Row 3 is b under the 1 December header; the viewer pages hold only photos (c, b, a), so
        // b is page 1 and a is page 2.
        ViewPager2 pager = Stage.openViewer(activity, list, 3, LocalViewActivity.class, 1);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertEquals("b.jpg", ((TextView) Stage.item(pages, 1).findViewById(R.id.filename)).getText().toString());
        assertEquals("1 December 2026", ((TextView) Stage.item(pages, 1).findViewById(R.id.date)).getText().toString());
        pager.setCurrentItem(2, false);
        assertEquals("a.jpg", ((TextView) Stage.item(pages, 2).findViewById(R.id.filename)).getText().toString());
    }

    /**
     * Long-presses the first position, taps the second and chooses Delete.
     */
    private AlertDialog delete(MainActivity activity, RecyclerView list, int first, int second) {
        // The long press starts selection with the first item, so the following plain tap adds the
        // second item instead of opening the viewer.
        Stage.item(list, first).findViewById(R.id.thumbnail).performLongClick();
        Stage.item(list, second).findViewById(R.id.thumbnail).performClick();
        return chooseDelete(activity);
    }

    private AlertDialog chooseDelete(MainActivity activity) {
        // Idling lets the selection menu lay out before "Delete" is looked up by its text; the
        // second idle lets the confirmation dialog show before it is taken as the latest dialog.
        Stage.idle();
        Stage.text(activity.getWindow().getDecorView(), "Delete").performClick();
        Stage.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletingSelectedPhotosRemovesTheFilesAndTheirEmptyDay() throws Exception {
        threePhotos();
        MainActivity activity = Stage.startMain();
        RecyclerView list = Stage.list(activity, R.id.onlinePhotoRecyclerView, 1);

        // Rows 1 and 3 are c and b. Cancelling the confirmation leaves the files and all five rows
        // in place.
        delete(activity, list, 1, 3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Stage.idle();
        assertTrue(new File(camera, "c.jpg").exists());
        assertEquals(5, list.getAdapter().getItemCount());

        // The selection survives the cancel, so choosing Delete again confirms the same two
        // photos. Afterwards 3 December has no photos left, so its header goes too, leaving
        // [header, a].
        chooseDelete(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stage.idle();
        assertFalse(new File(camera, "c.jpg").exists());
        assertFalse(new File(camera, "b.jpg").exists());
        assertTrue(new File(camera, "a.jpg").exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(LocalImage.NONIMAGE_TYPE_GROUP, image(list, 0).getNonImageType());
        assertEquals("a.jpg", image(list, 1).getName());
    }

    @Test
    public void deletingTheOldestDayDropsItsHeaderAtTheEnd() throws Exception {
        threePhotos();
        MainActivity activity = Stage.startMain();
        RecyclerView list = Stage.list(activity, R.id.onlinePhotoRecyclerView, 1);
        // Rows 3 and 4 are b and a, the whole last day; its header at row 2 must go as well,
        // leaving [header, c].
        delete(activity, list, 3, 4).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stage.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("c.jpg", image(list, 1).getName());
    }

    @Test
    public void cameraPhotoIsKeptItsCopyDeletedAndTheGalleryShowsIt() throws Exception {
        // The controller is kept so that the activity can be recreated while the camera result is
        // still pending.
        ActivityController<MainActivity> main = Stage.launchMain(null, true);
        MainActivity activity = main.get();
        // A long press on the button asks for video, and a tap asks for a still photo; the video
        // request is cancelled to check that it leaves nothing behind.
        activity.findViewById(R.id.fab).performLongClick();
        ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        assertEquals(ActivityRequests.RC_ACTION_VIDEO_CAMERA, video.requestCode);
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        Stage.idle();

        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult still = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, still.intent.getAction());
        assertEquals(ActivityRequests.RC_ACTION_STILL_IMAGE_CAMERA, still.requestCode);
        // The still request carries a FileProvider URI as EXTRA_OUTPUT, and that URI is where the
        // photo must be written.
        Uri output = still.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenderix.projectpix.fileprovider", output.getAuthority());

        // the camera app writes the photo, and its own copy elsewhere under DCIM
        File copy = Stage.photo(new File(Stage.dcim(), "OpenCamera/copy.jpg"), "2026-12-05 10:00:00");
        // Writing through the URI as the camera would puts the file in the camera folder, under
        // the URI's last segment.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(copy.toPath()));
        }
        File photo = new File(camera, output.getLastPathSegment());
        assertTrue(photo.exists());
        // the phone turns before the camera's result comes back
        MainActivity turned = main.recreate().get();
        RecyclerView list = turned.findViewById(R.id.onlinePhotoRecyclerView);
        shadowOf(turned).receiveResult(still.intent, Activity.RESULT_OK, null);
        // Once the result is handled, the duplicate in the other DCIM folder is deleted and the
        // gallery shows [header, photo], while the captured file itself stays.
        Stage.idleUntil(() -> !copy.exists());
        Stage.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(photo.exists());
        assertEquals(photo.getName(), image(list, 1).getName());
        List<LocalImage> videos = StorageUtil.getVideosFromCameraBucketsUri(activity);
        // The cancelled video capture left no video in the camera buckets.
        assertTrue(videos.isEmpty());
    }

    @Test
    public void storageQueriesKeepCameraBucketsAndReadSeconds() throws Exception {
        // MyCameraRoll and DCIM count as camera buckets and are listed, while Screenshots and the
        // storage root are not, giving two images. The time ends in :07 to check that seconds are
        // read.
        File kept = Stage.photo(new File(Stage.dcim(), "MyCameraRoll/k.jpg"), "2026-12-01 10:00:07");
        Stage.photo(new File(Stage.dcim(), "DCIM/d.jpg"), "2026-12-01 10:00:00");
        Stage.photo(new File(Stage.dcim(), "Screenshots/s.jpg"), "2026-12-01 10:00:00");
        // in the storage root, where the phone's store gives no bucket name
        Stage.photo(new File(Stage.dcim().getParentFile(), "r.jpg"), "2026-12-01 10:00:00");
        Files.write(new File(Stage.dcim().getParentFile(), "r.mp4").toPath(), new byte[]{1});
        // The video in the storage root is not listed, because it lacks a bucket name.
        assertTrue(StorageUtil.getVideosFromCameraBucketsUri(RuntimeEnvironment.getApplication()).isEmpty());
        List<LocalImage> images = StorageUtil.getImagesFromCameraBucketsUri(RuntimeEnvironment.getApplication());
        assertEquals(2, images.size());
        // The query's order is not relied on, so k.jpg is picked out by name.
        LocalImage image = images.get(0).getName().equals("k.jpg") ? images.get(0) : images.get(1);
        // The date of the last change equals the file's modification time to the millisecond, and
        // the timestamp string round-trips unchanged.
        assertEquals(kept.lastModified(), image.getLastModified().getTime());
        assertEquals("2026-12-01 10:00:07", image.getTimestamp());
        assertEquals(kept.getAbsolutePath(), image.getPath());
    }
}
