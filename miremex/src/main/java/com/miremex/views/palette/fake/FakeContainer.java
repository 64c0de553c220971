/*
 * Stands in as a parent for palette elements that belong to no real model. It accepts any child
 * but stores none, and it reports every removal as successful. Because getChildren is always
 * empty, generated free names never need to avoid existing siblings. Tree navigation returns null
 * in both directions.
 */
package com.miremex.views.palette.fake;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.Name;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Name(internalTypeName = true)
public class FakeContainer extends AbstractModelElement implements IContainer {
	@Override
	public boolean acceptAsChild(OMAbstractModelElement obj) {

		// Every candidate is accepted; addModelElement then discards it.
		return true;
	}

	@Override
	public void addModelElement(OMAbstractModelElement object) {

	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public String getFreeElementName(String type) {
		// Asks for one unique name and takes the only entry of the resulting list.
		return getFreeElementNames(type, 1).get(0);
	}

	public List<String> getFreeElementNames(String type, int count) {
		// Uniqueness is checked against the always-empty child list.
		return ModelUtilities.makeUniqueNames(type, count, getChildren());
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement object) {
		return true;
	}

	public ITreeNode[] getTreeChildren() {
		return null;
	}

	public ITreeNode getTreeParent() {
		return null;
	}

}
