/*
 * Selects the graphical children of one container: a group, a network of one of several kinds, or
 * a level. A container given at construction enables the action when it has children and sets the
 * menu text by its kind. After that, each selection change disables the action and re-enables it
 * only when exactly one such container with children is selected, replacing the stored container.
 * run() selects the stored container's children as they are at run time.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Action for selecting all elements contained in one group. 
 */
public class SelectGroupContentsAction extends AbstractViewerAction implements ISelectionChangedListener {

	private IGraphicalContainer container;

	public SelectGroupContentsAction() {
		setText(UiStrings.selectGroupContents);
		setId("com.miremex.actions.select.selectgroupcontents");
		setEnabled(false);
	}

	public SelectGroupContentsAction(FigureCanvasViewer viewer, IGraphicalContainer group) {
		this();
		setViewer(viewer);
		this.container = group;
		if (group.getGraphicalChildren().size() > 0) {
			setEnabled(true);
		}
		// A container of none of the listed kinds leaves the text empty.
		String text = "";
		if (group instanceof Group) {
			text = UiStrings.selectGroupContents;
		} else if (group instanceof OMNetwork
				|| group instanceof OMRoadNetwork
				|| group instanceof OMRailyard
				|| group instanceof OMConveyorNetwork) {
			text = UiStrings.selectNetworkContents;
		} else if (group instanceof OMLevel) {
			text = UiStrings.selectLevelContents;
		}
		setText(text);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		setEnabled(false);
		// With none or several selected, or with an element of another kind, the old container is
		// kept but the action stays disabled.
		if (!getViewer().selectionIsEmpty() && getViewer().getSelectedElements().size() == 1) {
			OMAbstractModelElement sel = getViewer().getSelectedElements().iterator().next();
			if (sel instanceof Group
					|| sel instanceof OMNetwork
					|| sel instanceof OMRoadNetwork
					|| sel instanceof OMRailyard
					|| sel instanceof OMConveyorNetwork
					|| sel instanceof OMLevel) {
				this.container = (IGraphicalContainer) sel;
				if (container.getGraphicalChildren().size() > 0) {
					setEnabled(true);
				}
			}
		}
	}

	@Override
	public void run() {
		if (getViewer() != null && container != null) {
			// Children are read when the action runs, so elements added since the last selection
			// change are included.
			getViewer().setSelectionToElements(container.getGraphicalChildren(), true);
		}
	}

}
