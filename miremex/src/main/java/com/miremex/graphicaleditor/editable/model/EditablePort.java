/*
 * Makes a port a drop target for connection ends during editing. connect computes the port's
 * bounds, attaches each hanging source or target end whose point lies inside them, and detaches
 * ends that pointed at this port but now lie outside. validate then checks each hanging end
 * attached to this port through ConnectionHelper, skipping connections that are themselves among
 * the dropped elements; its target test reuses the bounds from the last connect call, so connect
 * must run first for that test to see real bounds.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditablePort extends AbstractGraphicalEditable<OMPort> implements ConnectionConnectable, IOriginable, IValidateable
{
	private OMPort origin;
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	/**
	 * Filled by connect and read again in validate; before any connect it is a zero-size rectangle
	 * at the origin.
	 */
	private PrecisionRectangle bounds = new PrecisionRectangle();

	public EditablePort(OMPort modelObject)
	{
		super(modelObject);
		setOrigin(modelObject);
	}

	@Override
	public OMPort getOrigin()
	{
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement origin)
	{
		this.origin = (OMPort)origin;
	}

	@Override
	public void connect(Set<OMAbstractModelElement> elements)
	{
		ConnectionHelper.getBoundsOf(bounds, getModel());

		for(IHangingConnection connection : hangingConnections)
		{
			// Every hanging connection is cast to EditableConnection, so only editable connections
			// may be passed through setHangingConnections.
			EditableConnection hanging = (EditableConnection)connection;
			if(hanging.isSourceHanging())
			{
				if(bounds.contains(hanging.getSourcePoint()))
				{
					// A source point inside the port's bounds attaches that end to this port.
					hanging.setSource(getOrigin());
				}
				else if(((IConnection)hanging.getModel()).getSource() == getOrigin())
				{
					// An end that already pointed at this port but now lies outside is detached.
					hanging.setSource(null);
				}
			}
			if(hanging.isTargetHanging())
			{
				if(bounds.contains(hanging.getTargetPoint()))
				{
					hanging.setTarget(getOrigin());
				}
				else if(((IConnection)hanging.getModel()).getTarget() == getOrigin())
				{
					hanging.setTarget(null);
				}
			}
		}
	}

	@Override
	public void drop(Set<OMAbstractModelElement> elements)
	{
		//Empty
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> connection)
	{
		this.hangingConnections = connection;
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> elements)
	{
		for(IHangingConnection connection : hangingConnections)
		{
			EditableConnection hanging = (EditableConnection)connection;

			// Connections whose origin is among the dropped elements are skipped.
			if(elements.contains(hanging.getOrigin())) continue;

			IConnection conn = (IConnection)hanging.getModel();

			if(hanging.isSourceHanging())
			{
				if(conn.getSource() == getOrigin() && !ConnectionHelper.validateConnection(getOrigin(), conn.getTarget(), conn))
				{
					return false;
				}
			}

			if(hanging.isTargetHanging())
			{
				// A target end counts only when its point is still inside the bounds from the last
				// connect call and it references this port.
				if(bounds.contains(hanging.getTargetPoint()) && conn.getTarget() == getOrigin() && !ConnectionHelper.validateConnection(conn.getSource(), getOrigin(), conn))
				{
					return false;
				}
			}
		}

		return true;
	}
}
