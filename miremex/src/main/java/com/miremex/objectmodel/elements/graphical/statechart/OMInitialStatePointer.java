/*
 * Declares the statechart arrow that points to an initial state, joining a 2D polyline model, a
 * connection and a state connection. It re-declares the action, point list and endpoint accessors
 * that several of those parents define, so one implementation satisfies all of them at once. The
 * start point, end point and inbound crossed states are exposed only through getters.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.List;

/**
 * Pointer to the initial state
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMInitialStatePointer extends NotEngineClass,
                                               IPolylineModel<OMPoint2D>,
                                               IConnection,
                                               OMAbstractStateConnection {
    /**
     * Returns the code of the action.
     */
    @Override
    public String getAction();

    /**
     * @see #getAction()
     */
    @Override
    public void setAction(String value);


    /**
     * Typed as OMPoint rather than OMPoint2D, although the point list holds OMPoint2D values.
     */
    public OMPoint getEndPoint();


    /**
     * Marked as a calculated peer reference, and it has a getter only, with no matching setter.
     */
    @PeerReference(PeerReference.Type.CALCULATED_ALIEN)
    public List<OMState> getInboundCrossedStates();


    @Override
    public OMPointList<OMPoint2D> getPointList();
    @Override
    public void setPointList(OMPointList<OMPoint2D> pointList);

    @Override
    public IConnectable getSource();
    @Override
    public void setSource(IConnectable source);


    /**
     * Like the end point, this has no setter in this interface.
     */
    public OMPoint getStartPoint();

    @Override
    public IConnectable getTarget();
    @Override
    public void setTarget(IConnectable target);
}
