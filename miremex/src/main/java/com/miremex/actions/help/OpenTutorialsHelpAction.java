/*
 * Adds a stateless workbench action that opens the tutorials page of the help plug-in in the
 * workbench help system, so dispose has nothing to release.
 */
package com.miremex.actions.help;

import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class OpenTutorialsHelpAction extends Action implements ActionFactory.IWorkbenchAction {

    public OpenTutorialsHelpAction() {
        setId("com.miremex.actions.OpenTutorialsInHelp");
        setText(UiStrings.tutorialsActionText);
    }

    public void run() {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // The path starts with the help plug-in id, followed by the page's path inside that
        // plug-in.
        helpSystem.displayHelpResource("/com.miremex.help/html/wwhelp/Tutorials.html");
    }

    public void dispose() {}
}
