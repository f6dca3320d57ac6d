/*
 * Carries an update outcome, whether to show an error, and its message; only the updated flag has
 * a setter.
 */
package com.zenderix.projectpix.model.result;

public class PostUpdateResult
{
    private boolean updated;
    private boolean showerror;
    private String errormessage;

    public boolean hasUpdated()
    {
        return updated;
    }

    public void setUpdated(boolean updated)
    {
        this.updated = updated;
    }

    public boolean showError()
    {
        return showerror;
    }

    public String getErrorMessage()
    {
        return errormessage;
    }
}
