/*
 * A checkable action whose text follows its checked state: the constructor and each setChecked
 * call rewrite the label, and run does nothing.
 */
package com.miremex.actions.level;

import org.eclipse.jface.action.Action;

public class LevelModeAction extends Action {

    /**
     * Create the UI Action
     */
    public LevelModeAction() {
        super();

        updateText();
    }

    private void updateText() {
        String modeText = !isChecked() ? "uncheck" : "check";
        setText(modeText);
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked( isChecked );

        updateText();
    }

    public void run() {
    }

}
