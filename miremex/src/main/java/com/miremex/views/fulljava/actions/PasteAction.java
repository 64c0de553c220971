/*
 * Paste action that binds the PASTE text operation to the paste command, with its own label and
 * icon. Besides the selection tracking it inherits from SelectionListeningAction, it rechecks its
 * enabled state when a control it listens to gains focus and when afterRun is called.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.ui.ActionsMessages;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IEditorPart;

public class PasteAction extends SelectionListeningAction implements FocusListener 
{
  /**
   * Creates a new paste action.
   * 
   */
  public PasteAction(JavaEditorAction copyAction, JavaEditorAction cutAction) 
  {
    super("com.miremex.commands.PasteCommand", //$NON-NLS-1$
      ActionsMessages.pasteText, 
      "icons/etool16/Paste_edit.gif", //$NON-NLS-1$
      ITextOperationTarget.PASTE);
    calculateEnabledState();
  }
  
  public void setEditor(IEditorPart editor)
  {
    super.setEditor(editor);
    if (editor instanceof JavaEditor)
    {
      JavaEditor javaEditor = (JavaEditor) editor;
    }
  }

  public void dispose()
  {
    if (getEditor() instanceof JavaEditor)
    {
      JavaEditor javaEditor = (JavaEditor) getEditor();
    }
    
    super.dispose();
  }
  
  public void focusGained(FocusEvent e) 
  {
    // Recomputes enablement through canDoOperation of the current editor; with no JavaEditor set,
    // the action stays disabled.
    updateEnabledState();
  }

  public void focusLost(FocusEvent e) 
  {
  }
  
  public void afterRun() 
  {
    updateEnabledState();
  }
}
