package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Content of {@link DatabaseTableWizardPage}: the agents of the existing agent type already embedded
 * in the owner class, one of which the wizard's settings take as their embedded object.
 */
public class EmbeddedObjectPropertiesComposite extends Composite {

	private final DatabaseTableWizardPage page;
	private final org.eclipse.swt.widgets.List list;
	private final List<OMEmbeddedObject> candidates = new ArrayList<>();

	public EmbeddedObjectPropertiesComposite(Composite parent, DatabaseTableWizardPage page) {
		super(parent, SWT.NONE);
		this.page = page;
		setLayout(new FillLayout());
		list = new org.eclipse.swt.widgets.List(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		list.addListener(SWT.Selection, event -> {
			int index = list.getSelectionIndex();
			page.getHost().embeddedObject.setValue(index < 0 ? null : candidates.get(index));
			page.setPageComplete(page.isPageComplete());
		});
		rebuildProperties();
	}

	/**
	 * Lists again the embedded agents whose type is the chosen existing class, keeping the chosen
	 * one selected.
	 */
	public void rebuildProperties() {
		ModelComponent host = page.getHost();
		OMActiveObjectClass owner = host.getOwnerClass();
		OMActiveObjectClass type = host.selectedClass.getValue();
		candidates.clear();
		list.removeAll();
		if (owner != null && type != null) {
			for (OMEmbeddedObject object : owner.<OMEmbeddedObject>getEmbeddedObjects()) {
				if (object.getAocReference() != null && object.getAocReference().getElement() == type) {
					candidates.add(object);
					list.add(object.getName());
				}
			}
		}
		int selected = candidates.indexOf(host.embeddedObject.getValue());
		if (selected >= 0) {
			list.select(selected);
		} else {
			host.embeddedObject.setValue(null);
		}
		page.setPageComplete(page.isPageComplete());
	}
}
