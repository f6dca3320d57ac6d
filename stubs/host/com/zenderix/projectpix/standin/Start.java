// The start command's launcher (not a test): brings up the project server stand-in over a data
// folder, then has Robolectric, the host here, launch the manifest's launcher activity with the real
// Application over the media store stand-in, and writes a PNG of the screen.
//   properties: projectpix.serverData, projectpix.phoneData (the phone's storage, DCIM inside it),
//   projectpix.screen (the PNG)
package com.zenderix.projectpix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Start {

    public static void main(String[] args) {
        // the phone's VM: Retrofit then hands its callbacks to the main thread, as on a phone
        System.setProperty("java.vm.name", "Dalvik");
        ProjectServer server = new ProjectServer(new File(System.getProperty("projectpix.serverData")), 8780);
        server.start();
        Result result = JUnitCore.runClasses(Launch.class);
        server.stop();
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
        public static class Launch {
        @Test
        public void launch() throws Exception {
            ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("projectpix.phoneData")).toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(new File(System.getProperty("projectpix.phoneData")).toPath());
            Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // the lists load in the background
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("projectpix.screen"));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The screen: " + png.getAbsolutePath());
        }
    }
}
