/*
 * Carries an array of ModelDefinition in a Response; toString lists them via Arrays.toString when
 * isOK holds, else defers to Response.
 */
package com.miremex.internal.wizards.exporttortm.util;

import java.util.Arrays;

public class Models extends Response
{
    private ModelDefinition[] data;

    public ModelDefinition[] getData ()
    {
        return data;
    }

    @Override
    public String toString ()
    {
        return "Models: " + (isOK () ? Arrays.toString (data) : super.toString ());
    }
}
