package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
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
import java.util.Collections;
import java.util.List;

/**
 * A node of a statechart that connections lead to and from: a state, a branch, a final or a
 * history state. It knows its connections; a connection registers itself when its ends are set.
 */
public abstract class BaseState extends AbstractStateChartElement implements OMBaseState {

	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ACTION)
	@Property("Action")
	private String action = "";

	public BaseState() {
		super();
	}

	public BaseState(String name) {
		super(name);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	public void addIncomingConnection(IConnection connection) {
		if (!incoming.contains(connection)) {
			incoming.add(connection);
		}
	}

	@Override
	public void removeIncomingConnection(IConnection connection) {
		incoming.remove(connection);
	}

	public void addOutgoingConnection(IConnection connection) {
		if (!outgoing.contains(connection)) {
			outgoing.add(connection);
		}
	}

	@Override
	public void removeOutgoingConnection(IConnection connection) {
		outgoing.remove(connection);
	}

	/**
	 * @return the code run when the state is reached (a branch's, final or history state's action)
	 */
	public String getAction() {
		return formatOutputCode(action);
	}

	public void setAction(String action) {
		String old = this.action;
		this.action = formatInputCode(action);
		firePropertyChange("Action", old, this.action);
	}
}
