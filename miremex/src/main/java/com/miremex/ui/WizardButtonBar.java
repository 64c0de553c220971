/*
 * Vertical list of wizard buttons, one for each TableWizardType in enum order, placed on a host
 * page. Each type's validator runs against the host controller when the bar is built. A non-null
 * message disables that button and attaches a decoration showing the message. Pressing a button
 * stores its type as the controller's import mode, then either moves to the next page or finishes
 * the wizard at once.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.components.button.ICButtonSelectionListener;
import com.miremex.components.button.WizardButton;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class WizardButtonBar extends Composite {

	final NumberedWizardPage<TableImportController> modelHolder;

	public WizardButtonBar(Composite parent,
			NumberedWizardPage<TableImportController> modelHolder) {
		super(parent, SWT.NONE);

		this.modelHolder = modelHolder;

		initialize();
	}

	private void initialize() {

		WizardButton[] buttons = createButtons();

		layoutButtons(buttons);
	}

	private void layoutButtons(WizardButton[] buttons) {
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 15; 
		layout.marginWidth = 15;
		setLayout(layout);
		
		WizardButton prevButton = null;
		
		for (WizardButton wizardButton : buttons) {
			FormData fd = new FormData();
			
			// The first button is attached to the top. Each later one is attached below the one
			// before it, and all stretch across the full width.
			fd.top = prevButton == null ? new FormAttachment() : new FormAttachment(prevButton);
			fd.left = new FormAttachment(0);
			fd.right = new FormAttachment(100);
			
			wizardButton.setLayoutData(fd);
			
			prevButton = wizardButton;
		}
		
	}

	private WizardButton[] createButtons() {
		int i = 0;
		// Sized from the enum so that index i follows the order of the loop below.
		WizardButton[] result = new WizardButton[TableWizardType.values().length];

		for (final TableWizardType wizardType : TableWizardType.values()) {
			String description = wizardType.getDescription();
			
			result[i] = new WizardButton(this, wizardType.getTitle(),
					description, "", wizardType.getHelpPath(), false);

			result[i].addCButtonSelectionListener(createSelectionListener(wizardType));
			
			// Validation runs once, at construction, so later changes to the controller do not
			// re-enable or disable any button.
			final String errorMessage = wizardType.getValidator().apply(modelHolder.getHost());
			if (errorMessage != null) {
				result[i].setEnabled(false);
				ControlDecoration decoration = new ControlDecoration(result[i], SWT.TOP | SWT.LEFT, this);
				ComponentUtils.decoratorHandler(decoration, true, errorMessage);
			}
			
			i++;
		}
		return result;
	}

	private ICButtonSelectionListener createSelectionListener(final TableWizardType type) {
		return new ICButtonSelectionListener() {
			public void cButtonSelected() {
		
				// The import mode is set before navigating so the next page or the finish step
				// sees the chosen type.
				modelHolder.getHost().setImportMode(type);
		
				switch (type) {
				case IMPORT_TABLES:
					UiUtils.goToNextPage(modelHolder);
					break;
				case EMPTY_TABLE:
				// These types finish at once: performFinish runs, then finishPressed on the
				// container. The container must be an ElementWizardDialog or the cast fails.
				case FROM_EXCEL_CLIPBOARD:
					modelHolder.getWizard().performFinish();
					((ElementWizardDialog) modelHolder.getWizard().getContainer()).finishPressed();
					break;
				// Any other type only records the import mode and stays on this page.
				default:
					break;
				}
			}
		};
	}
	
}
