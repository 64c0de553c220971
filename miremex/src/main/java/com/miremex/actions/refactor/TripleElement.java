/*
 * Holds one model element, a connectable, a connector, an agent type and a position as a value
 * object. Two instances are equal only when all five fields match. get(Object) returns one of
 * these fields according to the runtime type of its argument, and getAgentType can derive a type
 * from the first generic parameter substitute of an embedded object.
 */
package com.miremex.actions.refactor;

import java.util.List;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.util.generic.GenericParamUtils;

public class TripleElement {
	private OMAbstractModelElement modelElement;
	private IConnectable connectable;
	private OMConnector connector;
	private String agentType;
	private Position position;

	/**
	 * toIndex returns the ordinal, so OUT, IN and NEW map to 0, 1 and 2; reordering the constants
	 * changes those indices.
	 */
	public enum Position {
		OUT, IN, NEW;

		int toIndex() {
			return ordinal();
		}
	}

	/**
	 * Sets only the position and leaves every other field null.
	 */
	public TripleElement(Position position) {
		this.position = position;
	}

	/**
	 * Sets only the model element; the position stays null.
	 */
	public TripleElement(OMAbstractModelElement element) {
		modelElement = element;
	}

	public OMAbstractModelElement getAME() {
		return modelElement;
	}

	public void setAME(OMAbstractModelElement element) {
		modelElement = element;
	}

	public IConnectable getConnectable() {
		return connectable;
	}

	public void setConnectable(IConnectable con) {
		connectable = con;
	}

	public OMConnector getConnector() {
		return connector;
	}

	public void setConnector(OMConnector connector) {
		this.connector = connector;
	}
	

	public String getAgentType() {
		if (agentType == null && modelElement != null && modelElement instanceof OMEmbeddedObject) {
			List<?> subs = ((OMEmbeddedObject) modelElement)
					.getGenericParameterSubstitutes();
			// Derived from the first generic parameter substitute, which must exist, while no
			// agent type has been set. It is not stored, because agentType takes part in equals
			// and hashCode.
			return GenericParamUtils.getActualValue((OMGenericParameterSubstitute) subs.get(0)).getCode();
		}

		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public Position getPosition() {
		return position;
	}

	public void setElementPosition(Position pos) {
		position = pos;
	}

	/**
	 * The checks run in order and the first match wins. Any String, even an empty one, returns the
	 * stored agentType field rather than the derived value, and an argument of any other type
	 * yields null.
	 */
	public Object get(Object classObject) {
		if (classObject instanceof OMAbstractModelElement) {
			return modelElement;
		}
		if (classObject instanceof OMConnector) {
			return connector;
		}
		if (classObject instanceof IConnectable) {
			return connectable;
		}
		if (classObject instanceof String) {
			return agentType;
		}
		if (classObject instanceof Position) {
			return position;
		}
		return null;
	}

	/**
	 * Calls getAgentType, so for an embedded object without a stored agent type it derives one,
	 * which needs at least one generic parameter substitute.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ConnectorElement");
		if (modelElement != null) {
			sb.append("AME - " + modelElement.getName() + " ");
		}
		if (connector != null) {
			sb.append("connector - " + connector.getName() + " ");
		}
		if (position != null) {
			sb.append("elementType - " + position + " ");
		}
		if (connectable != null) {
			sb.append("connectable - " + connectable + " ");
		}
		sb.append("agentType - " + getAgentType() + " ");
		return sb.toString();
	}

	/**
	 * Uses the stored agentType, not the derived value, which matches equals. Because setters
	 * change the hashed fields, an instance must not be modified while it is a key in a hash-based
	 * set or map.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((agentType == null) ? 0 : agentType.hashCode());
		result = prime * result + ((connectable == null) ? 0 : connectable.hashCode());
		result = prime * result + ((connector == null) ? 0 : connector.hashCode());
		result = prime * result + ((position == null) ? 0 : position.hashCode());
		result = prime * result + ((modelElement == null) ? 0 : modelElement.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TripleElement other = (TripleElement) obj;
		if (agentType == null) {
			if (other.agentType != null)
				return false;
		} else if (!agentType.equals(other.agentType))
			return false;
		if (connectable == null) {
			if (other.connectable != null)
				return false;
		} else if (!connectable.equals(other.connectable))
			return false;
		if (connector == null) {
			if (other.connector != null)
				return false;
		} else if (!connector.equals(other.connector))
			return false;
		// Position is an enum, so comparing by identity is enough.
		if (position != other.position)
			return false;
		if (modelElement == null) {
			if (other.modelElement != null)
				return false;
		} else if (!modelElement.equals(other.modelElement))
			return false;
		return true;
	}

}
