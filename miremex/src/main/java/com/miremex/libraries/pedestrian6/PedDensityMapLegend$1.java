/*
 * Turns density-map change notifications into legend redraws. Configuration and range changes call
 * the legend's redrawLegend, and plain density updates do nothing.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;

class PedDensityMapLegend$1 implements PedDensityMap.Listener {

    private PedDensityMapLegend legend;

    PedDensityMapLegend$1(PedDensityMapLegend legend) {
        this.legend = legend;
    }

    @Override
    public final void onDensityUpdate() {
    }

    @Override
    public final void onConfigurationChange() {
        this.legend.redrawLegend();
    }

    @Override
    public final void onRangeChange() {
        this.legend.redrawLegend();
    }

    PedDensityMapLegend$1() {
    }

    /**
     * Walks up the owner chain recursively. It returns the nearest owner that is an instance of
     * type, or null once an agent has no owner.
     */
    protected static Agent findOwnerOfType(Agent agent, Class<?> type) {
        Agent owner = agent.getOwner();
        if (owner == null)
            return null;
        if (type.isInstance(owner))
            return owner;
        return findOwnerOfType(owner, type);
    }
}
