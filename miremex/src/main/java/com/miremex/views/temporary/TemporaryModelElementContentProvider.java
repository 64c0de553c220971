package com.miremex.views.temporary;

import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the temporary elements view: the elements of the set it shows (none without a set).
 */
public class TemporaryModelElementContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return inputElement instanceof TemporaryModelElementsSet<?, ?, ?> set ? set.getElements().toArray() : new Object[0];
	}
}
