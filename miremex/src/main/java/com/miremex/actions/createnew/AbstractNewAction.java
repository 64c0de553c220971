/*
 * Serves as the shared base for the "new element" actions driven by a model-tree selection.
 * selectionChanged stores the structured selection and enables the action when isEnabledFor
 * accepts it; subclasses can override isEnabledFor. Subclasses read the stored selection in run()
 * through getSelectedObject, getSelectedFolder and getSelectedModel. getSelectedModel climbs tree
 * parents until it reaches the owning OMModel.
 */
package com.miremex.actions.createnew;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class AbstractNewAction extends Action implements ISelectionChangedListener {
	protected IStructuredSelection selection = null;
	/**
	 * One image manager for the UI plugin bundle, shared by all subclasses to resolve their icon
	 * paths.
	 */
	protected final static ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	
	public AbstractNewAction(String label, String imagePath) {
		this();
		setText(label);
		setImageDescriptor(im.findImage(imagePath));
	}
	
	/**
	 * Actions start disabled until a selection event enables them.
	 */
	public AbstractNewAction() {
		setEnabled(false);
	}
	
	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		ISelection selection = event.getSelection();

		// A rejected or non-structured selection clears the stored selection, so later getters see
		// null.
		if (selection instanceof IStructuredSelection && isEnabledFor((IStructuredSelection) selection)) {
			this.selection = (IStructuredSelection) selection;
			setEnabled(true);
		} else {
			this.selection = null;
			setEnabled(false);
		}
	}

	/**
	 * A null or non-tree selection is logged as an error and yields null, which every subclass
	 * treats as a reason to do nothing.
	 */
	protected OMModel getSelectedModel() {
		//find the model of selected object
		Object selected = getSelectedObject();
		if (!(selected instanceof ITreeNode)) {
			ErrorHandlingUtils.error("Selected object %s is not instance of ITreeNode", selected);
			return null;
		} else {
			ITreeNode selectedNode = (ITreeNode) selected;
			return extractModel(selectedNode);
		}
	}
	
	protected Object getSelectedObject() {
		if (this.selection == null) {
			return null;
		}
		assert this.selection instanceof IStructuredSelection;
		// Only the first selected element is used, even when several are selected.
		return this.selection.getFirstElement();
	}

	protected OMFolder getSelectedFolder() {
		final Object _selected = getSelectedObject();
		if (_selected instanceof OMFolder) {
			return (OMFolder) _selected;
		}
		return null;
	}

	protected boolean isEnabledFor(final IStructuredSelection selection) {
		return !selection.isEmpty();
	}

	/**
	 * The argument must be an ITreeNode or the cast fails; the node itself counts if it is an
	 * OMModel, otherwise the nearest OMModel ancestor is returned, or null if the chain ends
	 * first.
	 */
	protected static OMModel extractModel(Object selected) {
		ITreeNode selectedNode = (ITreeNode) selected;
		while (selectedNode != null && !(selectedNode instanceof OMModel)) {
			selectedNode = selectedNode.getTreeParent();
		}
		if (selectedNode != null && selectedNode instanceof OMModel) {
			return (OMModel) selectedNode;
		}
		return null;
	}
}
