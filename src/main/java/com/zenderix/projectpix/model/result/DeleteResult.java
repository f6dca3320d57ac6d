/*
 * Carries the outcome of a delete request: whether it happened, whether an error should be shown,
 * and the message to show. Only the deleted flag has a setter.
 */
package com.zenderix.projectpix.model.result;

public class DeleteResult
{
    private boolean deleted;
    private boolean showerror;
    private String errormessage;

    public boolean hasDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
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
