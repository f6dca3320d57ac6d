/*
 * Holds the device account fetched through PixClient.getAccount: an id and secret pair, an
 * approval flag, and two server-side switches for internal server use and image download. Only the
 * constructor sets fields; there are no setters.
 */
package com.zenderix.projectpix.model;

import java.io.Serializable;

public class CameraDeviceAccount implements Serializable
{
    private String cfid;
    private String cfsecret;
    private boolean approved;
    private boolean forceinternalserver;
    private boolean allowimagedownload;

    public CameraDeviceAccount()
    {

    }

    public CameraDeviceAccount(String CFID, String CFSecret, boolean approved)
    {
        cfid = CFID;
        cfsecret = CFSecret;
        this.approved = approved;
    }

    /**
     * Returns an empty string instead of null, so callers can use the id without a null check;
     * getCFSecret does the same.
     */
    public String getCFID()
    {
        String retVal = cfid;
        if (retVal == null) {
            retVal = "";
        }

        return retVal;
    }

    public String getCFSecret()
    {
        String retVal = cfsecret;
        if (retVal == null) {
            retVal = "";
        }

        return retVal;
    }

    public boolean isApproved()
    {
        return approved;
    }

    public boolean forceInternalServer()
    {
        return forceinternalserver;
    }

    public boolean allowImageDownload()
    {
        return allowimagedownload;
    }
}
