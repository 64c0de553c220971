package com.miremex.actions.cloud;

import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;

/**
 * Signs out of the cloud; shown in the account dropdown while signed in.
 */
public class SignOutALCloudAction extends Action {
	public SignOutALCloudAction() {
		setId(getClass().getName());
		setText(ActionsMessages.signOutFromCloud);
	}

	@Override
	public void run() {
		try {
			ALCloudManager.INSTANCE.signOut();
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
	}
}
