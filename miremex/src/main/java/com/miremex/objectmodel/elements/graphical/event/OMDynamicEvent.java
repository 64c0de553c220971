/*
 * Combines engine-class presentation, method arguments and the shared event fields, and redeclares
 * the argument list accessors with the concrete OMMethodArgument element type.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.IMethodArgument;

import java.util.List;

public interface OMDynamicEvent extends IEngineClassPresenter, IMethodArgument, OMAbstractEvent {

    @Override
    List<OMMethodArgument> getArguments();

    @Override
    void setArguments(List<OMMethodArgument> arguments);
}
