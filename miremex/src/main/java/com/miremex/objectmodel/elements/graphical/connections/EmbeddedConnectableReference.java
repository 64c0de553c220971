package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One end of a connection that lies on an item (a port, a variable ...) of an embedded object: the
 * same item of an agent type stands once in each embedded object of that type, so the end names both.
 *
 * @param <T> the type of the item
 */
public class EmbeddedConnectableReference<T extends IConnectable & IItemReferencable> extends AbstractModelElement
		implements OMEmbeddedConnectableReference<T> {

	private OMItemReference<OMEmbeddedObject> embeddedObjectReference;

	private OMItemReference<T> itemReference;

	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	public EmbeddedConnectableReference() {
		super();
	}

	public EmbeddedConnectableReference(OMEmbeddedObject embeddedObject, T item) {
		super();
		this.embeddedObjectReference = new ItemReference<>(embeddedObject);
		this.itemReference = new ItemReference<>(item);
	}

	@Override
	public OMEmbeddedObject getEmbeddedObject() {
		return embeddedObjectReference == null ? null : embeddedObjectReference.getElement();
	}

	@Override
	public OMItemReference<OMEmbeddedObject> getEmbeddedObjectReference() {
		return embeddedObjectReference;
	}

	@Override
	public void setEmbeddedObjectReference(OMItemReference<OMEmbeddedObject> embeddedObjectReference) {
		OMItemReference<OMEmbeddedObject> old = this.embeddedObjectReference;
		this.embeddedObjectReference = embeddedObjectReference;
		firePropertyChange("Embedded Object", old, embeddedObjectReference);
	}

	@Override
	public T getItem() {
		return itemReference == null ? null : itemReference.getElement();
	}

	/**
	 * @return the name of the item, also while the reference does not resolve
	 */
	@Override
	public String getItemName() {
		return itemReference == null ? null : itemReference.getElementName();
	}

	@Override
	public OMItemReference<T> getItemReference() {
		return itemReference;
	}

	@Override
	public void setItemReference(OMItemReference<T> itemReference) {
		OMItemReference<T> old = this.itemReference;
		this.itemReference = itemReference;
		firePropertyChange("Item", old, itemReference);
	}

	/**
	 * @return whether both the embedded object and its item are found
	 */
	@Override
	public boolean isResolved() {
		return getEmbeddedObject() != null && getItem() != null;
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	void addConnection(IConnection connection, boolean asTarget) {
		List<IConnection> list = asTarget ? incoming : outgoing;
		if (!list.contains(connection)) {
			list.add(connection);
		}
	}

	void removeConnection(IConnection connection, boolean asTarget) {
		(asTarget ? incoming : outgoing).remove(connection);
	}

	/**
	 * @return "embedded object.item", as the item is named in the diagram
	 */
	public String formatName() {
		OMEmbeddedObject embeddedObject = getEmbeddedObject();
		String objectName = embeddedObject != null ? embeddedObject.getName()
				: embeddedObjectReference == null ? null : embeddedObjectReference.getElementName();
		return objectName + "." + getItemName();
	}
}
