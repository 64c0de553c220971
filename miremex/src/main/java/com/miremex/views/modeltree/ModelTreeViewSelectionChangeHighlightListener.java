/*
 * Selection listener for the model tree. A non-empty selection brings the properties view forward
 * and drops any element whose group, at any depth, was kept earlier in the same selection. When
 * something was dropped, a UIJob puts the reduced selection back 50 ms later while a flag makes
 * this listener skip the events that causes. The status line always gets the time units of the
 * Model above a single kept element, or null otherwise.
 */
package com.miremex.views.modeltree;

import com.miremex.application.MireMexApplication;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.progress.UIJob;

class ModelTreeViewSelectionChangeHighlightListener implements ISelectionChangedListener {
	/**
	 * True while the correction job is setting the selection, so the events fired by that change
	 * are ignored here.
	 */
	Boolean updatingSelection = false;

	final ModelTreeView treeView;
	ModelTreeViewSelectionChangeHighlightListener(ModelTreeView mt) {
		treeView = mt;
	}

	/**
	 * On change in tree selection, brings the properties view to the front, drops elements whose group is
	 * already selected and shows the time units of the selected element's model in the status line.
	 * @param event SelectionChangedEvent
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {

		if (this.updatingSelection) {
			return;
		}

		ISelection selection = event.getSelection();
		Model m = null;
		if (selection != null && !selection.isEmpty()) {
			ModelPerspective.bringPropertiesOnTop();

			boolean corrected = false;
			Object element;
			List<Object> newSelection = new ArrayList<>();
			// Only elements kept earlier count as groups, so a group must come before its members.
			// Example: [G, a] with a in G keeps only G, while [a, G] keeps both.
			for (Object o : ((IStructuredSelection) selection).toArray()) {
				if (o instanceof IGroupable && isInGroupChain((IGroupable) o, newSelection)) {
					corrected = true;
				}
				else {
					newSelection.add(o);
				}
			}
			// The Model is looked for only when exactly one element is kept; m stays null for
			// empty or multiple selections.
			if (newSelection.size() == 1) {
				element = newSelection.get(0);
				ITreeNode node = (ITreeNode) element;
				while (node != null && !(node instanceof Model)) {
					node = node.getTreeParent();
				}
				m = (Model) node;
			}
			if (corrected) {
				new UIJob("Correct selection") {
					final List<Object> list = newSelection;

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						synchronized (updatingSelection) {
							// The selection is cleared and then set again, so listeners see a real
							// change even when the list matches the current selection.
							updatingSelection = true;
							treeView.treeViewer.setSelection(StructuredSelection.EMPTY);
							treeView.treeViewer.setSelection(new StructuredSelection(list));
							updatingSelection = false;
						}
						return Status.OK_STATUS;
					}
				}.schedule(50);
			}
		}

		UIUtils.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", m);

	}

	/**
	 * Climbs the group chain recursively. Example: a in G1 and G1 in G2 with G2 in the list gives
	 * true. An element with no group gives false.
	 */
	private boolean isInGroupChain(IGroupable element, List<?> list) {
		Group group = (Group) element.getGroup();
		if (group != null) {
			if (list.contains(group) || isInGroupChain(group, list))
				return true;
		}

		return false;
	}

};
