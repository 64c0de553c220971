/*
 * Extends the point-location contract for many agents at once: a count, indexed and list access,
 * removal, and callbacks for a trailing edge entering and a leading edge leaving.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.List;

public interface IMaterialAreaLocation<A extends Agent> extends IMaterialPointLocation<A> {

    int size();

    A getAgent(int index);

    List<A> getAgents();

    boolean removeAgent(Agent agent);

    @MireMexInternalCodegenAPI
    void onTrailingEdgeEnter(A agent);

    @MireMexInternalCodegenAPI
    void onLeadingEdgeExit(A agent);
}
