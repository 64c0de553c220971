/*
 * Runs a one-page wizard that collects conversion settings for a CAD drawing and checks them
 * before finishing. addPages builds the page around a fresh ObservableState. performFinish
 * validates the state that page owns, and getSettings hands that state back to the caller
 * afterwards, so addPages must run before performFinish.
 */
package com.miremex.ui;

import com.miremex.actions.convert.ConvertToMarkupAlertDialog;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;

public class ConvertToMarkupWizard extends Wizard {

	private CadDrawingPage page;
	private OMCADDrawing drawing;
	//поля, которые предоставляет пользователь
	private ObservableState settings;
	/**
	 * Estimates at or above this count need confirmation, so an estimate of 30000 prompts and
	 * 29999 does not.
	 */
	private final int markupThreshold = 30000;
	
	public ConvertToMarkupWizard(OMCADDrawing drawing) {
		this.drawing = drawing;
		settings = new ObservableState();
	}

	public boolean performFinish() {
		if (page.getOwner().visibleLayers.getValue().isEmpty()) {
			ErrorHandlingUtils.showErrorDialog(DatabaseLabels.noNamesError);
			return false;
		}
		if (page.getOwner().elementKind.getValue() == null) {
			ErrorHandlingUtils.showErrorDialog(DatabaseLabels.noTargetError);
			return false;
		}
		long objectsEstimate = page.getOwner().elementCount.getValue().longValue();
		if (objectsEstimate >= markupThreshold) {
			ConvertToMarkupAlertDialog dialog = new ConvertToMarkupAlertDialog(objectsEstimate);
			// Cancelling returns false, which keeps the wizard open with the current choices.
			if (dialog.open() == Window.CANCEL) {
				return false;
			}
		}
		// Set only after every check has passed.
		settings = page.getOwner();
		return true; 
	}
	
	public void addPages() {
		super.addPages();
		this.setWindowTitle(DatabaseLabels.convertToMarkupTitle);
		page = new CadDrawingPage(settings, drawing);
		this.addPage(page);
	}

	public ObservableState getSettings() {
		return settings;
	}
}
