/*
 * Workspace-level UI service that shows the connection timeout dialog on the SWT display thread
 * and passes its result back to the calling thread.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.io.File;

import org.eclipse.swt.widgets.Display;

public class UIManager extends AbstractWorkspaceManager implements IUIManager {
   private int lastDialogResult;

   public UIManager(WorkspaceContext context) {
      super(context);
   }

   public int showConnectionTimedOutDialog(OMModel model) {
      // syncExec blocks the caller until the dialog closes, and the result goes through a field
      // because a lambda cannot assign a local variable. Only the last path segment of the model
      // name is shown; for example, /a/b/m.alp gives m.alp.
      Display.getDefault().syncExec(() -> this.lastDialogResult = (new ConnectionTimeoutDialog((new File(model.getName())).getName())).open());
      return this.lastDialogResult;
   }
}
