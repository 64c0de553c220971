/*
 * Stacks three widgets in one column: a wrapping label with the given text, a link whose click
 * asks the BaseSettingsPage to load its content, and a checkbox that starts checked. Callers read
 * and change the checkbox through isSelected and setSelected, which work because the constructor
 * has already run createWidgets.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ConfirmationComposite extends Composite {

	private String text;
	private String linkText;
	private Button checkbox;
	private BaseSettingsPage listener;

	public ConfirmationComposite(Composite parent, BaseSettingsPage listener, String text, String linkText) {
		super(parent, SWT.NONE);
		this.listener = listener;
		this.text = text;
		this.linkText = linkText;

		configureLayout();
		createWidgets();
	}

	private void configureLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;
		setLayout(layout);
	}

	private void createWidgets() {
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		Label label = new Label(this, SWT.WRAP);
		label.setText(text);
		label.setLayoutData(layoutData);

		GridData linkLayoutData = new GridData(SWT.FILL, SWT.TOP, false, false);
		Link link = new Link(this, SWT.NONE);
		// Link only turns text inside an a tag into a clickable span, so the link text is wrapped
		// in one; without it the text would show as plain and the selection listener would not
		// fire.
		link.setText(new StringBuilder("<a>").append(linkText).append("</a>").toString());
		link.setLayoutData(linkLayoutData);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listener.loadContent();
			}
		});


		// Vertical grab with bottom alignment keeps the checkbox at the bottom of whatever height
		// the composite is given.
		GridData checkboxLayoutData = new GridData(SWT.FILL, SWT.BOTTOM, false, true);
		checkbox = new Button(this, SWT.CHECK);
		checkbox.setText(UiMessages.lbc);
		checkbox.setLayoutData(checkboxLayoutData);
		checkbox.setSelection(true);
	}

	public void setSelected(boolean selected){
		checkbox.setSelection(selected);
	}

	public boolean isSelected(){
		return checkbox.getSelection();
	}
}
