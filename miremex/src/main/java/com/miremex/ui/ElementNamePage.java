/*
 * Builds an ElementNameComposite, puts the given text in its name field with all of it selected,
 * and exposes the current contents of the name and description fields. Text must be supplied
 * through the constructor or setText before createControl runs, and the getters work only after
 * it.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that asks for a name.
 */
class ElementNamePage extends WizardPage 
{
	private ElementNameComposite content;
	private OMModel model;
	private String text;	
	
	public ElementNamePage(OMModel model, String text) 
	{
		super("page1");		
		this.model = model;		
		this.text = text;
	}

	@Override
	public void createControl(Composite parent)
	{
		content = new ElementNameComposite(parent, SWT.NONE, this);
		Text nameText = this.content.getNameText();
		nameText.setText(text);
		nameText.selectAll();
		
		setControl(content);
		setTitle(DatabaseLabels.namePageTitle);		
	}
	
	public String getEnteredName() 
	{
		return content.getDescriptionText().getText();
	}
	
	public String getFieldText() 
	{
		return content.getNameText().getText();
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public OMModel getModel() {
		return model;
	}
	
}
