/*
 * Describes one image or video stored in a remote project folder, as returned in arrays by the
 * images endpoint of PixClient. Type checks read the file extension of path. An item with no path
 * is treated as a non-image entry, whose nonimagetype holds the group or header code. Ordering and
 * display dates both come from the timestamp string through Util's UTC-to-local conversion, so
 * compareTo sorts oldest first by that converted date.
 */
package com.zenderix.projectpix.model;

import com.zenderix.projectpix.util.Util;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Date;

import timber.log.Timber;

public class BlobImage implements Serializable, Comparable<BlobImage>
{
    public static final int TYPE_LARGE = 1;
    public static final int TYPE_THUMB = 2;

    private String filename;
    private String path;
    private String folder;
    private int nonimagetype;
    private String timestamp;

    public static final int NONIMAGE_TYPE_GROUP = 1;
    public static final int NONIMAGE_TYPE_HEADER = 2;

    public String getFileName()
    {
        return filename;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Returns path URL-encoded as UTF-8, so "a b/c.jpg" becomes "a+b%2Fc.jpg"; if encoding throws,
     * the exception is logged and the raw path is returned instead.
     */
    public String getEncodedPath()
    {
        String retVal = path;
        try {
            retVal = URLEncoder.encode(path, "UTF-8");
        }
        catch (Exception e) {
            Timber.d(e);
        }

        return retVal;
    }

    public String getFolder()
    {
        return folder;
    }

    /**
     * The extension checks lowercase the path first, so "IMG.GIF" and "img.gif" both match.
     */
    public boolean isGif()
    {
        return path.toLowerCase().endsWith(".gif");
    }

    public boolean isVideo()
    {
        return path.toLowerCase().endsWith(".mp4");
    }

    public boolean isPng()
    {
        return path.toLowerCase().endsWith(".png");
    }

    public int getNonImageType()
    {
        return nonimagetype;
    }

    public void setNonImageType(int nonimagetype)
    {
        this.nonimagetype = nonimagetype;
    }

    public boolean isImage()
    {
        boolean retVal = true;
        if (path == null || path.isEmpty()) {
            retVal = false;
        }

        return retVal;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(BlobImage o)
    {
        Date thisDate = getTimestampDate();
        Date oDate = o.getTimestampDate();
        return thisDate.compareTo(oDate);
    }

    public Date getTimestampDate()
    {
        return Util.convertUTCDateToLocalDate(timestamp);
    }

    public String getLocalDisplayTimestamp()
    {
        return Util.convertUTCDateToLocalDayMonth(timestamp);
    }
}
