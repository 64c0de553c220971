/*
 * Declares a wizard that exposes the model it builds, with that model's path and name.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.wizard.Wizard;

public abstract class ModelWizard extends Wizard
{
	public abstract OMModel getModel();
	
	public abstract String getModelPath();
	
	public abstract String getModelName();
}
