/*
 * Wizard page that shows an optional caption above a multi-line text area and a button that fills
 * the area from the system clipboard. createControl must run before getText or clearText, because
 * textField is created there. Moving to the next page depends only on the page's completion flag.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

final class TextPastePage extends HintWizardPage {

	private Text textField;

	/**
	 * Caption shown above the text area; the single-argument constructor leaves it empty.
	 */
	private String initialText = "";

	protected TextPastePage(String pageName) {
		super(pageName, DatabaseLabels.pasteTextPageTitle, null);
	}

	protected TextPastePage(String pageName, String title, String description, String initialText) {
		super(pageName, title, null);
		setDescription(description);
		this.initialText = initialText;
	}

	public void createControl(Composite parent) {
		
		Composite composite = UiUtils.createGridComposite(parent, 1,false);

		UiUtils.createLabel(composite, initialText);

		GridData gData = new GridData();
		gData.horizontalAlignment = SWT.FILL;
		gData.grabExcessHorizontalSpace = true;
		gData.verticalAlignment = SWT.FILL;
		gData.grabExcessVerticalSpace = true;
		textField = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Uses the JFace font registered under the Java editor text font key, so pasted text is
		// shown in that font.
		textField.setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		textField.setLayoutData(gData);
		
		GridData bData = new GridData();
		bData.grabExcessHorizontalSpace = true;
		bData.horizontalAlignment = GridData.END;

		Button pasteButton = new Button(composite, SWT.NONE);
		pasteButton.setText(DatabaseLabels.pasteFromClipboardButton);
		pasteButton.setLayoutData(bData);
		pasteButton.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent event) {
				// A Clipboard is created for each click and disposed at the end of the handler,
				// because it holds native resources.
				Clipboard clipboard = new Clipboard(event.display);
				TextTransfer transfer = TextTransfer.getInstance();
				// Null when the clipboard holds no text, and the field is then left unchanged.
				Object data = clipboard.getContents(transfer);
				if (data != null) {
					try {
						String text = (String) data;
							textField.setText(text);
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					}
				}
				clipboard.dispose();
			}
		});
				
		setControl(composite);
	}
	
	public String getText() {

		return textField.getText();
	}
	
	public boolean canFlipToNextPage()	{

		return isPageComplete();
	}
	
	public void clearText() {
		
		textField.setText("");
	}

}
