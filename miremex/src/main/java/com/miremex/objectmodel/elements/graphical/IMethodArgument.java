/*
 * Reads and replaces the list of OMMethodArgument entries that describe a method's arguments.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.List;

public interface IMethodArgument {
    List<OMMethodArgument> getArguments();
    void setArguments(List<OMMethodArgument> arguments);
}
