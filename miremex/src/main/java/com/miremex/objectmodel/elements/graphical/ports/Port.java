/*
 * Holds a port's editable settings: incoming and outgoing message types, code for the receive and
 * send actions, a custom-port flag, and constructor code that is read and written through getCode
 * and setCode rather than a field. Each field setter reads the old value, assigns, and fires a
 * change event named after the field's @Property. Connections are tracked in two lists that the
 * getters return directly. The class-referencable parent is searched for upward only when the port
 * has a parent.
 */
package com.miremex.objectmodel.elements.graphical.ports;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A port of an agent type through which messages or agents pass.
 */
public class Port extends AbstractGraphicalElement implements OMPort {


	/**
	 * Returned as is by getIncomingConnections, so whoever wires connections edits this list
	 * directly and no event fires for it.
	 */
	private final List<IConnection> incomingConnections = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.INCOMING_MESSAGE_TYPE)
	@Property("Incoming Message Type")
	private String incomingMessageType;

	/**
	 * The action code is held as plain text; nothing here parses or checks it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Incoming Message Type")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_RECEIVE_ACTION)
	@Property("On Receive Action")
	private String onReceiveAction;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Receive Action")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_SEND_ACTION)
	@Property("On Send Action")
	private String onSendAction;

	private final List<IConnection> outgoingConnections = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Send Action")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.OUTGOING_MESSAGE_TYPE)
	@Property("Outgoing Message Type")
	private String outgoingMessageType;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Outgoing Message Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CUSTOM_PORT)
	@Property("Custom Port")
	private boolean customPort;

	public Port() {
		super();
	}

	/**
	 * A detached port returns null at once without searching.
	 */
	@Override
	public IClassReferencable getClassReferencableParent() {
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public String getConstructorCode() {
		return getCode("Constructor Code");
	}

	@Override
	public void setConstructorCode(String constructorCode) {
		setCode("Constructor Code", constructorCode);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return incomingConnections;
	}

	@Override
	public String getIncomingMessageType() {
		return incomingMessageType;
	}

	@Override
	public void setIncomingMessageType(String incomingMessageType) {
		String old = this.incomingMessageType;
		this.incomingMessageType = incomingMessageType;
		firePropertyChange("Incoming Message Type", old, incomingMessageType);
	}

	@Override
	public String getOnReceiveAction() {
		return onReceiveAction;
	}

	@Override
	public void setOnReceiveAction(String onReceiveAction) {
		String old = this.onReceiveAction;
		this.onReceiveAction = onReceiveAction;
		firePropertyChange("On Receive Action", old, onReceiveAction);
	}

	@Override
	public String getOnSendAction() {
		return onSendAction;
	}

	@Override
	public void setOnSendAction(String onSendAction) {
		String old = this.onSendAction;
		this.onSendAction = onSendAction;
		firePropertyChange("On Send Action", old, onSendAction);
	}

	/**
	 * Like the incoming list, this returns the live list, not a copy.
	 */
	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return outgoingConnections;
	}

	@Override
	public String getOutgoingMessageType() {
		return outgoingMessageType;
	}

	@Override
	public void setOutgoingMessageType(String outgoingMessageType) {
		String old = this.outgoingMessageType;
		this.outgoingMessageType = outgoingMessageType;
		firePropertyChange("Outgoing Message Type", old, outgoingMessageType);
	}

	@Override
	public boolean isCustomPort() {
		return customPort;
	}

	@Override
	public void setCustomPort(boolean customPort) {
		boolean old = this.customPort;
		this.customPort = customPort;
		firePropertyChange("Custom Port", old, customPort);
	}
}
