/*
 * Editor action whose enabled state follows selection changes. setEditor registers it with the
 * editor site's selection provider and, for a JavaEditor, with the editor's viewer, and each
 * selection event recomputes enablement. dispose removes both registrations from the editor
 * currently held, so it must run before that editor is replaced.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;

public class SelectionListeningAction extends JavaEditorAction implements ISelectionChangedListener
{
  public SelectionListeningAction(String actionDefinitionId, String title, String buttonImage, int op)
  {
    super(actionDefinitionId, title, buttonImage, op);
    // No editor is set yet, so this leaves the action disabled.
    updateEnabledState();
  }

  public void setEditor(IEditorPart editor)
  {
    super.setEditor(editor);
    // A null editor is still stored by the superclass, which disables the action, but no listeners
    // are added.
    if (editor != null)
    {
      // listen to all workbench selection
      editor.getSite().getSelectionProvider().addSelectionChangedListener(this);
      
      // listen to editor selection
      if (editor instanceof JavaEditor)
      {
        JavaEditor javaEditor = (JavaEditor) editor;
        javaEditor.addSelectionChangedListenerToViewer(this);
      }
    }
    else
    {
      System.err.println("JavaEditorAction.setEditor(): could not setup selection listener");
    }
  }
  
  public void dispose()
  {
    IEditorPart editor = getEditor();
    if (editor != null)
    {
      editor.getSite().getSelectionProvider().removeSelectionChangedListener(this);
      if (editor instanceof JavaEditor)
      {
        JavaEditor javaEditor = (JavaEditor) editor;
        javaEditor.removeSelectionChangedListenerToViewer(this);
      }
    }
    super.dispose();
  }

  public void selectionChanged(SelectionChangedEvent event)
  {
    updateEnabledState();
  }
}
