/*
 * Minimal location contract: a membership test plus generated-code callbacks for when an agent's
 * leading edge enters and its trailing edge exits.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;

public interface IMaterialPointLocation<A extends Agent> {

    boolean contains(Agent agent);

    @MireMexInternalCodegenAPI
    void onLeadingEdgeEnter(A agent);

    @MireMexInternalCodegenAPI
    void onTrailingEdgeExit(A agent);
}
