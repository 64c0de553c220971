/*
 * Edits an embedded object inside an active object class, including automatic connection to
 * neighbouring blocks. On activation the editor checks the preference for connecting flow charts
 * by moving a block close to another. When it is on, the editable is marked connected if any
 * satellite connection starts or ends at this object, and it receives the expanded bounds of the
 * other embedded objects. When it is off, the port map and connector are cleared. The built
 * command appends a disconnect when the disconnect operation was used, and it always appends
 * connector creation. Satellite commands are skipped for disconnects, and clones receive a
 * connector command for the copy.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CloneCommand;
import com.miremex.graphicaleditor.commands.CreateConnectorCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.MixedPropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.commands.DisconnectCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.preferences.MireMexPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EOEditor extends GenericEditor {

	public EOEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	public void activate() {
		// Base activation runs first; the preference then decides how the editable is prepared for
		// connecting.
		super.activate();
		EditableEO editableEo = (EditableEO) editable;
		OMEmbeddedObject eo = (OMEmbeddedObject) model;
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock")) {
			boolean hasConnection = hasConnections(eo);
			editableEo.setConnected(hasConnection);
			connectNeighbourBounds(editableEo, eo);
		} else {
			// With the preference off, clearing the port map and connector leaves the editable
			// without automatic connection.
			editableEo.setPortToObject(null);
			editableEo.setConnector(null);
		}
	}

	/**
	 * Returns without changes when this object's class reference is unresolved or its own bounds
	 * are null.
	 */
	private void connectNeighbourBounds(EditableEO editable, OMEmbeddedObject eo) {
		// collect expanded bounds of the other embedded objects
		if (!eo.getAocReference().isResolved() || Utilities.getEoBounds(eo) == null) {
			return;
		}
		// Stays null when no neighbour qualifies, and in that case the editable is left untouched.
		Map<OMEmbeddedObject, GPrecisionRectangle> map = null;
		// The model's parent is cast to an active object class, so this editor expects to sit
		// directly inside one.
		OMActiveObjectClass aoc = (OMActiveObjectClass) model.getParent();
		double autoconnectDist = Utilities.EO_AUTOCONNECT_DISTANCE;
		for (OMEmbeddedObject e : (List<OMEmbeddedObject>) (List) aoc.getEmbeddedObjects()) {
			// Skips this object itself, and skips neighbours whose class reference is unresolved
			// or whose bounds are null.
			if (e != model && e.getAocReference().isResolved()) {
				GPrecisionRectangle bounds = Utilities.getEoBounds(e);
				if (bounds != null) {
					if (map == null) {
						map = new HashMap<OMEmbeddedObject, GPrecisionRectangle>();
					}
					// Grows each neighbour by half the autoconnect distance on every side; e.g. if
					// the distance were 10, a 50x30 rectangle would become 60x40.
					bounds.expand(autoconnectDist / 2, autoconnectDist / 2);
					map.put(e, bounds);
				}
			}
		}
		if (map != null) {
			editable.setPortToObject(new HashMap<>()); // mark as special editable
			editable.setEmbeddedObjectsBounds(map);
		}
	}

	private boolean hasConnections(OMEmbeddedObject eo) {
		boolean hasConnection = false;
		// Only the satellite elements known to this editor are scanned. The loop stops at the
		// first connection whose source or target reference points at this exact object.
		for (OMAbstractModelElement e : satellitesToEditables.keySet()) {
			if (e instanceof IConnection) {
				IConnection c = (IConnection) e;
				if (c.getSource() instanceof EmbeddedConnectableReference && ((EmbeddedConnectableReference) c.getSource()).getEmbeddedObject() == eo) {
					hasConnection = true;
					break;
				}
				if (c.getTarget() instanceof EmbeddedConnectableReference && ((EmbeddedConnectableReference) c.getTarget()).getEmbeddedObject() == eo) {
					hasConnection = true;
					break;
				}
			}
		}
		return hasConnection;
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {
		if (operation == DisconnectOperation.class) {
			return true;
		}
		return super.supportsOperation(operation);
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> operation) {
		if (CloneOperation.class.equals(operation)) {
		}
		return super.createOperation(operation);
	}

	@Override
	public EditCommand createCommand() {
		EditCommand command = super.createCommand();
		EditableEO feedbackEo = (EditableEO) editable;
		// The disconnect is appended only when the last operation recorded on the editable was the
		// disconnect operation.
		if (feedbackEo.getOperationClass() == DisconnectOperation.class) {
			command.addExtraCommand(new DisconnectCommand((OMEmbeddedObject) model));
		}
		// Connector creation is always appended, using the container field when set and the
		// viewer's container element otherwise.
		command.addExtraCommand(new CreateConnectorCommand(container == null ? getViewer().getContainerElement() : container, feedbackEo));
		return command;
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected MixedPropertyChangeCommand createSatelletesCommand(IEditable editable) {
		// For a disconnect no satellite property command is built; every other operation is
		// handled by the base editor.
		if (feedback.getOperationClass() == DisconnectOperation.class) {
			return null;
		}
		return super.createSatelletesCommand(editable);
	}

	/**
	 * The copy's getOrigin reads the clone command's first created instance at call time, so it
	 * must only be used after the command has created its instances; otherwise next() throws
	 * NoSuchElementException.
	 */
	public void addCloneExtraCommand(final CloneCommand c) {
		final EditableEO feedbackEo = (EditableEO) editable;
		EditableEO eoCreated = new EditableEO(feedbackEo.getModel()) {
			@Override
			public OMEmbeddedObject getOrigin() {
				return (OMEmbeddedObject) c.getCreatedInstances().iterator().next();
			}
		};
		eoCreated.setPortToObject(feedbackEo.getPortToObject()); // set the same connections as in original EO
		eoCreated.setConnector(feedbackEo.getConnector()); // set the same connector
		c.addExtraCommand(new CreateConnectorCommand(getViewer().getContainerElement(), eoCreated));
	}

}
