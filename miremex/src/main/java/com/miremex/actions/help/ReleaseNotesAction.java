/*
 * Help menu action, identified by its class name, that opens the release notes page online when
 * the site is reachable and from the bundled copy otherwise.
 */
package com.miremex.actions.help;

import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.action.Action;

public class ReleaseNotesAction extends Action {

  public ReleaseNotesAction() {
    setId(getClass().getCanonicalName());
    setText(ActionsMessages.releaseNotesActionText);
  }

  @Override
  public void run() {
    MiremexHelpUtils.openHelpPage(MiremexHelpUtils.RELEASE_NOTES_PAGE);
  }
}
