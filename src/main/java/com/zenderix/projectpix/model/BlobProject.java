/*
 * Describes a project folder in a tree, with its depth level, path, display name, preview image
 * and nested subfolders. The second constructor builds a placeholder "Create..." entry with no
 * subfolders, which isCreateFolderItem recognises by that exact name. Level drives both the
 * indented name used for selection lists and a padding value.
 */
package com.zenderix.projectpix.model;

import java.io.Serializable;
import java.net.URLEncoder;

import timber.log.Timber;

public class BlobProject implements Serializable
{
    public static final int TYPE_HEADER = 0;
    private int level;
    private String path;
    private String foldername;
    private String previewimage;
    private BlobProject[] subfolders;

    public BlobProject()
    {

    }

    public BlobProject(int level, String createPath)
    {
        this.level = level;
        this.path = createPath;
        foldername = "Create...";
        this.subfolders = new BlobProject[0];
    }

    public boolean isCreateFolderItem()
    {
        boolean retVal = false;
        if (foldername.equals("Create..."))
            retVal = true;

        return retVal;
    }

    public int getLevel()
    {
        return level;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Drops a single trailing slash: "photos/site/" gives "photos/site", and "a//" gives "a/".
     */
    public String getPathWithoutTrailingSlash()
    {
        return path.replaceAll("/$", "");
    }

    public String getName()
    {
        return getPathWithoutTrailingSlash();
    }

    public String getFolderName()
    {
        return foldername;
    }

    public String getPreviewImagePath()
    {
        return previewimage;
    }

    public String getEncodedPreviewImagePath()
    {
        String retVal = previewimage;
        try {
            retVal = URLEncoder.encode(previewimage, "UTF-8");
        }
        catch (Exception e) {
            Timber.d(e);
        }

        return retVal;
    }

    public BlobProject[] getSubFolders()
    {
        return subfolders;
    }

    /**
     * Indents by two spaces per level, so level 2 yields four spaces before the folder name.
     */
    public String getTabbedNameForSelection()
    {
        String spaces = repeat(level * 2, " ");
        return spaces + getFolderName();
    }

    public int getLevelPadding()
    {
        return level * 10;
    }

    /**
     * Builds a string of count NUL characters and swaps each one for with; a count of zero gives
     * an empty string.
     */
    private static String repeat(int count, String with)
    {
        return new String(new char[count]).replace("\0", with);
    }
}
