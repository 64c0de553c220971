package com.miremex.objectmodel.elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A folder of the projects tree. It gathers agent types, Java classes and other folders of its
 * model without owning them: they stay children of the model and only name the folder they are
 * shown in.
 */
public class Folder extends AbstractModelElement implements OMFolder {

	private OMFolder folder;

	public Folder() {
		super();
	}

	public Folder(String name) {
		super(name);
	}

	/**
	 * @return the elements of the model shown in this folder
	 */
	@Override
	public Collection<IFolderElement> getFolderElements() {
		List<IFolderElement> elements = new ArrayList<>();
		OMModel model = getModel();
		if (model != null) {
			for (OMAbstractModelElement child : model.getChildren()) {
				if (child instanceof IFolderElement element && element.getFolder() == this) {
					elements.add(element);
				}
			}
		}
		return elements;
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		List<OMAbstractModelElement> children = new ArrayList<>();
		for (IFolderElement element : getFolderElements()) {
			children.add((OMAbstractModelElement) element);
		}
		return Collections.unmodifiableList(children);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		if (!(element instanceof IFolderElement) || element == this) {
			return false;
		}
		Object ancestor = folder;
		while (ancestor instanceof IFolderElement folderElement) {
			if (folderElement == element) {
				return false;
			}
			ancestor = folderElement.getFolder();
		}
		return true;
	}

	/**
	 * Shows an element of the model in this folder.
	 *
	 * @throws IllegalArgumentException if the element can't be in a folder
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		((IFolderElement) element).setFolder(this);
	}

	/**
	 * Takes an element out of this folder; it stays in its model.
	 */
	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		if (!(element instanceof IFolderElement folderElement) || folderElement.getFolder() != this) {
			return false;
		}
		folderElement.setFolder(null);
		return true;
	}

	@Override
	public OMFolder getFolder() {
		return folder;
	}

	@Override
	public void setFolder(OMFolder folder) {
		OMFolder old = this.folder;
		this.folder = folder;
		firePropertyChange("Folder", old, folder);
	}
}
