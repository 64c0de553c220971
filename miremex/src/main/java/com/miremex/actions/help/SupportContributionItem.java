package com.miremex.actions.help;

import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.ToolBar;

public class SupportContributionItem extends ActionContributionItem {

  public SupportContributionItem(IAction action) {
    super(action);
  }

  @Override
  public void fill(ToolBar parent, int index) {
    super.fill(parent, index);

    try {
      parent.getItem(index).setText(LicenseManager.isPleEdition() ? null : ActionsMessages.supportToolItemText);
    } catch (IllegalArgumentException ignored) {
      // the toolbar may have no item at this index; the text is then left unset
    }
  }
}
