/*
 * Carries a create outcome and an optional error to display; unlike the project variant it holds
 * no path, and only created has a setter.
 */
package com.zenderix.projectpix.model.result;

public class PostCreateResult
{
    private boolean created;
    private boolean showerror;
    private String errormessage;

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
}
