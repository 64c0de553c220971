/*
 * Holds the data for one rack-system program as a serializable value: the acting agent, an
 * optional target agent, the storage, timings, load and side flags, an aisle position and a point.
 * The full constructor leaves the cell address (unit, level, bay, depth) at zero until setTarget
 * copies it from a CellPointer.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Storage;

import java.io.Serializable;

public class AbstractProgramInfo implements IProgramInfo, Serializable {
    private static final long serialVersionUID = 1L;
    Agent agent;
    Agent targetAgent;
    Storage storage;
    double duration;
    int unit;
    int level;
    int bay;
    int depth;
    double loadTime;
    double unloadTime;
    boolean isLoaded;
    boolean isFrontSide;
    double aislePosition;
    Point position;


    public AbstractProgramInfo(Agent agent, Agent targetAgent, Storage storage, double duration, double loadTime, double unloadTime, boolean isLoaded, boolean isFrontSide, double aislePosition, Point position) {
        this.agent = agent;
        this.targetAgent = targetAgent;
        this.storage = storage;
        this.duration = duration;
        this.loadTime = loadTime;
        this.unloadTime = unloadTime;
        this.isLoaded = isLoaded;
        this.isFrontSide = isFrontSide;
        this.aislePosition = aislePosition;
        this.position = position;
    }

    /**
     * Leaves every field at its Java default, so aislePosition is 0 and isMoveToAisle returns
     * true.
     */
    public AbstractProgramInfo() {

    }

    boolean hasTargetAgent() {
        if (targetAgent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Agent getAgent() {
        return agent;
    }

    @Override
    public void setTarget(CellPointer target) {
        // Copies the four coordinates into this object's fields, replacing any earlier target; a
        // null target throws NullPointerException.
        unit = target.getUnit();
        level = target.getLevel();
        bay = target.getBay();
        depth = target.getDepth();
    }

    // -1 means no aisle position is set
    public boolean isMoveToAisle() {
        // Exact comparison, so any other value, including 0, counts as a move to the aisle.
        if (aislePosition != -1) return true;
        else return false;
    }
}
