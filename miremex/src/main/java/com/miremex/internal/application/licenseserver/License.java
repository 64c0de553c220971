/*
 * Extends the error pair with four license fields, all null until populated; only the message has
 * a setter, and toString lists every field except the message.
 */
package com.miremex.internal.application.licenseserver;

public class License extends Error
{
    private String ldata = null;
    private String msg = null;
    private String mds = null;
    private String lli = null;

    public String getLicenseData()
    {
        return ldata;
    }

    public String getMessage()
    {
        return this.msg;
    }

    public void setMessage(String msg)
    {
        this.msg = msg;
    }

    public String getModelDataSignature()
    {
        return mds;
    }

    public String getLicenseInfo()
    {
        return lli;
    }

    public String toString()
    {
        // Leaves out msg, so a message set through setMessage does not appear in this output.
        return String.format("errno: %s, error: %s, ldata: %s, mds: %s, lli: %s", errno, error, ldata, mds, lli);
    }
}
