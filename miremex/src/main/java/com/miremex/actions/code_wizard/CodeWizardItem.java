package com.miremex.actions.code_wizard;

import org.eclipse.jface.action.ActionContributionItem;

/**
 * The code wizard's tool bar button: it shows the action's text beside its image.
 */
public class CodeWizardItem extends ActionContributionItem {

	public CodeWizardItem(CodeWizardAction action) {
		super(action);
		setMode(MODE_FORCE_TEXT);
	}
}
