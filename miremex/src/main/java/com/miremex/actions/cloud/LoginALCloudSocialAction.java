/*
 * Builds a menu action for one cloud login entry, named and iconed from its CloudActionInfo. When
 * run, it opens a LoginDialog and, only if the dialog reports confirmation, sends the entered
 * password to ALCloudManager under the entry's name. Exceptions from that call and any status
 * other than 200 are reported through the dialog's showError, while a 200 status runs the
 * onSuccess callback.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.ui.CloudActionInfo;
import com.miremex.ui.CloudMessages;
import com.miremex.ui.LoginDialog;
import com.miremex.ui.UiStrings;
import com.miremex.engine.Pair;

import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.HttpStatus;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the cloud login dialog and tries to log in.
 */
public class LoginALCloudSocialAction extends AbstractSimpleAction {
	
	/**
	 * No-op callback used by the one-argument constructor, so onSuccess is never null and run
	 * needs no null check.
	 */
	private static final Runnable EMPTY_ACTION = () -> {};
	
	private final CloudActionInfo info;
	private final Runnable onSuccess;
	
	public LoginALCloudSocialAction(CloudActionInfo info) {
		this(info, EMPTY_ACTION);
	}
	
	/**
	 * @param info - Info of the action.
	 * @param onSuccess - What happens after successful login.
	 */
	public LoginALCloudSocialAction(CloudActionInfo info, Runnable onSuccess) {
		setId(this.getClass().getName());
		setText(info.getName());
		setToolTipText(UiStrings.ACTION_TOOLTIP + " " + info.getName());
		try {
			// If the icon bytes cannot be turned into an image descriptor, the exception is
			// printed and a stock image is used, so the action still has an icon.
			setImageDescriptor(im.fromBytes(info.getIconBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
		}
		this.info = info;
		this.onSuccess = onSuccess;
	}

	@Override
	public void run() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		LoginDialog loginDialog = new LoginDialog(shell, info);
		// A false result from openDialog ends the action without contacting the cloud.
		if (loginDialog.openDialog()) {
			logIn(loginDialog);
		}
	}
	
	/**
	 * Reads cloud credentials and tries to log in.
	 *  
	 * @param loginDialog
	 */
	private void logIn(LoginDialog loginDialog) {
		// The progress message and disabled buttons are applied only while the dialog still has a
		// shell; with a null shell these widget updates are skipped.
		if (loginDialog.getShell() != null) {
			loginDialog.setMessage(CloudMessages.LOGIN_IN_PROGRESS);
			loginDialog.setButtonsEnabled(false);
		}
		
		Pair<Integer, String> resultInfo;
		try {
			// The first element of the pair is compared with HTTP status codes below; the string
			// element is not read here.
			resultInfo = ALCloudManager.INSTANCE.logIn(info.getName(), loginDialog.getPassword());
		} catch (CloudExpirationDateException e1) {
			loginDialog.showError(CloudMessages.CLOUD_EXPIRED);
			return;
		} catch (SocketTimeoutException e1) {
			loginDialog.showError(CloudMessages.CONNECTION_ERROR + " " + CloudMessages.TIMEOUT);
			return;
		} catch (Throwable e1) {
			e1.printStackTrace();
			loginDialog.showError(CloudMessages.CONNECTION_ERROR + " " + e1.getMessage());
			return;
		}

		// Example: 200 runs onSuccess, 401 shows the invalid-credentials text, and 503 shows the
		// unexpected-status text followed by HttpStatus's text for 503.
		if (resultInfo.getFirst() == HttpStatus.SC_OK) {
			onSuccess.run();
		} else if (resultInfo.getFirst() == HttpStatus.SC_UNAUTHORIZED) {
			loginDialog.showError(CloudMessages.INVALID_CREDENTIALS);
		} else {
			loginDialog.showError(CloudMessages.UNEXPECTED_STATUS + ": " +
					HttpStatus.getStatusText(resultInfo.getFirst()));
		}
	}
}
