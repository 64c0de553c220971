/*
 * Builds a preferences dialog over a fixed tree of pages, adjusts the spacing of its page tree,
 * and reduces the button bar to OK and Cancel. The page manager is assembled statically and handed
 * to the base constructor, and the base dialog drives the pages from it. The OK button created in
 * the button bar is kept so that button updates can track whether the current page is valid.
 */
package com.miremex.ui;

import org.eclipse.egit.ui.internal.preferences.GitPreferenceRoot;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jsch.internal.ui.preference.PreferencePage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AppPreferenceDialog extends PreferenceDialog {

    // Stores its values only if its contents were ever created.
    static class GuardedPage extends PreferencePage {
        private boolean contentCreated;
        @Override
        public boolean performOk() {
            // A page that was never opened has no controls, so its values are left untouched and
            // true still lets the dialog close.
            if (contentCreated) {
                return super.performOk();
            }
            return true;
        }

        @Override
        protected Control createContents(Composite parent) {
            // The flag is set before the base builds the controls.
            this.contentCreated = true;
            return super.createContents(parent);
        }
    }

    public AppPreferenceDialog(Shell parentShell) {

        // The manager must come from a static method because instance methods cannot run before
        // the super constructor call.
        super(parentShell, createPageManager());
    }

    private static PreferenceManager createPageManager() {
        PreferenceManager pm = new PreferenceManager();

        pm.addToRoot(new PreferenceNode(DialogMessages.generalPage2Title, new GeneralPreferencePage2()));
        pm.addToRoot(new PreferenceNode(DialogMessages.generalPage5Title, new AppearancePage()));
        pm.addToRoot(new LabeledPreferenceNode(DialogMessages.generalPage4Title, new EditorPage()));
        pm.addToRoot(new PreferenceNode(DialogMessages.cloudPageTitle, new NetworkPage()));
        pm.addToRoot(new LabeledPreferenceNode(DialogMessages.codeCompletionKeyPageTitle, new KeyboardPage()));
        pm.addToRoot(new LabeledPreferenceNode(DialogMessages.runtimePageTitle, new RuntimePreferencePage()));
        pm.addToRoot(new LabeledPreferenceNode(DialogMessages.generalPageTitle, new RootPage()));
        LabeledPreferenceNode tools = new LabeledPreferenceNode(DialogMessages.generalPage3Title, new GeneralPreferencePage3());
        pm.addToRoot(tools);
        // These nodes are nested under the tools node by its id, so the tools node must already be
        // in the root.
        pm.addTo(tools.getId(), new LabeledPreferenceNode(DialogMessages.gitPageTitle, new GitPreferenceRoot()));
        pm.addTo(tools.getId(), new LabeledPreferenceNode(DialogMessages.guardedPageTitle, new GuardedPage()));

        return pm;
    }

    private Button okButton;

    @Override
    protected Control createTreeAreaContents(Composite parent) {
        Control contents = super.createTreeAreaContents(parent);
        // The instanceof check also rejects null layout data.
        if (contents.getLayoutData() instanceof GridData) {
            ((GridData) contents.getLayoutData()).verticalIndent = 5;
            ((GridData) contents.getLayoutData()).horizontalIndent = 0;
        }
        return contents;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Kept in a field so updateButtons can change it later.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        getShell().setDefaultButton(okButton);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void updateButtons() {
        // Only OK follows page validity, and Cancel is never disabled here.
        okButton.setEnabled(isCurrentPageValid());
    }
}
