package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Connector;

import java.util.Collection;

/**
 * Binds the copied links of converted embedded objects to the new objects: a link end on an item of
 * an object that was converted goes to the item of the same name of the new object of that name.
 */
public class ConversionMerger {

	public void merge(Collection<EmbeddedObject> converted, Collection<Connector> links) {
		for (Connector link : links) {
			link.setSource(rebind(link.getSource(), converted));
			link.setTarget(rebind(link.getTarget(), converted));
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static IConnectable rebind(IConnectable end, Collection<EmbeddedObject> converted) {
		if (!(end instanceof EmbeddedConnectableReference<?> reference) || reference.getEmbeddedObject() == null) {
			return end;
		}
		for (EmbeddedObject object : converted) {
			OMEmbeddedObject old = reference.getEmbeddedObject();
			if (object != old && object.getName().equals(old.getName())) {
				for (OMPort port : object.getAocReference().getElement().getPorts()) {
					if (port.getName().equals(reference.getItemName())) {
						return new EmbeddedConnectableReference(object, port);
					}
				}
			}
		}
		return end;
	}
}
