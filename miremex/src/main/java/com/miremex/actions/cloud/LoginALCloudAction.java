/*
 * Action that logs the user into the cloud. When the server offers EXTERNAL_AUTH it hands off to
 * LoginALCloudBrowserAction. Otherwise it shows a LoginDialog whose validation starts a background
 * thread running performLogin. That thread calls ALCloudManager.logIn away from the UI thread and
 * posts each dialog update back through Display.asyncExec. It closes the dialog on status 200, and
 * otherwise makes the fields editable again and shows an error message.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LoginDialog;

import java.net.SocketTimeoutException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;

public class LoginALCloudAction extends AbstractSimpleAction {
	public LoginALCloudAction() {
		setId(getClass().getName());
		setText(ActionsMessages.loginToCloud);
		setToolTipText(ActionsMessages.loginToCloudTooltip);
		setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));
	}

    @Override
	public void run() {
		// Fills the dialog with the last login name stored in preferences.
		String lastLogin = MireMexPreferences.getPreferenceStore().getString("MireMex.CloudLogin");
		
		if (ALCloudManager.INSTANCE.checkIsFeatureSupportedSafe(CloudEntrypoint.APIFeature.EXTERNAL_AUTH)) {
			new LoginALCloudBrowserAction(()->{}).run();
		} else {
			Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			LoginDialog dialog = new LoginDialog(activeShell, lastLogin) {
	            @Override
	            protected boolean isValid() {
					// Returning false keeps the dialog open while the login runs on its own
					// thread; that thread closes the dialog on success.
					new Thread(() -> {
						performLogin(this);
	                }).start();
	                return false;
	            }
	        };
	        dialog.create();
	        dialog.open();
		}
    }

	private void performLogin(LoginDialog dialog) {
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Each posted update checks the shell first, because the dialog may already be
				// closed by the time the update runs.
				if (dialog.getShell() != null) {
		        	dialog.setMessage(DialogMessages.loggingIn);
		        	dialog.setFieldsEditable(false);
				}
			}
		});
		
		Pair<Integer, String> loginResult;
		try {
			loginResult =
					ALCloudManager.INSTANCE.logIn(
							dialog.getUsername(), dialog.getPassword(), true);
		} catch (CloudExpirationDateException ex) {
			Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null) {
					dialog.setMessage(
							DialogMessages.cloudExpired,
							3);
					dialog.setFieldsEditable(true);
				}
			});
			return;
		} catch (UnsupportedCloudAPIVersionException ex) {
			// Reports the API version currently selected in CloudEntrypoint.
			Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null) {
					dialog.setMessage(
							String.format(DialogMessages.unsupportedApiVersion, CloudEntrypoint.getAPIVersion()),
							3);
					dialog.setFieldsEditable(true);
				}
			});
			return ;
		} catch (SocketTimeoutException ex) {
			Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null) {
					dialog.setMessage(DialogMessages.loginFailed + " " + DialogMessages.connectionTimeout, 3);
					dialog.setFieldsEditable(true);
				}
			});
			return ;
		} catch (Throwable ex) {
			// Any other failure, errors included, shows its message after the generic login-failed
			// text.
			ex.printStackTrace();
			Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null) {
					dialog.setMessage(DialogMessages.loginFailed + " " + ex.getMessage(), 3);
					dialog.setFieldsEditable(true);
				}
			});
			return ;
		}
		
		int responseStatus = loginResult.getValue0();
		// Only 200 closes the dialog; 401 means invalid credentials, and any other status is shown
		// together with its code.
		if (responseStatus == 200) {
			Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null)
					dialog.close();
			});
		} else if (responseStatus == 401) {
        	Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null) {
					dialog.setMessage(DialogMessages.invalidCredentials, 3);
					dialog.setFieldsEditable(true);
				}
			});
        } else {
        	Display.getDefault().asyncExec(() -> {
				if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
					dialog.setMessage(DialogMessages.unexpectedResponseCode + ": "
							+ loginResult.getValue0(), 3);
					dialog.setFieldsEditable(true);
				}
			});
        }
	}
}
