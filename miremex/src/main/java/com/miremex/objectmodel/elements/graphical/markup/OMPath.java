/*
 * Describes a path inside an OMNetwork that is also a connection from a source connectable to a
 * target connectable, drawn as a 3D polyline with optional control points. Bidirectionality and
 * the transporter limit each pair a boolean switch with a string code value. The limits carry
 * extra values: an int count for transporters and a unit value in SpeedUnits for speed. Path width
 * is a unit value in LengthUnits, while line width is a plain double with its own code string.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;

import java.util.Collection;

/**
 * <p>Interface of a path markup element connecting two elements of a network.</p>
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMPath extends IPolylineModel3D, IConnectable, IConnection, OMAbstractNetworkElement, IControlPoints, ILineMaterialEnabled {

    boolean isBidirectional();

    void setBidirectional(boolean bidirectional);

    String getBidirectionalCodeValue();

    void setBidirectionalCodeValue(String bidirectionalCodeValue);

    @Override
    boolean isControlPoints();

    @Override
    void setControlPoints(boolean controlPoints);

    @Override
    Collection<IConnection> getIncomingConnections();

    /**
     * The transporter limit spans three members: this switch, a code string and an int count.
     */
    boolean isLimitNumberOfTransporters();

    void setLimitNumberOfTransporters(boolean limitNumberOfTransporters);

    String getLimitNumberOfTransportersCodeValue();

    void setLimitNumberOfTransportersCodeValue(String limitNumberOfTransportersCodeValue);

    /**
     * The count is a primitive int, so it can never be null, unlike the Integer line color.
     */
    int getLimitNumberOfTransportersValue();

    void setLimitNumberOfTransportersValue(int limitNumberOfTransportersValue);

    /**
     * The color is an Integer rather than an int, so it may be null.
     */
    @Override
    Integer getLineColor();

    @Override
    void setLineColor(Integer lineColor);

    @Override
    String getLineColorCode();

    @Override
    void setLineColorCode(String lineColorCode);

    @Override
    MaterialEnum getLineMaterial();

    @Override
    void setLineMaterial(MaterialEnum lineMaterial);

    /**
     * Line width is a plain double with a separate code string, while the path width below is a
     * unit value.
     */
    double getLineWidth();

    void setLineWidth(double lineWidth);

    String getLineWidthCode();

    void setLineWidthCode(String lineWidthCode);

    @Override
    Collection<IConnection> getOutgoingConnections();

    /**
     * Returns the path type.
     *
     * @return path type
     */
    PathTypeEnum getPathType();

    /**
     * Sets path type.
     *
     * @param pathType path type
     */
    void setPathType(PathTypeEnum pathType);

    /**
     * Returns the list of points describing this path.
     *
     * @return list of points
     */
    @Override
    OMPointList<OMPoint3D> getPointList();

    /**
     * The points are OMPoint3D, unlike the 2D point lists of polygon markups and pathways.
     */
    @Override
    void setPointList(OMPointList<OMPoint3D> pointList);

    /**
     * Source and target come from IConnection and accept any IConnectable, such as another path or
     * a network port.
     */
    @Override
    IConnectable getSource();

    @Override
    void setSource(IConnectable source);

    /**
     * The speed limit pairs this switch with a value in SpeedUnits whose value type is a wildcard.
     */
    boolean isSpeedLimit();

    void setSpeedLimit(boolean speedLimit);

    ICodeUnitValue<?, SpeedUnits> getSpeedLimitValue();

    void setSpeedLimitValue(ICodeUnitValue<?, SpeedUnits> speedLimitValue);

    @Override
    IConnectable getTarget();

    @Override
    void setTarget(IConnectable target);

    /**
     * Returns the width of this path.
     *
     * @return the width of this path
     */
    IUnitValue<Double, LengthUnits> getWidth();

    /**
     * Defines the width of this path.
     *
     * @param width new path width
     */
    void setWidth(IUnitValue<Double, LengthUnits> width);
}
