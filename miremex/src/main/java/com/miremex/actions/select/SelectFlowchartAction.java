/*
 * Expands a selection of embedded objects to the whole flowcharts they belong to. The constructor
 * takes the container of the first selected object. When that container is an active object class,
 * it builds an undirected adjacency map from the container's connectors; otherwise the map stays
 * null and isValid() reports false. run() walks the map from each selected object and selects the
 * union of all reached objects and the connectors met on the way. isValid() is the guard for
 * run(), which expects the map to exist.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.javatuples.Pair;

/**
 * Select elements contained in flowchart.
 */
public class SelectFlowchartAction extends AbstractViewerAction {

	private List<OMEmbeddedObject> selectedObjects;
	private Map<OMEmbeddedObject, List<Pair<OMEmbeddedObject, OMConnector>>> connectionMap;
	
	public SelectFlowchartAction(FigureCanvasViewer viewer, List<OMEmbeddedObject> selectedObjects) {
		super(viewer);
		setText(UiStrings.selectFlowchart);
		setId("com.miremex.actions.edit.selectflowchart");

		this.selectedObjects = selectedObjects;

		this.connectionMap = null;
		// Only the first selected object decides the container, so the list must be non-empty, and
		// objects from other containers find no entries in the map.
		OMAbstractContainerElement container = ModelUtilities.getContainer(selectedObjects.get(0));
		if (container != null && container instanceof OMActiveObjectClass) {
			connectionMap = buildConnectionMap((OMActiveObjectClass) container);
		}
	}

	/**
	 * Starting from provided object finds all other objects that
	 * are reachable starting from this object and return corresponding
	 * set of elements (objects and connectors).
	 */
	private Set<OMAbstractModelElement> findConnectedElements(
			Map<OMEmbeddedObject, List<Pair<OMEmbeddedObject, OMConnector>>> connectionMap,
			OMEmbeddedObject startObject) {
		// Breadth-first walk: objects enter at the head and leave from the tail. An object is
		// marked found when it is queued, so each is queued at most once. Example: with links A-B
		// and B-C, starting from A queues B and then C, returning A, B, C and both connectors.
		Set<OMAbstractModelElement> found = new HashSet<OMAbstractModelElement>();
		LinkedList<OMEmbeddedObject> toProcess = new LinkedList<OMEmbeddedObject>();
		toProcess.addFirst(startObject);
		found.add(startObject);
		while (toProcess.size() > 0) {
			OMEmbeddedObject source = toProcess.removeLast();
			// Queued objects that are not keys in the map have no links to follow.
			List<Pair<OMEmbeddedObject, OMConnector>> targets = connectionMap.get(source);
			if (targets == null) {
				continue;
			}
			for (Pair<OMEmbeddedObject, OMConnector> target : targets) {
				// The connector is added even when its far end was already found, so connectors
				// that close a cycle are selected too.
				found.add(target.getValue1());
				OMEmbeddedObject object = target.getValue0();
				if (!found.contains(object)) {
					found.add(object);
					toProcess.addFirst(object);
				}
			}
		}
		return found;
	}

	/**
	 * Builds map with list of reachable objects for every object defined in given container
	 */
	private Map<OMEmbeddedObject, List<Pair<OMEmbeddedObject, OMConnector>>> buildConnectionMap(OMActiveObjectClass activeObject) {
		List<OMConnector> connections = activeObject.getConnectors();
		List<OMEmbeddedObject> objects = activeObject.getEmbeddedObjects();
		
		Map<OMEmbeddedObject, List<Pair<OMEmbeddedObject, OMConnector>>> result = 
				new HashMap<OMEmbeddedObject, List<Pair<OMEmbeddedObject, OMConnector>>>();		
		// Every embedded object gets an empty list first, so objects of this container without
		// connectors still appear as keys with no links.
		for (OMEmbeddedObject source: objects) {
			result.put(source, new ArrayList<Pair<OMEmbeddedObject, OMConnector>>());
		}
		for (OMConnector c: connections) {
			OMEmbeddedObject objSource = resolveEmbeddedObject(c.getSource());
			OMEmbeddedObject objTarget = resolveEmbeddedObject(c.getTarget());
			// Connectors whose ends are not both embedded-object references are skipped. Each kept
			// connector is recorded under both ends, so the walk ignores connector direction.
			if (objSource != null && objTarget != null) {
				List<Pair<OMEmbeddedObject, OMConnector>> sourceLinks = result.get(objSource);
				sourceLinks.add(new Pair<OMEmbeddedObject, OMConnector>(objTarget, c));
				List<Pair<OMEmbeddedObject, OMConnector>> targetLinks = result.get(objTarget);
				targetLinks.add(new Pair<OMEmbeddedObject, OMConnector>(objSource, c));
			}
		}
		return result;
	}

	/**
	 * Extracts referenced embedded object from connectable object if it is possible
	 */
	private OMEmbeddedObject resolveEmbeddedObject(IConnectable c) {
		// Other connectable kinds yield null, which makes buildConnectionMap skip the connector.
		if (c instanceof EmbeddedConnectableReference) {
			return ((EmbeddedConnectableReference) c).getEmbeddedObject();
		}
		return null;
	}

	/**
	 * Indicates if action is valid to be selected for given input and context
	 */
	public boolean isValid() {
		// Requires at least one selected object with a link, since an object with no connectors
		// would only select itself.
		if (this.connectionMap == null) {
			return false;
		}
		for (OMEmbeddedObject selectedObject : selectedObjects) {
			if (this.connectionMap.containsKey(selectedObject) &&
					!this.connectionMap.get(selectedObject).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// The union over all selected objects removes duplicates when several of them lie in the
		// same flowchart.
		Set<OMAbstractModelElement> connectedElements = new HashSet<OMAbstractModelElement>();
		for (OMEmbeddedObject selectedObject : this.selectedObjects) {
			connectedElements.addAll(findConnectedElements(this.connectionMap, selectedObject));
		}
		getViewer().setSelectionToElements(connectedElements, true);
	}

}
