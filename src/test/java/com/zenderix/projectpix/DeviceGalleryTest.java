package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.zenderix.projectpix.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceGalleryTest {

    @After
    public void close() throws Exception {
        Stage.reset();
    }

    @Test
    public void galleryShowsCameraItemsByDay() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        Stage.photo(new File(camera, "a.jpg"), "2026-12-01 10:00:00");
        Stage.photo(new File(camera, "b.jpg"), "2026-12-01 11:00:00");
        Stage.photo(new File(camera, "c.jpg"), "2026-12-03 09:00:00");
        MainActivity activity = Stage.startMain();
        RecyclerView list = activity.findViewById(R.id.onlinePhotoRecyclerView);
        Stage.idleUntil(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
