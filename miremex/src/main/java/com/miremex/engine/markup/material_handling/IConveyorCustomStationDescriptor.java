/*
 * Descriptor for a custom conveyor station, offering two hooks used by generated code: where an
 * arriving agent is located, and a callback when it enters.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.markup.ConveyorCustomStationAgentLocation;

public interface IConveyorCustomStationDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {

    @MireMexInternalCodegenAPI
    ConveyorCustomStationAgentLocation agentLocation(A agent);

    @MireMexInternalCodegenAPI
    void onEnter(A agent);
}
