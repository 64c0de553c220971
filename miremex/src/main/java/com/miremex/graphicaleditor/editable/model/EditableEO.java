/*
 * Lets the graphical editor attach connections and connectors to the ports and public items of an
 * embedded object's active object class while that object is being moved, cloned or disconnected.
 * connect runs two phases: first it tries to auto-connect ports, preferring a parent connector
 * that passes near two of the object's ports (findPassingConnector) and otherwise the closest
 * public port on an overlapping embedded object (autoConnectPorts), recording the result in the
 * portToObject map; then it attaches hanging connector ends that fall inside an item's bounds.
 * Auto-connection only runs after setPortToObject and setEmbeddedObjectsBounds have supplied their
 * maps, and setOperationClass and setConnected steer which phase applies. validate later checks
 * every hanging end attached to this object.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.engine.UtilitiesCollection;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.ElementLocator;
import com.miremex.util.EclipseGeometry;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableEO extends AbstractGraphicalEditable<OMEmbeddedObject> implements ConnectionConnectable, IOriginable, IValidateable
{
	/**
	 * Element that new references are built against; it starts as the constructor argument but
	 * setOrigin can replace it, while the inherited model stays unchanged.
	 */
	private OMEmbeddedObject origin;
	/**
	 * Empty by default, so connect and validate loop over nothing until setHangingConnections
	 * supplies a set.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	/**
	 * Null until setPortToObject is called, and while null the auto-connect phase is skipped; a
	 * key is a port of the class, and a null value means that port has no auto-connect target.
	 */
	private Map<OMPort, EmbeddedConnectableReference> portToObject = null;
	/**
	 * Connector matched by findPassingConnector in the latest connect call; connect resets it to
	 * null first, so a stale match is never reported.
	 */
	private OMConnector connector;

	//This fields are for autoconnecting to ports.
	private Map<OMEmbeddedObject, GPrecisionRectangle> embeddedObjectsBounds = null;
	/**
	 * Scratch rectangle reused for every item in connect, holding that item's bounds moved to this
	 * object's position.
	 */
	private GPrecisionRectangle tempBounds = new GPrecisionRectangle();
	/**
	 * Compared against DisconnectOperation, CloneOperation and MoveOperation to decide whether
	 * auto-connection runs and whether portToObject is cleared.
	 */
	private Class<?> operationClass;
	private boolean connected = false; // true if eo was connected, false - otherwize

	public EditableEO(OMEmbeddedObject origin)
	{
		super(origin);
		this.origin = origin;
	}

	public Map<OMPort, EmbeddedConnectableReference> getPortToObject()
	{
		return portToObject;
	}

	public void setPortToObject(Map<OMPort, EmbeddedConnectableReference> portToObject)
	{
		this.portToObject = portToObject;
	}

	@Override
	public OMEmbeddedObject getOrigin()
	{
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement origin)
	{
		this.origin = (OMEmbeddedObject)origin;
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> connection)
	{
		this.hangingConnections = connection;
	}

	@Override
	public void connect(Set<OMAbstractModelElement> editables)
	{
		connector = null;
		// With an unresolved class reference there are no ports or items to match, so both the
		// auto-connect phase and the hanging-connection phase are skipped.
		if(!model.getAocReference().isResolved())
		{
			return;
		}

		OMActiveObjectClass aoc = origin.getAocReference().getElement();

		//minimum autoconnect to one port
		boolean onePortOfConnector = (!connected && operationClass != DisconnectOperation.class) || (connected && (operationClass == DisconnectOperation.class || operationClass == CloneOperation.class));
		//autoconnect to connectors
		if(portToObject != null && embeddedObjectsBounds != null && origin.getParent() instanceof OMActiveObjectClass && onePortOfConnector && !findPassingConnector(aoc, (OMActiveObjectClass)origin.getParent()))
		{
			// Reached only when both maps are set, the parent is an active object class, the
			// operation allows it (not yet connected and not disconnecting, or already connected
			// and disconnecting or cloning) and no passing connector was found; because of
			// short-circuiting, findPassingConnector runs only after the earlier conditions pass.
			autoConnectPorts(aoc); //if nothing found
		}

		// Checked after auto-connection, so port mappings are still computed when no connection is
		// hanging.
		if(hangingConnections.isEmpty())
		{
			return;
		}

		// The content offset is subtracted when shifting item bounds; for an object at (100, 50)
		// with offset (10, 5), each item's bounds move by (90, 45).
		GPoint offset = ElementLocator.getContentOffset(aoc, null);

		// Candidates are ports, flows, auxiliary variables and stock variables; only those whose
		// public flag is set can take a connector end.
		Collection<OMAbstractGraphicalElement> items = new JointCollection<>(aoc.getPorts(), aoc.getFlows(), aoc.getAuxVariables(), aoc.getStockVariables());
		items = UtilitiesCollection.filter(items, omg -> omg.isPublicFlag());

		PrecisionRectangle itemBounds = new PrecisionRectangle();
		for(OMAbstractGraphicalElement element : items)
		{
			ConnectionHelper.getBoundsOf(itemBounds, element);
			EclipseGeometry.setBounds(tempBounds, itemBounds);
			tempBounds.translate(getX() - offset.x, getY() - offset.y);
			// Each candidate item is cast to IConnectable to build the reference a connector end
			// will hold.
			EmbeddedConnectableReference reference = new EmbeddedConnectableReference(origin, (IConnectable)element);

			for(IHangingConnection hanging : hangingConnections)
			{
				// Only EditableConnector ends are matched here; other hanging connections are
				// ignored.
				if(hanging instanceof EditableConnector == false)
				{
					continue;
				}

				EditableConnector connection = (EditableConnector)hanging;
				if(connection.isSourceHanging())
				{
					// A source point inside the item's shifted bounds attaches the end to this
					// item and drops the item's entry from portToObject; removing a key that is
					// not there has no effect.
					if(EclipseGeometry.contains(tempBounds, connection.getSourcePoint()))
					{
						connection.setSource(reference);
						if (portToObject != null)
							portToObject.remove(element);
					}
					else if(reference.equals(connection.getModel().getSource()))
					{
						// The source already pointed at this item but its point now lies outside
						// the bounds, so the end is detached.
						connection.setSource(null);
					}
				}
				if(connection.isTargetHanging())
				{
					// Target ends follow the same attach-or-detach rule as source ends.
					if(EclipseGeometry.contains(tempBounds, connection.getTargetPoint()))
					{
						connection.setTarget(reference);
						if (portToObject != null)
							portToObject.remove(element);
					}
					else if(reference.equals(connection.getModel().getTarget()))
					{
						connection.setTarget(null);
					}
				}
			}
		}
	}

	/**
	 * For each parent connector, counts ports whose location lies within
	 * PORT_AUTOCONNECT_TOLERANCE of one of its segments; the first connector matching two ports is
	 * stored in connector, both ports are mapped to references to themselves on this model, and
	 * true is returned, otherwise false.
	 */
	private boolean findPassingConnector(OMActiveObjectClass aoc, OMActiveObjectClass parent)
	{
		boolean connectMinimumToOnePort = false;
		this.connector = null;
		GPrecisionPoint portLocation = new GPrecisionPoint();
		GPrecisionPoint firstConnectorVertex = new GPrecisionPoint();
		GPrecisionPoint secondConnectorVertex = new GPrecisionPoint();

		GPrecisionRectangle connectorBounds = new GPrecisionRectangle();
		GPrecisionRectangle eoBounds = Utilities.getEoBounds(model);
		PrecisionRectangle connectorBoundsTmp = new PrecisionRectangle();
		double delta = Utilities.PORT_AUTOCONNECT_TOLERANCE;
		// The object's bounds grow by the tolerance on each side, so connectors just outside the
		// object still pass the intersection test.
		eoBounds.expand(delta, delta);

		for(OMConnector c : parent.getConnectors())
		{
			for(OMPort port : aoc.getPorts())
			{	
				// Every port mapping is reset to null at the start of each connector's pass, so
				// only the connector that matches leaves entries behind.
				portToObject.put(port, null);
			}
			
			// During a disconnect, connectors whose resolved source or target is already this
			// object are skipped, so the connector being detached cannot reattach at once.
			if (operationClass == DisconnectOperation.class)
			{
				if ((c.getTarget() instanceof EmbeddedConnectableReference) && ((EmbeddedConnectableReference)(c.getTarget())).isResolved() && ((EmbeddedConnectableReference)(c.getTarget())).getEmbeddedObject() == getOrigin())
					continue;
				if ((c.getSource() instanceof EmbeddedConnectableReference) && ((EmbeddedConnectableReference)(c.getSource())).isResolved() && ((EmbeddedConnectableReference)(c.getSource())).getEmbeddedObject() == getOrigin())
					continue;
			}

			ConnectionHelper.getBoundsOf(connectorBoundsTmp, c);
			EclipseGeometry.setBounds(connectorBounds, connectorBoundsTmp);

			// Connectors whose bounds miss the expanded object bounds cannot pass near a port and
			// are skipped before the per-segment work.
			if(!connectorBounds.intersects(eoBounds)) continue;

			GPointList points = (GPointList) c.getPointList().getCopy();

			// Each vertex is shifted by the connector's x and y before the segment distance tests.
			for (int i = 0; i < points.size(); i++)
			{
				points.getPoint(firstConnectorVertex, i);
				firstConnectorVertex.translate(c.getX(), c.getY());
				points.setPoint(firstConnectorVertex, i);
			}

			int numIntersect = 0;
			OMPort firstPort = null;
			OMPort secondPort = null;
			for (OMPort port : aoc.getPorts())
			{
				// Once two ports match, the remaining ports are not examined.
				if (numIntersect == 2) break;

				ElementLocator.getPortLocation(model, port, portLocation);
				// Segments join vertex i to vertex i + 1, so a connector with fewer than two
				// points has no segments and matches nothing.
				for (int i = 0; i < points.size() - 1; i++)
				{
					points.getPoint(firstConnectorVertex, i);
					points.getPoint(secondConnectorVertex, i + 1);
					if (PointDistanceUtilities.distanceToSegment(firstConnectorVertex, secondConnectorVertex, portLocation) <= Utilities.PORT_AUTOCONNECT_TOLERANCE)
					{
						if (numIntersect == 0)
							firstPort = port;
						else
							secondPort = port;

						numIntersect++;
						// Leaving the segment loop after the first hit counts each port at most
						// once.
						break;
					}
				}
			}

			if (numIntersect == 2)
			{
				connectMinimumToOnePort = true;
				this.connector = c;
				portToObject.put(firstPort, new EmbeddedConnectableReference(getModel(), firstPort));
				portToObject.put(secondPort, new EmbeddedConnectableReference(getModel(), secondPort));
				break;
			}
		}

		return connectMinimumToOnePort;
	}

	/**
	 * Resets every port mapping, then compares each public port of this class with each public
	 * port of every embedded object whose bounds overlap this object's bounds widened by half
	 * EO_AUTOCONNECT_DISTANCE; only the single closest pair under EO_AUTOCONNECT_DISTANCE is
	 * stored.
	 */
	private void autoConnectPorts(OMActiveObjectClass aoc)
	{
		for(OMPort port : aoc.getPorts())
		{	
			portToObject.put(port, null);
		}

		GPrecisionPoint portLocation = new GPrecisionPoint();
		GPrecisionPoint targetPortLocation = new GPrecisionPoint();
		GPrecisionRectangle eoBounds = Utilities.getEoBounds(model);
		double delta = Utilities.EO_AUTOCONNECT_DISTANCE / 2.0;
		eoBounds.expand(delta, delta);

		OMPort portToConnect = null;
		OMEmbeddedObject eoToConnect = null;
		OMPort targetPortToConnect = null;
		double minDistance = Utilities.EO_AUTOCONNECT_DISTANCE;
		// Starting above the limit lets the first pair under EO_AUTOCONNECT_DISTANCE be accepted;
		// after that only a strictly closer pair replaces it, so on a tie the earliest pair is
		// kept.
		double distance = minDistance + 10;

		for(OMEmbeddedObject eo : embeddedObjectsBounds.keySet())
		{
			if(eoBounds.intersects(embeddedObjectsBounds.get(eo)))
			{
				for(OMPort port : aoc.getPorts())
				{
					for(OMPort targetPort : eo.getAocReference().getElement().getPorts())
					{
						if (!targetPort.isPublicFlag() || !port.isPublicFlag()) continue;
						ElementLocator.getPortLocation(model, port, portLocation);
						ElementLocator.getPortLocation(eo, targetPort, targetPortLocation);
						double d = distanceBetween(portLocation, targetPortLocation);
						if(d < minDistance && distance > d)
						{
							distance = d;
							portToConnect = port;
							targetPortToConnect = targetPort;
							eoToConnect = eo;
						}
					}
				}
			}
		}

		// If no pair came under the limit, every port stays mapped to null.
		if(portToConnect != null)
		{
			portToObject.put(portToConnect, new EmbeddedConnectableReference(eoToConnect, targetPortToConnect));
		}
	}


	/**
	 * For points (0, 0) and (10, 10) this returns hypot(9, 10) ≈ 13.45, and a purely horizontal
	 * gap of 10 counts as 9.
	 */
	private double distanceBetween(GPrecisionPoint firstPoint, GPrecisionPoint secondPoint)
	{
		//horizontal offset is weighted slightly less than vertical offset
		final double portsKProximity = 0.9;
		double startX = firstPoint.preciseX();
		double startY = firstPoint.preciseY();
		return Math.hypot(portsKProximity * (secondPoint.preciseX() - startX), secondPoint.preciseY() - startY);
	}

	@Override
	public void drop(Set<OMAbstractModelElement> elements)
	{
		//Empty
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> elements)
	{
		// Returns false on the first hanging end that points at this object and that
		// ConnectionHelper rejects; connectors whose origin is itself in elements are skipped.
		for(IHangingConnection hanging : hangingConnections)
		{
			if(hanging instanceof EditableConnector == false)
			{
				continue;
			}

			if(elements.contains(((IOriginable)hanging).getOrigin()))
			{
				continue;
			}

			EditableConnector connection = (EditableConnector)hanging;
			if(connection.isSourceHanging() && connection.getModel().getSource() instanceof EmbeddedConnectableReference)
			{

				EmbeddedConnectableReference source = (EmbeddedConnectableReference)connection.getModel().getSource();

				if(source.getEmbeddedObject() == getOrigin())
				{
					if(!ConnectionHelper.validateConnection(source, connection.getModel().getTarget(), connection.getModel()))
					{
						return false;
					}
				}
			}

			if(connection.isTargetHanging() && connection.getModel().getTarget() instanceof EmbeddedConnectableReference)
			{
				EmbeddedConnectableReference target = (EmbeddedConnectableReference)connection.getModel().getTarget();

				if(target.getEmbeddedObject() == getOrigin())
				{
					if(!ConnectionHelper.validateConnection(connection.getModel().getSource(), target, connection.getModel()))
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	public void setEmbeddedObjectsBounds(Map<OMEmbeddedObject, GPrecisionRectangle> embeddedObjectsBounds)
	{
		this.embeddedObjectsBounds = embeddedObjectsBounds;
	}

	public OMConnector getConnector()
	{
		return connector;
	}

	public void setConnector(OMConnector connector)
	{
		this.connector = connector;
	}

	public Class<?> getOperationClass()
	{
		return operationClass;
	}

	public void setOperationClass(Class<?> operationClass)
	{
		// Port mappings collected under a clone or disconnect are cleared when the operation
		// switches to a move.
		if ((this.operationClass == CloneOperation.class || this.operationClass == DisconnectOperation.class) && operationClass == MoveOperation.class && portToObject != null)
		{
			portToObject.clear();
		}
		this.operationClass = operationClass;
	}
	
	/**
	 * Combined with operationClass in connect to decide whether auto-connection runs.
	 */
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}
}
