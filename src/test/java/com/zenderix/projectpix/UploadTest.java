/*
 * Robolectric tests that drive the app's upload path end to end against the local project server
 * that Stage provides. Photos written into the phone's camera folder reach the queue in one of two
 * ways: they are chosen in the gallery or shared from another app and then placed through the
 * project-choice dialog, or they are put straight into the ObjectBox queue of BlobDBImage entries.
 * The tests then check the result as files in the server's data folder and as states in that
 * queue. Each test starts from serverAndPhone and ends in Stage.reset, which closes the store that
 * the queue box belongs to.
 */
package com.zenderix.projectpix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zenderix.projectpix.db.BlobDBImage;
import com.zenderix.projectpix.dialog.BlobProjectSelectionDialog;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.receiver.UploaderAlarmReceiver;
import com.zenderix.projectpix.service.ObjectBoxJobIntentService;
import com.zenderix.projectpix.service.UploadJobIntentService;
import com.zenderix.projectpix.ui.MainActivity;
import com.zenderix.projectpix.util.Network;
import com.zenderix.projectpix.util.PreferencesHelper;
import com.zenderix.projectpix.util.StorageUtil;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * The phone's DCIM/Camera folder. The setup writes a.jpg and b.jpg here, and single tests add
     * big.jpg and v.mp4.
     */
    private File camera;
    /**
     * Box of upload entries from the app's store. It is fetched again before each test because
     * Stage.reset closes the store after every test.
     */
    private Box<BlobDBImage> queue;

    /**
     * Stage.server() must come first, since it empties the data folder; the project folders made
     * after it survive. Stage.phone() must also run before Stage.dcim(), which resolves the public
     * directory that phone() points at the test storage.
     */
    @Before
    public void serverAndPhone() throws Exception {
        Stage.server();
        new File(Stage.data, "Alpha/Sub").mkdirs();
        new File(Stage.data, "Beta").mkdirs();
        Stage.phone();
        camera = new File(Stage.dcim(), "Camera");
        Stage.photo(new File(camera, "a.jpg"), "2026-12-01 10:00:00");
        Stage.photo(new File(camera, "b.jpg"), "2026-12-01 11:00:00");
        queue = ProjectPix.getInstance().getBoxStore().boxFor(BlobDBImage.class);
    }

    @After
    public void close() throws Exception {
        Stage.reset();
    }

    /**
     * Reads each row's project text, trimmed. Stage.item lays the list out 20000 px tall, so rows
     * beyond the first screen are bound too.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) Stage.item(list, i).findViewById(R.id.project)).getText().toString().trim());
        }
        return names;
    }

    /**
     * Selects both photos in the gallery, chooses Upload and gives the project choice's list.
     */
    private RecyclerView upload(MainActivity activity) {
        // Waits for more than one item, because positions 1 and 2 are used. The long click starts
        // a selection and the plain click adds the second photo to it.
        RecyclerView gallery = Stage.list(activity, R.id.onlinePhotoRecyclerView, 1);
        Stage.item(gallery, 1).findViewById(R.id.thumbnail).performLongClick();
        Stage.item(gallery, 2).findViewById(R.id.thumbnail).performClick();
        Stage.idle();
        // The Upload action is found by its visible text anywhere in the activity's window.
        Stage.text(activity.getWindow().getDecorView(), "Upload").performClick();
        return choices();
    }

    /**
     * Waits until the newest dialog is showing and titled "Choose a project". It then takes the
     * list as the grandparent of the "Create..." text, so it depends on each text sitting inside a
     * row inside the RecyclerView.
     */
    private static RecyclerView choices() {
        Stage.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Stage.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose a project") != null);
        RecyclerView list = (RecyclerView) Stage.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Create...")
                .getParent().getParent();
        return list;
    }

    /**
     * The text's parent is the row view that reacts to clicks.
     */
    private static View row(RecyclerView list, String name) {
        return (View) Stage.text(list, name).getParent();
    }

    /**
     * Advances the main looper clock by 100 ms and runs the work due in that time, so the expand
     * or collapse is applied before the rows are read.
     */
    private static void tap(RecyclerView list, String name) {
        row(list, name).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Only .jpg names, sorted so the assertions do not depend on listing order. The folder must
     * exist, because File.list gives null for a missing one.
     */
    private static String[] uploaded(String folder) {
        String[] files = new File(Stage.data, folder).list((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(files);
        return files;
    }

    /**
     * The drawable resource id that the item's status icon was created from, read through
     * Robolectric's drawable shadow.
     */
    private static int statusIcon(RecyclerView gallery, int position) {
        return shadowOf(((android.widget.ImageView) Stage.item(gallery, position).findViewById(R.id.imageViewStatus))
                .getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectedPhotosUploadIntoTheChosenProject() {
        // Gamma is made only here, after the setup, so this test's list has three projects.
        new File(Stage.data, "Gamma/Sub").mkdirs();
        MainActivity activity = Stage.startMain();
        RecyclerView list = upload(activity);
        // "Create..." always heads the list, followed by the top-level projects.
        assertEquals(Arrays.asList("Create...", "Alpha", "Beta", "Gamma"), names(list));
        tap(list, "Alpha");
        // Opening Alpha inserts its own "Create..." row and its subfolder Sub directly below it.
        // Tapping Alpha again removes both rows.
        assertEquals(Arrays.asList("Create...", "Alpha", "Create...", "Sub", "Beta", "Gamma"), names(list));
        tap(list, "Alpha");
        assertEquals(Arrays.asList("Create...", "Alpha", "Beta", "Gamma"), names(list));
        // the last folder opened and closed again: no arrow is left turned
        tap(list, "Gamma");
        tap(list, "Gamma");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals(0f, Stage.item(list, i).findViewById(R.id.projectVisibilityArrow).getRotation(), 0f);
        }

        // Row 1 is Alpha, so its project button uploads the two selected photos there.
        Stage.item(list, 1).findViewById(R.id.projectButton).performClick();
        Stage.idleUntil(() -> uploaded("Alpha").length == 2);
        assertArrayEquals(new String[]{"a.jpg", "b.jpg"}, uploaded("Alpha"));
        // Every queue entry made by this upload must be finished and point at Alpha.
        for (BlobDBImage image : queue.getAll()) {
            assertEquals(BlobDBImage.STATE_UPLOADED, image.state);
            assertEquals("Alpha", image.uploadpath);
        }
        RecyclerView gallery = activity.findViewById(R.id.onlinePhotoRecyclerView);
        Stage.idleUntil(() -> statusIcon(gallery, 1) == R.drawable.ic_cloud_done_white_24dp);
    }

    /**
     * Replaces all networks with a single connected one, of type Wi-Fi or mobile.
     */
    private static void wifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        shadow.clearAllNetworks();
        shadow.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                connected ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Looks the photo up through the media store query and queues it awaiting upload into the
     * project. If no name matches, nothing is queued.
     */
    private void queue(String photo, String project) {
        for (LocalImage image : StorageUtil.getImagesFromCameraBucketsUri(RuntimeEnvironment.getApplication())) {
            if (image.getName().equals(photo)) {
                ObjectBoxJobIntentService.addBlobDBImageForUpload(RuntimeEnvironment.getApplication(), new BlobDBImage(
                        image.getPath(), image.getUri().toString(), photo, BlobDBImage.STATE_AWAITING_UPLOAD,
                        image.getMediaStoreID(), project));
            }
        }
    }

    private static void runUploads() {
        UploadJobIntentService.enqueueWork(RuntimeEnvironment.getApplication(),
                new Intent(RuntimeEnvironment.getApplication(), UploadJobIntentService.class));
    }

    /**
     * The upload state of the last queued entry for the photo into the project.
     */
    private int state(String photo, String project) {
        // The loop overwrites the result, so the last match in getAll order wins. Example: a.jpg
        // queued once to Alpha yields that entry's state. With no match the result is 0.
        int state = 0;
        for (BlobDBImage image : queue.getAll()) {
            if (image.filename.equals(photo) && image.uploadpath.equals(project)) {
                state = image.state;
            }
        }
        return state;
    }

    @Test
    public void uploadSettingsAct() throws Exception {
        // With Wi-Fi-only on and a mobile network, a.jpg must stay awaiting and Alpha must stay
        // empty.
        Stage.setting("upload_over_wifi_only", true);
        wifi(false);
        queue("a.jpg", "Alpha");
        runUploads();
        assertEquals(BlobDBImage.STATE_AWAITING_UPLOAD, state("a.jpg", "Alpha"));
        assertEquals(0, uploaded("Alpha").length);

        // The image is 3000 by 2250 pixels (3000 * 3 / 4). Compression on upload must make the
        // server's copy smaller than this file, and delete-on-upload must remove it from the
        // phone.
        File original = Stage.photo(new File(camera, "big.jpg"), "2026-12-01 12:00:00", 3000, Color.BLUE);
        long originalSize = original.length();
        wifi(true);
        Stage.setting("delete_on_upload", true);
        Stage.setting("compress_on_upload", true);
        queue("big.jpg", "Beta");
        runUploads();
        assertEquals(BlobDBImage.STATE_UPLOADED, state("big.jpg", "Beta"));
        assertTrue(new File(Stage.data, "Beta/big.jpg").length() < originalSize);
        assertFalse(original.exists());
        // Now that Wi-Fi is on, the second run also sends the a.jpg entry that the first run held
        // back.
        assertEquals(BlobDBImage.STATE_UPLOADED, state("a.jpg", "Alpha"));
    }

    @Test
    public void uploadStateFollowsTheServersAnswer() {
        queue("a.jpg", "Alpha");
        // No folder Gone exists on the server, so this entry must end in the error state.
        queue("b.jpg", "Gone");
        runUploads();
        assertEquals(BlobDBImage.STATE_UPLOADED, state("a.jpg", "Alpha"));
        assertEquals(BlobDBImage.STATE_ERROR, state("b.jpg", "Gone"));

        // After switching to the internal server and rebuilding the client, the new entry must
        // stay awaiting upload.
        PreferencesHelper.getInstance().setUseInternalServer(true);
        ProjectPix.getInstance().createRetrofitClient();
        queue("b.jpg", "Beta");
        runUploads();
        assertEquals(BlobDBImage.STATE_AWAITING_UPLOAD, state("b.jpg", "Beta"));
    }

    @Test
    public void uploadIsAllowedOnWifiOrWhenNotWifiOnly() {
        // Wi-Fi allows upload in both modes; mobile data allows it only when the Wi-Fi-only flag
        // is false.
        Context context = RuntimeEnvironment.getApplication();
        wifi(true);
        assertTrue(Network.allowUpload(context, true));
        assertTrue(Network.allowUpload(context, false));
        wifi(false);
        assertFalse(Network.allowUpload(context, true));
        assertTrue(Network.allowUpload(context, false));
    }

    /**
     * Waits until the newest dialog shows "Create project", then returns it.
     */
    private static AlertDialog createDialog() {
        Stage.idleUntil(() -> Stage.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Create project") != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newProjectIsCreatedAndThePhotosUploadIntoIt() {
        MainActivity activity = Stage.startMain();
        row(upload(activity), "Create...").performClick();
        AlertDialog create = createDialog();
        EditText name = create.findViewById(R.id.txt_project_name);
        assertEquals("", name.getText().toString());
        assertFalse(create.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The name must be 1 to 255 characters long: 256 x's and the empty name keep the positive
        // button disabled, while 255 x's enable it.
        name.setText(new String(new char[256]).replace('\0', 'x'));
        assertFalse(create.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText(new String(new char[255]).replace('\0', 'x'));
        assertTrue(create.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("");
        assertFalse(create.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A slash makes a nested folder. The photos land in New/Sub, and the project list gains
        // the top-level path "New/".
        name.setText("New/Sub");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Stage.idleUntil(() -> new File(Stage.data, "New/Sub").isDirectory() && uploaded("New/Sub").length == 2);
        Stage.idleUntil(() -> Arrays.stream(ProjectPix.getInstance().getProjectsList()).anyMatch(p -> p.getPath().equals("New/")));
    }

    @Test
    public void existingProjectNameShowsTheServersError() {
        MainActivity activity = Stage.startMain();
        // A long press on a project row opens the create dialog prefilled with that project's path
        // and a slash.
        row(upload(activity), "Alpha").performLongClick();
        AlertDialog create = createDialog();
        EditText name = create.findViewById(R.id.txt_project_name);
        assertTrue(name.getText().toString().startsWith("Alpha/"));
        name.setText("Alpha");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stage.idleUntil(() -> Stage.text(activity.findViewById(R.id.coordinatorLayout), "The project Alpha already exists.") != null);
        // After the server's error, Alpha still holds only Sub: nothing was created or uploaded.
        assertArrayEquals(new String[]{"Sub"}, new File(Stage.data, "Alpha").list());
    }

    /**
     * The photo's content URI, built from its media store id. Throws an AssertionError naming the
     * photo if it is not found.
     */
    private static Uri media(String name) {
        for (LocalImage image : StorageUtil.getImagesFromCameraBucketsUri(RuntimeEnvironment.getApplication())) {
            if (image.getName().equals(name)) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getMediaStoreID());
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void imagesSharedFromAnotherAppUploadIntoTheChosenProject() throws Exception {
        // The project list must be loaded first; two entries means Alpha and Beta.
        new ProjectHelper(RuntimeEnvironment.getApplication()).downloadBlobProjectsList(null, false, false);
        Stage.idleUntil(() -> ProjectPix.getInstance().getProjectsList() != null
                && ProjectPix.getInstance().getProjectsList().length == 2);
        // Three bytes, which no decoder can read as a video.
        Files.write(new File(camera, "v.mp4").toPath(), new byte[]{1, 2, 3});
        ArrayList<Uri> shared = new ArrayList<>(Arrays.asList(media("a.jpg"), media("b.jpg")));
        // a video among the photos, which the bitmap decoder cannot read
        shared.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                StorageUtil.getVideosFromCameraBucketsUri(RuntimeEnvironment.getApplication()).get(0).getMediaStoreID()));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("*/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // Started with the share intent, the activity opens the project choice at once.
        ActivityController<MainActivity> main = Stage.launchMain(share, true);
        choices();
        // the phone turns while the choice is open: the restored choice is the only one
        MainActivity activity = main.recreate().get();
        Stage.idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof BlobProjectSelectionDialog).count());
        // Row 2 is Beta, after "Create..." and Alpha.
        Stage.item(choices(), 2).findViewById(R.id.projectButton).performClick();
        // Both photos and the video must arrive in Beta.
        Stage.idleUntil(() -> uploaded("Beta").length == 2 && new File(Stage.data, "Beta/v.mp4").exists());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannel("PIX_UPLOAD_URI") != null);

        // A single shared image goes to row 1, Alpha, so exactly one file lands there.
        Intent one = new Intent(Intent.ACTION_SEND);
        one.setType("image/jpeg");
        one.putExtra(Intent.EXTRA_STREAM, media("a.jpg"));
        Stage.startMain(one, true);
        Stage.item(choices(), 1).findViewById(R.id.projectButton).performClick();
        Stage.idleUntil(() -> uploaded("Alpha").length == 1);
    }

    @Test
    public void scheduledAlarmUploadsTheQueue() {
        // Starting the activity schedules a repeating alarm every fifteen minutes aimed at
        // UploaderAlarmReceiver.
        MainActivity activity = Stage.startMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals(UploaderAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        queue("a.jpg", "Alpha");
        // Firing the alarm must upload the entry queued just before it.
        alarms.fireAlarm(alarm);
        Stage.idleUntil(() -> uploaded("Alpha").length == 1);
        assertEquals(BlobDBImage.STATE_UPLOADED, state("a.jpg", "Alpha"));
    }

    @Test
    public void clearingTheQueueKeepsOnlyTheUploaded() {
        // One entry per state. The state value doubles as media id and name suffix, so the four
        // entries are distinct.
        for (int state : new int[]{BlobDBImage.STATE_UPLOADED, BlobDBImage.STATE_UPLOADING,
                BlobDBImage.STATE_AWAITING_UPLOAD, BlobDBImage.STATE_ERROR}) {
            queue.put(new BlobDBImage("/f" + state, "content://media/" + state, "f" + state, state, state, "Alpha"));
        }
        MainActivity activity = Stage.startMain();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.action_clear_upload_queue, 0);
        Stage.idle();
        // Clearing removes the uploading, awaiting and error entries and keeps only the uploaded
        // one.
        assertEquals(1, queue.getAll().size());
        assertEquals(BlobDBImage.STATE_UPLOADED, queue.getAll().get(0).state);
    }
}
