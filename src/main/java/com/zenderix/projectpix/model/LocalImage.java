/*
 * Describes a media item on the device, found by file path or by a MediaStore id and content URI,
 * along with its upload state. Timestamp handling matches BlobImage: compareTo orders by the date
 * Util derives from the timestamp string. Items with no path and no URI count as non-images, such
 * as group entries marked by nonimagetype.
 */
package com.zenderix.projectpix.model;

import android.net.Uri;

import com.zenderix.projectpix.util.Util;

import java.io.Serializable;
import java.util.Date;

public class LocalImage implements Serializable, Comparable<LocalImage>
{
    private String path;
    private String name;
    private int uploadstate;
    private String timestamp;
    private Date lastmodified;
    private long mediastoreid;
    private String uri;
    private int nonimagetype;

    public static final int NONIMAGE_TYPE_GROUP = 1;

    /**
     * Upload state starts at 0; the meaning of other values is set by the callers of
     * setUploadState.
     */
    public LocalImage()
    {
        uploadstate = 0;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Both extension checks return false when path is null and lowercase it first, so "CLIP.MP4"
     * counts as a video.
     */
    public boolean isGif()
    {
        boolean retVal = false;
        if (path != null)
            retVal = path.toLowerCase().endsWith(".gif");

        return retVal;
    }

    public boolean isVideo()
    {
        boolean retVal = false;
        if (path != null)
            retVal = path.toLowerCase().endsWith(".mp4");

        return retVal;
    }

    public int getNonImageType()
    {
        return nonimagetype;
    }

    public void setNonImageType(int nonimagetype)
    {
        this.nonimagetype = nonimagetype;
    }

    /**
     * A URI alone is enough to count as an image, even with an empty path; without a URI, the path
     * must be non-null and non-empty.
     */
    public boolean isImage()
    {
        boolean retVal = false;

        if (uri != null)
            retVal = true;
        else {
            if (path != null && !path.isEmpty()) {
                retVal = true;
            }
        }

        return retVal;
    }

    public int getUploadState()
    {
        return uploadstate;
    }

    public void setUploadState(int state)
    {
        uploadstate = state;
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
    public int compareTo(LocalImage o)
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

    public void setLastModified(Date lastmodified)
    {
        this.lastmodified = lastmodified;
    }

    public Date getLastModified()
    {
        return lastmodified;
    }

    public long getMediaStoreID()
    {
        return mediastoreid;
    }

    public void setMediaStoreID(long mediastoreid)
    {
        this.mediastoreid = mediastoreid;
    }

    /**
     * The URI is stored as a String and parsed on each call; Android's Uri class does not
     * implement Serializable, which this class does.
     */
    public Uri getUri()
    {
        return Uri.parse(uri);
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }
}
