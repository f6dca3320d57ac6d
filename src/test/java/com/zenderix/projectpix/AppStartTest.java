/*
 * Checks that app start opens the object store, builds the server client and fetches the project
 * list in the background. It also checks that start records each subfolder path for offline use.
 * The folders made once before the class are expected back as the two projects.
 */
package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.util.PreferencesHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void projectsOnServer() {
        Stage.server();
        // Alpha gets one subfolder so that both the first project's subfolder list and the offline
        // set have an entry to check.
        new File(Stage.data, "Alpha/Sub").mkdirs();
        new File(Stage.data, "Beta").mkdirs();
    }

    @After
    public void close() throws Exception {
        Stage.reset();
    }

    @Test
    public void startFetchesAndCachesTheProjectList() {
        ProjectPix app = ProjectPix.getInstance();
        assertFalse(app.getBoxStore().isClosed());
        assertNotNull(ProjectPix.pixClient);
        // The list is filled asynchronously, so the test waits until it is set rather than reading
        // it right after start.
        Stage.idleUntil(() -> app.getProjectsList() != null);
        BlobProject[] projects = app.getProjectsList();
        assertEquals(2, projects.length);
        // Project paths keep a trailing slash, "Alpha/" not "Alpha", and the offline entry checked
        // below uses the same form, "Alpha/Sub/".
        assertEquals("Alpha/", projects[0].getPath());
        assertEquals("Sub", projects[0].getSubFolders()[0].getFolderName());
        assertEquals(true, PreferencesHelper.getInstance().getOfflineProjects().contains("Alpha/Sub/"));
    }
}
