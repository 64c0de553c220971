/*
 * Declares a condition data object as an expression string plus an enabled flag, each with a
 * getter and a setter.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMConditionBase extends OMDataObject {

    public boolean isEnabled();

    public void setEnabled(final boolean enabled);

    public String getExpression();

    public void setExpression(final String expression);
}
