/*
 * Holds the location of an agent at creation: its network, level, space and point are read once in
 * the constructor and returned as stored. The object reports itself as LocationType.LOCATION_AGENT
 * and formats the space, level and point for logs and for users.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;

public class LocationAgent implements ILocation {
    /**
     * These references are not written by default serialization; the point is.
     */
    @MireMexCustomSerialization
    private final transient Agent agent;
    @MireMexCustomSerialization
    private final transient INetwork network;
    @MireMexCustomSerialization
    private final transient Level level;
    @MireMexCustomSerialization
    private final transient Agent space;
    private final Point xyz;
    private static final long serialVersionUID = 1L;

    public LocationAgent(Agent agent) {
        this.agent = agent;
        this.network = agent.getNetwork();
        this.level = agent.getLevel();
        this.space = agent.getSpace();
        this.xyz = agent.getXYZ();
    }

    @Override
    public INetwork getNetwork() {
        return network;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public Agent getSpace() {
        return space;
    }

    public Point getXYZ() {
        return xyz;
    }

    @Override
    public LocationType getType() {
        return LocationType.LOCATION_AGENT;
    }

    @Override
    public String toString() {
        // Calls getFullName on space, so this and toUserFriendlyString throw NullPointerException
        // when the agent had no space.
        return this.getClass().getSimpleName()
                + "{space=" + space.getFullName()
                + "point=" + xyz + "}";
    }

    @Override
    public String toUserFriendlyString() {
        // A missing level prints as the text "null" instead of failing.
        String agentLevel = level == null ? "null" : level.getName();
        return String.format(
                "{ space = %s, level = %s, point = { %.2f, %.2f, %.2f } }",
                space.getFullName(),
                agentLevel,
                xyz.x, xyz.y, xyz.z
        );
    }
}
