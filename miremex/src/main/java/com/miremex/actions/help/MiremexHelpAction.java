/*
 * Help menu action, bound to the help command id, that opens the help index page through the
 * online-or-offline lookup in MiremexHelpUtils.
 */
package com.miremex.actions.help;

import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.action.Action;

/**
 * An action to open online help.
 */
public class MiremexHelpAction extends Action {

  public MiremexHelpAction() {
    setId(getClass().getCanonicalName());
    setText(ActionsMessages.helpActionText);
    setActionDefinitionId("com.miremex.commands.HelpCommand");
  }

  @Override
  public void run() {
    MiremexHelpUtils.openHelpPage(MiremexHelpUtils.INDEX_PAGE_NAME);
  }
}
