/*
 * Wraps one text operation code as an action tied to an editor. run passes the code to
 * JavaEditor.doOperation, and the enabled state comes from JavaEditor.canDoOperation for the same
 * code. An editor that is not a JavaEditor, including null, leaves the action disabled and makes
 * run do nothing. Subclasses call updateEnabledState whenever that answer may have changed.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class JavaEditorAction extends Action
{
  /**
   * Created once, when the class loads, from the bundle of the plugin instance returned at that
   * moment, and shared by all instances.
   */
  protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
  
  /** The editor */
  private IEditorPart editor;

  /** The text operation code. */
  protected final int textViewerOperation;
  
  /*
   * @see Action
   */
  public JavaEditorAction(String actionDefinitionId, String title, String buttonImage, int op) 
  {
    this.textViewerOperation = op;
    setText(title);
    // A null image path leaves the action with text only.
    if (buttonImage != null)
    {
      setImageDescriptor(im.findImage(buttonImage));
    }
    setActionDefinitionId(actionDefinitionId);
  }

  /**
   * Sets the editor of this action.
   * 
   * @param editor the new editor
   */
  public void setEditor(IEditorPart editor) 
  {
    this.editor = editor;
    // Enablement is recomputed at once so the action reflects whether the new editor can perform
    // the operation.
    updateEnabledState();
  }
  
  protected final IEditorPart getEditor()
  {
    return editor;
  }
  
  /*
   * @see IAction#dispose
   */
  public void dispose() 
  {
  }
  
  public final void run() 
  {
    if (editor instanceof JavaEditor && editor != null) 
    {
      JavaEditor javaEditor = ((JavaEditor) editor);
      javaEditor.doOperation(textViewerOperation);
    }
  }
  
  protected void updateEnabledState() 
  {
    setEnabled(calculateEnabledState());
  }

  protected boolean calculateEnabledState() 
  {
    boolean result = false;
    if (editor instanceof JavaEditor && editor != null) 
    {
      JavaEditor javaEditor = ((JavaEditor) editor);
      result = javaEditor.canDoOperation(textViewerOperation);
    }
    return result;
  }
}
