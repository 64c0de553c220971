/*
 * Help menu action, identified by its class name, that opens the trainings URL from the action
 * messages with the system's default program.
 */
package com.miremex.actions.help;

import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

public class ShowTrainingsAction extends Action {

  public ShowTrainingsAction() {
    setId(getClass().getCanonicalName());
    setText(ActionsMessages.showTrainingsActionText);
  }

  @Override
  public void run() {
    Program.launch(ActionsMessages.trainingsUrl);
  }

}
