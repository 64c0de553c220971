/*
 * Creates connectors from the ports of an edited embedded object to the connectable references
 * matched to them. When a connector is selected and exactly two ports are matched, that connector
 * is replaced by two connectors that end and start at those ports. Otherwise, each matched port
 * gets a straight two-point connector. Every new connector comes from a nested CreateCommand on
 * container2. undo removes the created connectors and restores any connector that was replaced,
 * and redo does the opposite.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.ui.ElementLocator;
import com.miremex.ui.PointDistanceUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateConnectorCommand extends AbstractCommand {
private EditableEO editableConnector;
private List<OMConnector> createdConnectors = new ArrayList<OMConnector>();
private OMConnector existingConnector;
private OMAbstractContainerElement container2; 

public CreateConnectorCommand(OMAbstractContainerElement parent, EditableEO eEO) {
    super(parent);
    editableConnector = eEO;
    // container2 keeps the parent for every add and remove this command performs.
    container2 = parent;
}

@Override
public void execute() {
    // create all necessary connectors
    GPrecisionPoint p = new GPrecisionPoint();
    GPrecisionPoint q = new GPrecisionPoint();
    Map<OMPort,EmbeddedConnectableReference> map = editableConnector.getPortToObject();
    // With no map, nothing is created, so undo and redo later find an empty createdConnectors
    // list.
    if (map == null)
        return;
    // special case: connector is selected and two of its ports match
    existingConnector = editableConnector.getConnector();
    // Only ports with a non-null matched reference count toward the two-port case.
    Set<OMPort> ports = new HashSet<OMPort>();
    for (OMPort port : map.keySet())
    {
        if (map.get(port) != null)
            ports.add(port);
    }
    if (existingConnector != null && ports.size() == 2)
    {
        // The copy's points are shifted by the connector's position into model coordinates.
        // Example: point (5,0) on a connector at (100,40) becomes (105,40).
        GPointList pl = (GPointList) existingConnector.getPointList().getCopy();
        double dX = existingConnector.getX();
        double dY = existingConnector.getY();

        // move points to model level:
        GPrecisionPoint point = new GPrecisionPoint();
        for (int i = 0; i < pl.size(); i++)
        {
            pl.getPoint(point,i);
            point.translate(dX,dY);
            pl.setPoint(point,i);
        }

        // Which matched port becomes p1 follows the set's iteration order. The length comparison
        // below, not this order, decides which port is the source.
        Iterator<OMPort> it = ports.iterator();
        OMPort p1 = it.next();
        OMPort p2 = it.next();
        GPrecisionPoint p1Gp = new GPrecisionPoint();
        GPrecisionPoint p2Gp = new GPrecisionPoint();
        ElementLocator.locatePort(editableConnector.getModel(), p1, p1Gp);
        ElementLocator.locatePort(editableConnector.getModel(), p2, p2Gp);

        // look where to insert points
        GPrecisionPoint prev = new GPrecisionPoint();
        GPrecisionPoint cur = new GPrecisionPoint();
        double len = 0;
        double len1 = 0;
        double len2 = 0;
        int p1Index = 0;
        int p2Index = 0;

        // cur holds point i and prev holds point i+1. When a port lies within tolerance of that
        // segment, its path length and the following index are recorded; a later matching segment
        // overwrites an earlier match. Example: points (0,0),(10,0),(10,10) with a port at (10,5)
        // give length 10+5=15 and index 2.
        for (int i = 0; i < pl.size()-1; i++)
        {
            pl.getPoint(cur, i);
            pl.getPoint(prev, i+1);
            if (PointDistanceUtilities.distanceToSegment(cur, prev, p1Gp) <= Utilities.PORT_AUTOCONNECT_TOLERANCE)
            {
                len1 = len + cur.getDistance(p1Gp);
                p1Index = i + 1;
            }
            if (PointDistanceUtilities.distanceToSegment(cur, prev, p2Gp) <= Utilities.PORT_AUTOCONNECT_TOLERANCE)
            {
                len2 = len + cur.getDistance(p2Gp);
                p2Index = i + 1;
            }
            len += cur.getDistance(prev);
        }

        int p1Idx = 0;
        int p2Idx = 0;
        OMPort pSource = null;
        OMPort pTarget = null;
        // The port closer to the start along the path becomes the source, and equal lengths go to
        // the else branch. The farther port is inserted at its index plus one because the first
        // insertion shifts later points. Example: indices 1 and 2 insert at 1 and then at 3.
        if (len1 < len2)
        {
            pSource = p1;
            pTarget = p2;
            p1Idx = p1Index;
            p2Idx = p2Index + 1;
            pl.insertPoint(p1Gp, p1Idx);
            pl.insertPoint(p2Gp, p2Idx);
        }
        else
        {
            pSource = p2;
            pTarget = p1;
            p1Idx = p2Index;
            p2Idx = p1Index + 1;
            pl.insertPoint(p2Gp, p1Idx);
            pl.insertPoint(p1Gp, p2Idx);
        }
        // The old connector leaves the container before its two replacements are created.
        container2.removeModelElement(existingConnector);
        OMConnector newConnector1 = createConnector();
        OMConnector newConnector2 = createConnector();
        GPointList pl1 = new GPointList();
        GPointList pl2 = new GPointList();


        // The first list runs from the start up to and including the nearer port. The second runs
        // from the farther port to the end, so the points between the two ports are dropped.
        for (int i = 0; i <= p1Idx; i++)
        {
            pl1.addPoint(pl.getPoint(i));
        }
        for (int i = p2Idx; i < pl.size(); i++)
        {
            pl2.addPoint(pl.getPoint(i));
        }
        // Collinear points are removed only from lists with more than two points.
        if (pl1.size() > 2)
        {
            PointDistanceUtilities.removeCollinearPoints(pl1);
        }
        if (pl2.size() > 2)
        {
            PointDistanceUtilities.removeCollinearPoints(pl2);
        }
        newConnector1.setPointList(pl1);
        // The first connector keeps the old source and ends at the nearer port. The second starts
        // at the farther port and keeps the old target.
        newConnector1.setSource(existingConnector.getSource());
        newConnector1.setTarget(new EmbeddedConnectableReference(editableConnector.getOrigin(), pSource));
        newConnector2.setPointList(pl2);
        newConnector2.setSource(new EmbeddedConnectableReference(editableConnector.getOrigin(), pTarget));
        newConnector2.setTarget(existingConnector.getTarget());

        createdConnectors.add(newConnector1);
        createdConnectors.add(newConnector2);
        return;
    }

    // No connector was replaced, so undo and redo leave any existing connector alone.
    existingConnector = null;
    for (OMPort pt : map.keySet())
    {
        if (map.get(pt) == null)
            continue;

        // p is the port's location on the edited object, and q is the matched port's location on
        // its embedded object. Together they form the new connector's two points.
        ElementLocator.locatePort(editableConnector.getModel(), pt, p);
        EmbeddedConnectableReference ref = map.get(pt);
        ElementLocator.locatePort(ref.getEmbeddedObject(), (OMPort) ref.getItem(), q);
        OMConnector newConnector = createConnector();
        GPointList pl = new GPointList();
        pl.addPoint(p);
        pl.addPoint(q);
        newConnector.setPointList(pl);
        newConnector.setSource(new EmbeddedConnectableReference(editableConnector.getOrigin(), pt));
        newConnector.setTarget(ref);

        createdConnectors.add(newConnector);
    }
}

/**
 * Runs a CreateCommand on container2 immediately, which creates the connector and adds it to the
 * container. The caller then fills in its points and ends.
 */
private OMConnector createConnector() {
    CreateCommand createCommand = new CreateCommand(container2, OMConnector.class);
    createCommand.execute();
    return (OMConnector)createCommand.getCreatedInstance();
}

@Override
public void redo() {
    boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try
    {
        // The replaced connector is taken out again before the created connectors are re-added.
        // Any exception is printed and swallowed, and the transaction is still ended.
        if (existingConnector != null)
        {
            container2.removeModelElement(existingConnector);
        }
        for (OMConnector con : createdConnectors)
        {
            container2.addModelElement(con);
        }
    }
    catch (Exception x) { x.printStackTrace(); }
    finally {
        if (hasTranzaction) {
            MireMexWorkspace.getWorkspace().endTransaction();
        }
    }
}

@Override
public void undo() {
    // Created connectors are removed first, and then a replaced connector, if any, is put back
    // into container2.
    super.undo();
    for (OMConnector con : createdConnectors)
    {
        removeElement(con);
    }
    if (existingConnector != null)
    {
        container2.addModelElement(existingConnector);
    }
}

private void removeElement(OMAbstractModelElement el) {
    // A null element is ignored.
    if (el != null) {
        container2.removeModelElement(el);
    }
}

}
