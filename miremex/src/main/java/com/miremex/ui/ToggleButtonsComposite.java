/*
 * Pair of radio buttons bound to the host's useExistingClass flag. The negative option starts
 * selected when the flag is false and the positive option when it is true. Selecting or
 * deselecting the positive button writes its state back to the flag. createControls can run again
 * to rebuild both buttons from the current flag value.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ToggleButtonsComposite extends WizardPageComposite<ModelSetupPage> {
	private Button negativeButton;
	private Button positiveButton;

	public ToggleButtonsComposite(Composite parent, ModelSetupPage page) {
		super(parent, page);
		
		initialize();

		createControls();
	}

	@Override
	protected void initialize() {
	}

	public void createControls() {
		// Removes the children of an earlier call so that rebuilding does not stack duplicate
		// buttons.
		ComponentUtils.disposeCompositeChildren(this);

		negativeButton = new Button(this, SWT.RADIO);
		negativeButton.setText(DatabaseLabels.negativeOption);
		negativeButton.setSelection(!page.getHost().useExistingClass.getValue());

		positiveButton = new Button(this, SWT.RADIO);
		positiveButton.setText(DatabaseLabels.positiveOption);
		positiveButton.setSelection(page.getHost().useExistingClass.getValue());
		// Only the positive button listens. SWT also sends a selection event to a radio button
		// when it is deselected, so picking the negative option stores false here.
		positiveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.widget;

				page.getHost().useExistingClass.setValue(b.getSelection());
			}
		});

		FormLayout layout = new FormLayout();
		layout.marginHeight = 15; 
		layout.marginWidth = 15;
		setLayout(layout);
		
		{
			FormData fd = new FormData();
			fd.top = new FormAttachment(0);
			fd.left = new FormAttachment(0);
			negativeButton.setLayoutData(fd);
		}

		{
			FormData fd = new FormData();
			// Places the positive option 30 pixels below the negative one, with the left edges
			// aligned.
			fd.top = new FormAttachment(negativeButton, 30);
			fd.left = new FormAttachment(0);
			positiveButton.setLayoutData(fd);
		}

		layout();
	}

}
