package com.miremex.views.modeltree.dnd;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Drags the model elements selected in the projects tree. The transfer holds the list of selected
 * elements from the start of the drag, so the tree and the editors can judge a drop while the
 * pointer moves; a selection with anything but model elements (a group heading) is not dragged.
 */
public class TreeViewDragSourceListener implements DragSourceListener {

	private final TreeViewer treeViewer;

	public TreeViewDragSourceListener(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List<?> selection = selectedElements();
		event.doit = !selection.isEmpty() && selection.stream().allMatch(OMAbstractModelElement.class::isInstance);
		transfer().setObject(event.doit ? selection : null);
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = selectedElements();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		transfer().setObject(null);
	}

	private List<?> selectedElements() {
		return ((IStructuredSelection) treeViewer.getSelection()).toList();
	}

	private static ObjectTransfer transfer() {
		return (ObjectTransfer) ObjectTransfer.getInstance();
	}
}
