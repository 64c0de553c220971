/*
 * Lets a caller give an action the model point to act at.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.objectmodel.elements.geometry.GPoint;

public interface ILocationAction
{
    public void setLocation(GPoint point);
}
