package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.IColorable;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.units.SpeedUnits;

import java.util.Collection;

/**
 * Point node generally represents an intersections or turns. Can have more than one inputs or outputs.
 */
public interface OMPointNode extends IConnectableNode<OMNetwork>, IFakeableNode, OMAbstractNetworkElement, IColorable {
    /**
     * Retrieves the node's fill color.
     *
     * Applied only if {@link #getColorCode()} returns empty string
     */
    @Override
    Integer getColor();

    /**
     * Sets the node's fill color.
     *
     * Applied only if {@link #getColorCode()} returns empty string
     */
    @Override
    void setColor(Integer argColor);

    /**
     * Retrieves the Color Code property.
     *
     * Used alternatively to {@link IColorable#getColor()} to calculate fill color.
     */
    @Override
    String getColorCode();

    /**
     * Sets the Color Code property.
     *
     * Used alternatively to {@link IColorable#setColor(Integer)} to calculate fill color.
     */
    @Override
    void setColorCode(String argColorCode);

    /**
     * Identifies if this node is just for pathfinding in {@link StandardRoutingNetwork StandardRoutingNetwork} and the model
     * creates no agent from it. This node and all its collective connections are not involved in agent movement as well
     * as in network creation process upon model startup.
     */
    @Override
    boolean isFakeNode();

    /**
     * Sets fakeness property of this node.
     * <p>
     * The node must be freescaled and with no attached as they aren't used in movement.
     * <p>
     * See isFakeNode() documentation for more details.
     */
    @Override
    void setFakeNode(boolean value);

    OMGroup getGroup();

    /**
     * A point node can have several inputs and outputs, so both collections may hold more than one
     * connection.
     */
    @Override
    Collection<IConnection> getIncomingConnections();

    @Override
    Collection<IConnection> getOutgoingConnections();

    /**
     * Radius is a plain double with no unit attached, unlike the speed limit value.
     */
    double getRadius();

    void setRadius(double value);

    /**
     * This flag is paired with getSpeedLimitValue. That value carries its own SpeedUnits, so
     * convert through the unit rather than reading the raw number.
     */
    boolean isSpeedLimit();

    void setSpeedLimit(boolean value);

    IUnitValue<Double, SpeedUnits> getSpeedLimitValue();

    void setSpeedLimitValue(IUnitValue<Double, SpeedUnits> value);
}
