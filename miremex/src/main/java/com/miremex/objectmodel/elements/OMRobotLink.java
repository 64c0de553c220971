/*
 * Copyable robot link with a settable, nullable length and a read-only name.
 */
package com.miremex.objectmodel.elements;

import com.miremex.util.ICopiable;

public interface OMRobotLink extends OMDataObject, ICopiable
{
    public Double getLength();
    public void setLength(Double argument);
    
    public String getName();
}
