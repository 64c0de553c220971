/*
 * Registers an OpenTypeAction variant under its own command ID, used as both action and definition
 * ID, titled with the JDT open-type dialog text.
 */
package com.miremex.actions;

import org.eclipse.jdt.internal.ui.JavaUIMessages;

public class OpenAdditionalClassCodeAction extends OpenTypeAction {	
    public static final String OPEN_ACC_COMMAND_ID = "com.miremex.commands.OpenAdditionalClassCodeCommand";
	public OpenAdditionalClassCodeAction() {
		super(true);
		setId(OPEN_ACC_COMMAND_ID);
		setActionDefinitionId(OPEN_ACC_COMMAND_ID);
		setText(JavaUIMessages.OpenTypeAction_dialogTitle);
	}
}
