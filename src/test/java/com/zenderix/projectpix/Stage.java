package com.zenderix.projectpix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenderix.projectpix.standin.ProjectServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The stand-ins the tests run the app against: the project server on the port the strings name.
 */
public final class Stage {
    public static final File data = new File("target/test-server-data");
    private static ProjectServer server;

    public static ProjectServer server() {
        if (server == null) {
            wipe(data);
            server = new ProjectServer(data, 8780);
            server.start();
        }
        return server;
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
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void close() {
        ProjectPix.getInstance().getBoxStore().close();
    }
}
