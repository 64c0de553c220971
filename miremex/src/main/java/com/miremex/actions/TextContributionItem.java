package com.miremex.actions;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * A MODE_FORCE_TEXT action contribution item having programmable text, rather than
 * the pre-set text defined by the action.
 */
public class TextContributionItem extends ActionContributionItem {

    /**
     * Creates a new contribution item for the given action in forced text mode.
     *
     * @param action the action
     */
    public TextContributionItem(IAction action) {
        super(action);
        setMode(ActionContributionItem.MODE_FORCE_TEXT);
    }
    
    @Override
    public void update(String propertyName) {
        super.update(propertyName);
        // == compares references, so this matches only when the caller passes the IAction.TEXT
        // constant itself.
        if (propertyName == IAction.TEXT) {
            IContributionManager manager = getParent();
            // Forces the manager to rebuild so the item is sized for its new text.
            manager.update(true);
            
            if (manager instanceof ToolBarManager) {
                // re-layout the toolbar's container so it follows the new text size
                
                ToolBarManager tbManager = (ToolBarManager)manager;
                // The layout call is made two levels above the tool bar control.
                Composite tb = tbManager.getControl().getParent();
                if (tb != null) {
                    Composite parent = tb.getParent();
                    if (parent != null) {
                        parent.layout(true);
                    }
                }
            }
        }
    }
}
