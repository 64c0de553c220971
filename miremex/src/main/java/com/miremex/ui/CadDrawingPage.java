/*
 * Wizard page that shows a LayerVisibilityView for one OMCADDrawing. The drawing is given at
 * construction and passed to the view when the wizard builds the page's control. The page reports
 * the ObservableState it was given as its host.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CadDrawingPage extends WizardPage implements TypedWizardPage {

	private final ObservableState owner;
	private LayerVisibilityView control;
	private OMCADDrawing drawing;

	CadDrawingPage(ObservableState owner, OMCADDrawing drawing) {
		super(UiMessages.aj);
		this.owner = owner;
		this.drawing = drawing;
	}

	@Override
	public void createControl(Composite parent) {
		// The view also receives this page, so through getHost it can reach the owning state.
		control = new LayerVisibilityView(parent, SWT.NULL,this, drawing);
		setControl(control);
		setTitle(UiMessages.aj);
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public void refresh() {

	}

	public ObservableState getOwner() {
		return owner;
	}

	@Override
	public void onShow() {

	}

	@Override
	public WizardMarker getHost() {
		return this.getOwner();
	}
}
