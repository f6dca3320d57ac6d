/*
 * Reply to PixClient.createBlobProject: a created flag, an error flag and message, and the path of
 * the new project.
 */
package com.zenderix.projectpix.model.result;

public class PostCreateBlobProjectResult
{
    private boolean created;
    private boolean showerror;
    private String errormessage;
    private String path;

    public boolean hasCreated()
    {
        return created;
    }

    public void setCreated(boolean created)
    {
        this.created = created;
    }

    public boolean showError()
    {
        return showerror;
    }

    public String getErrorMessage()
    {
        return errormessage;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Strips one trailing slash, so "new/" becomes "new".
     */
    public String getPathWithoutTrailingSlash()
    {
        return path.replaceAll("/$", "");
    }
}
