/*
 * Help menu action, identified by its class name, that shows the license agreement dialog through
 * the static opener in LicenseAgreementDialog.
 */
package com.miremex.actions.help;

import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseAgreementDialog;

import org.eclipse.jface.action.Action;

public class ShowLicenseAction extends Action {

  public ShowLicenseAction() {
    setId(getClass().getCanonicalName());
    setText(ActionsMessages.showLicenseActionText);
  }

  @Override
  public void run() {
    LicenseAgreementDialog.openLicenseAgreement();
  }
}
