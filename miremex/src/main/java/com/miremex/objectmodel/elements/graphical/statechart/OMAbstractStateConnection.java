/*
 * Declares the contract shared by connections between statechart elements: an action code string,
 * a path of 2D points, and source and target endpoints typed as IConnectable. It joins IConnection
 * with the statechart element contract and re-declares the endpoint accessors from IConnection.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

/**
 * Connections to be added between states
 */
public interface OMAbstractStateConnection extends IConnection, OMAbstractStateChartElement {

    public String getAction();

    public void setAction(String action);


    /**
     * The path uses OMPoint2D, unlike the 3D point lists of line shapes.
     */
    public OMPointList<OMPoint2D> getPointList();
    public void setPointList(OMPointList<OMPoint2D> pointList);

    @Override
    public IConnectable getSource();
    @Override
    public void setSource(IConnectable source);

    @Override
    public IConnectable getTarget();
    @Override
    public void setTarget(IConnectable target);

}
