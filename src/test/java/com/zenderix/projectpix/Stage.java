package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.bumptech.glide.Glide;

import com.zenderix.projectpix.standin.MediaStoreStandIn;
import com.zenderix.projectpix.standin.ProjectServer;
import com.zenderix.projectpix.ui.MainActivity;
import com.zenderix.projectpix.util.ActivityRequests;
import com.zenderix.projectpix.util.PreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The stand-ins the tests run the app against, and the steps a user takes.
 */
public final class Stage {
    public static final File data = new File("target/test-server-data");
    private static ProjectServer server;

    /**
     * The project server on the port the strings name, over an emptied data folder.
     */
    public static ProjectServer server() {
        if (server == null) {
            server = new ProjectServer(data, 8780);
            server.start();
        }
        for (File child : data.listFiles()) {
            wipe(child);
        }
        return server;
    }

    public static File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * The phone's storage, as on a phone the folder of DCIM, with the media store stand-in over it.
     */
    public static void phone() {
        Path storage = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("phone");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /**
     * MainActivity started as the launcher starts it, on the phone, with the storage permission
     * granted.
     */
    public static MainActivity startMain() {
        return startMain(null, true);
    }

    public static MainActivity startMain(Intent intent, boolean storagePermission) {
        return launchMain(intent, storagePermission).get();
    }

    /**
     * The controller of MainActivity started as startMain starts it, to recreate it as turning the
     * phone does.
     */
    public static ActivityController<MainActivity> launchMain(Intent intent, boolean storagePermission) {
        Application app = RuntimeEnvironment.getApplication();
        phone();
        if (storagePermission) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Taps the thumbnail at the grid position, checks that it asks for the viewer at the page, and
     * starts that viewer there; the pager it shows.
     */
    public static ViewPager2 openViewer(Activity activity, RecyclerView list, int position,
                                        Class<? extends Activity> viewerClass, int page) {
        item(list, position).findViewById(R.id.thumbnail).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(viewerClass.getName(), started.intent.getComponent().getClassName());
        assertEquals(ActivityRequests.RC_VIEWER_REQUEST, started.requestCode);
        assertEquals(page, started.intent.getIntExtra("position", -1));
        ViewPager2 pager = start(viewerClass, started.intent).findViewById(R.id.pager);
        assertEquals(page, pager.getCurrentItem());
        return pager;
    }

    /**
     * A JPEG of the given size and colour, taken at the given UTC time.
     */
    public static File photo(File file, String utc, int width, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        file.setLastModified(format.parse(utc).getTime());
        return file;
    }

    public static File photo(File file, String utc) throws Exception {
        return photo(file, utc, 40, Color.RED);
    }

    /**
     * This device's entry in the server's devices file.
     */
    public static void device(String cfid, boolean forceInternalServer, boolean allowImageDownload) throws Exception {
        String json = "{\"" + PreferencesHelper.getInstance().getDeviceUID() + "\": {\"cfid\": \"" + cfid
                + "\", \"cfsecret\": \"secret-" + cfid + "\", \"approved\": true, \"forceinternalserver\": "
                + forceInternalServer + ", \"allowimagedownload\": " + allowImageDownload + "}}";
        Files.write(new File(data, "devices.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A switch of the settings screen, as it stores it.
     */
    public static void setting(String key, boolean on) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, on).commit();
    }

    public static void wipe(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                wipe(child);
            }
        }
        file.delete();
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list's items once it holds more than the given number.
     */
    public static RecyclerView list(Activity activity, int id, int moreThan) {
        idleUntil(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount() > moreThan);
        return activity.findViewById(id);
    }

    /**
     * The view of the list item at the position, laid out.
     */
    public static View item(RecyclerView list, int position) {
        idle();
        if (list.findViewHolderForAdapterPosition(position) != null) {
            return list.findViewHolderForAdapterPosition(position).itemView;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view that shows exactly this text, in the tree under root.
     */
    public static View text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pulls the list down, as a swipe does.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Ends the test's app: once its background tasks are done its store closes, and the
     * process-wide singletons it set up go with it.
     */
    public static void reset() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            Thread.sleep(20);
        }
        ProjectPix.getInstance().getBoxStore().close();
        // Glide outlives the test's app: its caches would answer the next test's thumbnails
        Glide.tearDown();
        Field preferences = PreferencesHelper.class.getDeclaredField("sInstance");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }
}
