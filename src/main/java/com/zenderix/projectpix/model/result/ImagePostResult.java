/*
 * Reply to PixClient.uploadBlobImage; the share upload service counts an item only when uploaded
 * is true. noretry has no setter.
 */
package com.zenderix.projectpix.model.result;

public class ImagePostResult
{
    private boolean uploaded;
    private boolean noretry;

    public boolean getUploaded()
    {
        return uploaded;
    }

    public void setUploaded(boolean uploaded)
    {
        this.uploaded = uploaded;
    }

    public boolean noRetry()
    {
        return noretry;
    }
}
