/*
 * Holds an error number and message pair; hasError looks only at errno, so a message without a
 * number counts as no error.
 */
package com.miremex.internal.application.licenseserver;

public class Error
{
    /**
     * Protected so subclasses can fill it and include it in their own toString.
     */
    protected String errno = null;
    protected String error = null;

    public boolean hasError()
    {
        // A non-null error string alone does not make this true.
        return errno != null;
    }
    
    public String getErrno()
    {
        return errno;
    }
    
    public String getError()
    {
        return error;
    }
    
    public String toString()
    {
        return String.format("errno: %s, error: %s", errno, error);
    }
}
