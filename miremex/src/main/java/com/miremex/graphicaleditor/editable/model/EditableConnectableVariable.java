/*
 * Makes a variable an endpoint that connections can attach to during editing. The model element
 * passed in becomes the origin, and the set of hanging connections is supplied from outside
 * through setHangingConnections. connect recomputes the variable's bounds, then attaches or
 * detaches each hanging end depending on whether its end point lies inside them. validate reuses
 * the bounds stored by the last connect call to check that ends resting on this variable still
 * form valid connections.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableConnectableVariable extends EditableVariable implements ConnectionConnectable, IOriginable, IValidateable {
	
	public static final int PARAMETER = 2;
	public static final int PLAIN_VARIABLE = 3;
	public static final int AUX_VARIABLE = 4;
	public static final int STOCK_VARIABLE = 5;
	public static final int SHADOW_VARIABLE = 6;
	
	/**
	 * Only the x and y properties are reported as affected by edits of this element.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(
			new String[] {"x", "y"});
	
	private OMVariable origin;
	/**
	 * Starts as the immutable empty set, so connect and validate loop zero times until
	 * setHangingConnections supplies a set.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	/**
	 * Reused buffer filled by connect; validate reads whatever connect last stored, which is an
	 * empty rectangle before the first connect.
	 */
	private PrecisionRectangle bounds = new PrecisionRectangle();
	
	public EditableConnectableVariable(OMVariable omConnectable, int rule) {
		super(omConnectable, rule);
		// The wrapped model becomes the origin, which the hanging-connection checks compare
		// against by identity.
		setOrigin(omConnectable);
	}
	
	
	@Override
	public OMVariable getOrigin() {
		return origin;
	}
	
	@Override
	public void setOrigin(OMAbstractModelElement origin) {
		// Throws ClassCastException if the element is not an OMVariable.
		this.origin = (OMVariable)origin;
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
	
	
	@Override
	public void connect(Set<OMAbstractModelElement> ignoredElements) {
		// Bounds are refreshed from the current model before any end is tested against them.
		ConnectionHelper.getBoundsOf(bounds, getModel());
		// Each hanging connection is cast to EditableConnection, so any other implementation
		// throws here.
		for (IHangingConnection hangingconn : hangingConnections) {
			EditableConnection connection = (EditableConnection)hangingconn;
			// A hanging end inside the bounds attaches to this variable; one outside is cleared
			// only if it points at this variable, so ends resting on other elements are left
			// alone.
			if (connection.isSourceHanging()) {
				if (bounds.contains(connection.getSourcePoint()))
					connection.setSource(getOrigin());
				else if (((IConnection)connection.getModel()).getSource() == getOrigin())
					connection.setSource(null);
			}
			if (connection.isTargetHanging()) {
				if (bounds.contains(connection.getTargetPoint()))
					connection.setTarget(getOrigin());
				else if (((IConnection)connection.getModel()).getTarget() == getOrigin())
					connection.setTarget(null);
			}
		}
	}

	/**
	 * Dropping a variable leaves its connections as they are; ends are attached and detached in
	 * connect.
	 */
	@Override
	public void drop(Set<OMAbstractModelElement> ignoredElements) {
		//	do nothing
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		this.hangingConnections = hangingConnections;
	}
	
	@Override
	public boolean validate(Set<OMAbstractModelElement> deletedObjects) {
		for (IHangingConnection hangingconn : hangingConnections) {
			EditableConnection connection = (EditableConnection)hangingconn;
			// Connections whose origin is among the deleted objects are skipped.
			if (!deletedObjects.contains(connection.getOrigin())) {
				IConnection connectionModel = (IConnection)connection.getModel();
				// Fails when a hanging source end rests on this variable and ConnectionHelper
				// rejects a connection from this variable to the current target.
				if (connection.isSourceHanging() && connectionModel.getSource() == getOrigin()
						&& !ConnectionHelper.validateConnection(getOrigin(), connectionModel.getTarget(), connectionModel))
					return false;
				// The target check also requires the target point to lie inside the bounds stored
				// by the last connect.
				if (connection.isTargetHanging() && bounds.contains(connection.getTargetPoint())
						&& connectionModel.getTarget() == getOrigin()
						&& !ConnectionHelper.validateConnection(connectionModel.getSource(), getOrigin(), connectionModel))
					return false;
			}
		}
		// Also true when there are no hanging connections.
		return true;
	}
}
