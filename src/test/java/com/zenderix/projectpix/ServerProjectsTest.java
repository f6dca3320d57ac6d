/*
 * Drives the projects tab, a project's image screen, the viewer and downloads against a local
 * server returned by Stage.server(). Folders under Stage.data appear as projects and their files
 * as images. Before each test Alpha gets photos on two days plus an empty Sub, and Beta gets one
 * photo. Image requests are checked for the device's access headers through the server's request
 * log. close stops the extra failing server, when one was started, before resetting the stage.
 */
package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;
import com.zenderix.projectpix.adapter.BlobGalleryAdapter;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.LocalImage;
import com.zenderix.projectpix.standin.ProjectServer;
import com.zenderix.projectpix.ui.BlobProjectImagesActivity;
import com.zenderix.projectpix.ui.BlobViewActivity;
import com.zenderix.projectpix.ui.MainActivity;
import com.zenderix.projectpix.util.AccountManager;
import com.zenderix.projectpix.util.ActivityRequests;
import com.zenderix.projectpix.util.PreferencesHelper;
import com.zenderix.projectpix.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerProjectsTest {

    /**
     * Its request log is what requested and the listing checks read.
     */
    private ProjectServer server;
    /**
     * Set by only one test, so close stops it only when it exists.
     */
    private HttpServer failing;

    @Before
    public void projects() throws Exception {
        server = Stage.server();
        Stage.photo(new File(Stage.data, "Alpha/a.jpg"), "2026-12-01 10:00:00");
        Stage.photo(new File(Stage.data, "Alpha/b.jpg"), "2026-12-01 11:00:00");
        Stage.photo(new File(Stage.data, "Alpha/c.jpg"), "2026-12-03 09:00:00");
        new File(Stage.data, "Alpha/Sub").mkdirs();
        Stage.photo(new File(Stage.data, "Beta/d.jpg"), "2026-12-02 09:00:00");
    }

    @After
    public void close() throws Exception {
        if (failing != null) {
            failing.stop(0);
        }
        Stage.reset();
    }

    /**
     * Whether the server was asked for that image, of that type, with this device's access headers.
     */
    private boolean requested(String path, int type, String cfid) {
        for (ProjectServer.Request request : server.requests()) {
            if (request.path.startsWith("/api/BlobImage") && path.equals(request.param("path"))
                    && String.valueOf(type).equals(request.param("type"))
                    && cfid.equals(request.headers.get("CF-Access-Client-ID"))
                    && ("secret-" + cfid).equals(request.headers.get("CF-Access-Client-Secret"))) {
                return true;
            }
        }
        return false;
    }

    private static MainActivity projectsTab() {
        MainActivity activity = Stage.startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_projects);
        return activity;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) Stage.item(list, position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Switches to the internal server on port 8781 and rebuilds the client so its calls go there;
     * with nothing listening on that port, the calls fail.
     */
    private static void serverDown() {
        PreferencesHelper.getInstance().setUseInternalServer(true);
        ProjectPix.getInstance().createRetrofitClient();
    }

    @Test
    public void projectsShowWithPreviewsRefreshAndOpenTheirFolders() throws Exception {
        // Going by the later tests, the arguments are the access id, whether to use the internal
        // server and whether downloads are allowed.
        Stage.device("alpha-id", false, false);
        MainActivity activity = projectsTab();
        RecyclerView list = Stage.list(activity, R.id.projectListingRecyclerView, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", name(list, 0));
        assertEquals("Beta", name(list, 1));
        // Each card's preview is fetched as a thumbnail with the device's headers: a.jpg for
        // Alpha, d.jpg for Beta.
        Stage.idleUntil(() -> requested("Alpha/a.jpg", BlobImage.TYPE_THUMB, "alpha-id"));
        Stage.idleUntil(() -> requested("Beta/d.jpg", BlobImage.TYPE_THUMB, "alpha-id"));

        new File(Stage.data, "Gamma").mkdirs();
        // An empty folder still counts as a project, and "R&D" checks that an ampersand in a path
        // reaches the server intact; refreshing raises the count from two to four.
        Stage.photo(new File(Stage.data, "R&D/r1.jpg"), "2026-12-04 09:00:00");
        Stage.pullToRefresh((SwipeRefreshLayout) list.getParent());
        Stage.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        Stage.idleUntil(() -> requested("R&D/r1.jpg", BlobImage.TYPE_THUMB, "alpha-id"));

        // A project with subfolders offers a choice of itself and its subfolders, indented as in
        // ProjectRulesTest. Choosing "  Sub" opens the images screen for a result with
        // "Alpha/Sub", with no trailing slash.
        Stage.item(list, 0).findViewById(R.id.thumbnail).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("Alpha", choices.getAdapter().getItem(0));
        assertEquals("  Sub", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult sub = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BlobProjectImagesActivity.class.getName(), sub.intent.getComponent().getClassName());
        assertEquals(ActivityRequests.RC_VIEW_PROJECT_IMAGES_REQUEST, sub.requestCode);
        assertEquals("Alpha/Sub", sub.intent.getBundleExtra("bundle").getString("path"));

        // Beta has no subfolder, so a tap opens its images screen straight away.
        Stage.item(list, 1).findViewById(R.id.thumbnail).performClick();
        Intent beta = shadowOf(activity).getNextStartedActivity();
        assertEquals("Beta", beta.getBundleExtra("bundle").getString("path"));
    }

    @Test
    public void projectListingErrorShowsOnTheMainScreen() throws Exception {
        // First with nothing on 8781, so the connection fails; then a server there answers 500.
        // Both must show the message, and the refresh spinner must stop.
        serverDown();
        MainActivity activity = projectsTab();
        Stage.idleUntil(() -> Stage.text(activity.findViewById(R.id.coordinatorLayout), "The list could not be loaded.") != null);

        // a server that answers with an error status
        failing = HttpServer.create(new InetSocketAddress("localhost", 8781), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        MainActivity answered = projectsTab();
        Stage.idleUntil(() -> Stage.text(answered.findViewById(R.id.coordinatorLayout), "The list could not be loaded.") != null);
        assertFalse(((SwipeRefreshLayout) answered.findViewById(R.id.projectListingRecyclerView).getParent()).isRefreshing());
    }

    /**
     * Starts the images screen the way the listing does, with the path in a Bundle under the
     * "bundle" extra.
     */
    private static BlobProjectImagesActivity folder(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlobProjectImagesActivity.class);
        intent.putExtra("bundle", bundle);
        return Stage.start(BlobProjectImagesActivity.class, intent);
    }

    private static BlobImage image(RecyclerView list, int position) {
        return ((BlobGalleryAdapter) list.getAdapter()).getItem(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void projectImagesShowByDayNewestFirst() {
        RecyclerView list = Stage.list(folder("Alpha"), R.id.onlinePhotoRecyclerView, 1);
        // Five rows: two day headers and the three Alpha photos.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("3 December 2026", text(Stage.item(list, 0), R.id.groupText));
        assertEquals("c.jpg", image(list, 1).getFileName());
        assertEquals("1 December 2026", text(Stage.item(list, 2), R.id.groupText));
        assertEquals("b.jpg", image(list, 3).getFileName());
        assertEquals("a.jpg", image(list, 4).getFileName());
    }

    @Test
    public void emptyFolderShowsTheEmptyTextAndAFailedListingAMessage() throws Exception {
        BlobProjectImagesActivity empty = folder("Alpha/Sub");
        // Waits until the listing for Sub has reached the server, then idles so the empty reply is
        // applied before the empty text is checked.
        Stage.idleUntil(() -> server.requests().stream().anyMatch(r -> "Alpha/Sub".equals(r.param("path"))));
        Stage.idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyTextView).getVisibility());

        // the server's folder is emptied, then the list pulled to refresh
        BlobProjectImagesActivity beta = folder("Beta");
        RecyclerView list = Stage.list(beta, R.id.onlinePhotoRecyclerView, 1);
        // The file is removed on the server side only, so the refresh must replace the old row
        // with an empty list.
        new File(Stage.data, "Beta/d.jpg").delete();
        Stage.pullToRefresh((SwipeRefreshLayout) list.getParent());
        Stage.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, beta.findViewById(R.id.emptyTextView).getVisibility());

        serverDown();
        BlobProjectImagesActivity down = folder("Alpha");
        Stage.idleUntil(() -> Stage.text(down.getWindow().getDecorView(), "The list could not be loaded.") != null);
    }

    @Test
    public void tappingAnImageOpensTheViewerOnIt() throws Exception {
        Stage.device("alpha-id", false, false);
        MainActivity main = Stage.startMain();
        // Waits until the account holds alpha-id before opening the folder, so the viewer's image
        // request carries its headers.
        Stage.idleUntil(() -> AccountManager.getAccount(main).getCFID().equals("alpha-id"));
        BlobProjectImagesActivity activity = folder("Alpha");
        RecyclerView list = Stage.list(activity, R.id.onlinePhotoRecyclerView, 1);
        // Row 3 is b; the viewer pages hold only images (c, b, a), so b is page 1 and its large
        // image must be requested.
        ViewPager2 pager = Stage.openViewer(activity, list, 3, BlobViewActivity.class, 1);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = Stage.item(pages, 1);
        assertEquals("Alpha", text(page, R.id.project));
        assertEquals("b.jpg", text(page, R.id.filename));
        assertEquals("1 December 2026", text(page, R.id.date));
        Stage.idleUntil(() -> requested("Alpha/b.jpg", BlobImage.TYPE_LARGE, "alpha-id"));
        pager.setCurrentItem(2, false);
        assertEquals("a.jpg", text(Stage.item(pages, 2), R.id.filename));
    }

    /**
     * Selects c and b in the folder Alpha and chooses Download.
     */
    private BlobProjectImagesActivity download() {
        BlobProjectImagesActivity activity = folder("Alpha");
        RecyclerView list = Stage.list(activity, R.id.onlinePhotoRecyclerView, 1);
        // Row 1 is c and row 3 is b; the long press starts selection so the tap adds b.
        Stage.item(list, 1).findViewById(R.id.thumbnail).performLongClick();
        Stage.item(list, 3).findViewById(R.id.thumbnail).performClick();
        Stage.idle();
        Stage.text(activity.getWindow().getDecorView(), "Download").performClick();
        return activity;
    }

    private static List<String> galleryNames() {
        List<String> names = new ArrayList<>();
        for (LocalImage image : StorageUtil.getImagesFromCameraBucketsUri(RuntimeEnvironment.getApplication())) {
            names.add(image.getName());
        }
        return names;
    }

    @Test
    public void allowedDeviceDownloadsTheSelectedImagesToTheGallery() throws Exception {
        Stage.phone();
        Stage.device("alpha-id", false, true);
        download();
        // The confirmation dialog appears only after an asynchronous step, so the test waits for
        // it to be showing before confirming.
        Stage.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // each is scanned once it is saved
        Stage.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 2);
        // The images are saved in the DCIM root under their own names, and the byte length must
        // match the server's file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(Stage.dcim(), "b.jpg").getAbsolutePath()));
        assertEquals(2, galleryNames().size());
        assertTrue(galleryNames().contains("b.jpg"));
        assertTrue(galleryNames().contains("c.jpg"));
        assertEquals(new File(Stage.data, "Alpha/c.jpg").length(), new File(Stage.dcim(), "c.jpg").length());
    }

    @Test
    public void deviceNotAllowedIsDeniedTheDownload() throws Exception {
        Stage.phone();
        Stage.device("alpha-id", false, false);
        download();
        Stage.idleUntil(() -> "This device may not download images.".equals(ShadowToast.getTextOfLatestToast()));
        // After the denial, no file may appear in DCIM, whether the folder exists or not.
        assertFalse(Stage.dcim().exists() && Stage.dcim().list().length > 0);
    }

    @Test
    public void deviceAccountSetsTheAccessHeadersAndTheServer() throws Exception {
        // An account with the internal-server flag set switches the client to port 8781, and the
        // access id and secret are stored with it.
        Stage.device("beta-id", true, false);
        MainActivity activity = Stage.startMain();
        Stage.idleUntil(() -> AccountManager.getAccount(activity).getCFID().equals("beta-id"));
        assertEquals("secret-beta-id", AccountManager.getAccount(activity).getCFSecret());
        assertTrue(PreferencesHelper.getInstance().useInternalServer());
        assertEquals("http://localhost:8781/api/BlobProject",
                ProjectPix.pixClient.getBlobProjects().request().url().toString());

        // Back on 8780, a real call reaches the logged server, whose latest request must carry
        // both access headers.
        PreferencesHelper.getInstance().setUseInternalServer(false);
        ProjectPix.getInstance().createRetrofitClient();
        ProjectPix.pixClient.getBlobProjects().execute();
        ProjectServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals("/api/BlobProject", last.path);
        assertEquals("beta-id", last.headers.get("CF-Access-Client-ID"));
        assertEquals("secret-beta-id", last.headers.get("CF-Access-Client-Secret"));
    }
}
