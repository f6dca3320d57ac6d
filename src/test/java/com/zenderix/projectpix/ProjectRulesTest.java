/*
 * Runs as plain JVM tests with no Android runtime, on models parsed by Gson from JSON. They check
 * how ProjectHelper flattens a project's subfolders into indented names, and how paths are trimmed
 * and encoded for request URLs.
 */
package com.zenderix.projectpix;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zenderix.projectpix.helper.ProjectHelper;
import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.BlobProject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the server's projects and images that the lists and URLs rest on.
 */
public class ProjectRulesTest {

    /**
     * A tree of A with B (which holds C) and D, with levels 0, 1 and 2 that drive the indentation.
     */
    private static final BlobProject PROJECT = new Gson().fromJson("{'path': 'A/', 'foldername': 'A', 'level': 0, "
            + "'subfolders': [{'path': 'A/B/', 'foldername': 'B', 'level': 1, 'subfolders': ["
            + "{'path': 'A/B/C/', 'foldername': 'C', 'level': 2, 'subfolders': []}]}, "
            + "{'path': 'A/D/', 'foldername': 'D', 'level': 1, 'subfolders': []}]}", BlobProject.class);

    private static List<String> tabbedNames(List<BlobProject> projects) {
        List<String> names = new ArrayList<>();
        for (BlobProject project : projects) {
            names.add(project.getTabbedNameForSelection());
        }
        return names;
    }

    @Test
    public void subfoldersComeNestedEachBeforeItsOwnOrFirstLevelOnly() {
        // The full walk is depth first, so C comes right after its parent B and before D. Each
        // level adds two spaces: "  B" at level 1, "    C" at level 2. With true, only level 1 is
        // kept.
        assertEquals(List.of("  B", "    C", "  D"), tabbedNames(ProjectHelper.loopThroughProjectSubFolders(PROJECT, false)));
        assertEquals(List.of("  B", "  D"), tabbedNames(ProjectHelper.loopThroughProjectSubFolders(PROJECT, true)));
    }

    @Test
    public void pathsForTheUrlsDropOneTrailingSlashAndEncodeSlashes() {
        assertEquals("A/B", PROJECT.getSubFolders()[0].getPathWithoutTrailingSlash());
        // Only one trailing slash is dropped, so "A//" becomes "A/".
        assertEquals("A/", new Gson().fromJson("{'path': 'A//'}", BlobProject.class).getPathWithoutTrailingSlash());
        // Paths are form-encoded: a space becomes "+" and a slash "%2F", so the whole path travels
        // as one query value.
        assertEquals("A+B%2Fc+d.jpg", new Gson().fromJson("{'path': 'A B/c d.jpg'}", BlobImage.class).getEncodedPath());
        assertEquals("A%2Fx.jpg", new Gson().fromJson("{'previewimage': 'A/x.jpg'}", BlobProject.class).getEncodedPreviewImagePath());
    }
}
