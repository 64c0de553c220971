/*
 * Sets a reference-valued property on at most one selected model element and restores the earlier
 * reference on undo. The constructor records the current reference of each selected element before
 * anything changes, so the command must be built before execute runs. execute and redo write the
 * same newReference. undo writes back a fresh copy of the recorded reference, matched by position
 * in the selection.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;
import com.miremex.util.ReferenceSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Just changes reference with undo/redo support
 */
public class ReferenceChangeCommand implements ICommand {

	private final IStructuredSelection selection;
	private final String propertyName;
	private final List<IReference<?>> originalReferences = new ArrayList<>();
	private final IReference<?> newReference;

	/**
	 * Object property will be set to newReference.
	 */
	public ReferenceChangeCommand(IStructuredSelection selection, String propertyName, IReference<?> newReference) {
		// Selections of more than one element are refused outright, so originalReferences holds at
		// most one entry.
		if (selection.size() > 1) {
			throw new UnsupportedOperationException();
		}
		this.selection = selection;
		this.propertyName = propertyName;
		this.newReference = newReference;
		for (OMAbstractModelElement obj : (List<OMAbstractModelElement>) selection.toList()) {
			IReference<?> ref = (IReference<?>) ModelUtilities.getPropertyValue(obj, propertyName);
			// Deep copy of reference
			originalReferences.add(ReferenceSupport.copyWithoutElement(ref)); 
		}
	}

	@Override
	public void execute() {
		for (OMAbstractModelElement obj : (List<OMAbstractModelElement>) selection.toList()) {
			ModelUtilities.setPropertyValue(obj, propertyName, newReference); 
		}
	}

	@Override
	public void redo() {
		execute();
	}

	@Override
	public void undo() {
		// Entry i of originalReferences belongs to element i of the selection, because both come
		// from selection.toList() in the same order. Each undo passes a new copy rather than the
		// stored one, so repeated undo/redo cycles always start from the recorded reference.
		List<OMAbstractModelElement> list = selection.toList();
		for (int i = 0; i < list.size(); i++) {
			IReference<?> ref = originalReferences.get(i); 
			// Deep copy of reference
			ref = ReferenceSupport.copyWithoutElement(ref);
			ModelUtilities.setPropertyValue(list.get(i), propertyName, ref); 
		}
	}

	@Override
	public String getCommandName() {
		return gc.en;
	}

	@Override
	public final Set<OMModel> getModels() {
		// Collects the models of each selected element into a set, so a model shared by several
		// elements appears once.
		Set<OMModel> res = new HashSet<>();
		for (OMAbstractModelElement el : (List<OMAbstractModelElement>) selection.toList()) {
			res.addAll(ModelUtilities.getAMEModels(el));
		}
		return res;
	}
}
