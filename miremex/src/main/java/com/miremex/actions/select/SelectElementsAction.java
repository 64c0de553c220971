/*
 * Selects the children of a container that pass a class filter. The constructor fixes the filter
 * and the container's exact class. Later selection changes swap in a newly selected container of
 * that same class and recompute the matching children. run() selects the cached list, and each
 * update enables the action only when that list is non-empty.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.ui.UiStrings;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Action for selecting all elements of a given class.
 */
public class SelectElementsAction extends AbstractViewerAction implements ISelectionChangedListener {

	private List<OMAbstractModelElement> elements = Collections.emptyList();

	private IContainer container;

	private Predicate<OMAbstractModelElement> filter;

	private Class<? extends IContainer> containerClass;

	public SelectElementsAction() {
		setText(UiStrings.selectWalls);
		setId("com.miremex.actions.select.selectwalls");
		setEnabled(false);
	}

	public SelectElementsAction(FigureCanvasViewer viewer, IContainer container, Class<?> elementClass) {
		this();
		setViewer(viewer);
		this.container = container;
		// The exact runtime class is kept, so a later selection of a subclass or superclass of
		// this container is not accepted as a new container.
		this.containerClass = container.getClass();
		// isAssignableFrom keeps children of elementClass and of any of its subclasses, so unlike
		// the container check this match is not exact.
		this.filter = e -> elementClass.isAssignableFrom(e.getClass());
		updateElements();
		if (elements.size() > 0) {
			setEnabled(true);
		}
		if (container instanceof OMLevel)
			setText(UiStrings.selectWalls);
		else if (container instanceof OMRoadNetwork)
			setText(UiStrings.selectRoadNetworkElements);
	}

	private void updateElements() {
		// Rebuilds the cached list from the current container's children; run() uses this cache
		// rather than reading the children again.
		elements = (List) container.getChildren().stream().filter(filter).collect(Collectors.toList());
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		setEnabled(false);
		// Only a single selected element can become the new container. With none or several
		// selected the action stays disabled, though the previous container and list are kept.
		if (!getViewer().selectionIsEmpty() && getViewer().getSelectedElements().size() == 1) {
			OMAbstractModelElement sel = getViewer().getSelectedElements().iterator().next();
			if (sel.getClass().equals(this.containerClass)) {
				container = (IContainer) sel;
				updateElements();
				if (elements.size() > 0) {
					setEnabled(true);
				}
			}
		}
	}

	@Override
	public void run() {
		if (getViewer() != null && container != null) {
			getViewer().setSelectionToElements(elements, true);
		}
	}

}
