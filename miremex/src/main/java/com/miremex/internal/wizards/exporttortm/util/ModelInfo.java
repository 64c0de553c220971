/*
 * Wraps a ModelInfoData in a Response; toString shows the data when isOK holds, otherwise the base
 * response text.
 */
package com.miremex.internal.wizards.exporttortm.util;

/**
 * Response carrying model info data
 */
public class ModelInfo extends Response
{
    private ModelInfoData data;

    public ModelInfoData getData ()
    {
        return data;
    }

    @Override
    public String toString ()
    {
        return "ModelInfo: " + (isOK () ? data : super.toString ());
    }
}
