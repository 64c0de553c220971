/*
 * Base for editor actions that work both as a JFace action and as an Eclipse editor action
 * delegate. setActiveEditor records an ActiveObjectClassEditor and enables the action, both
 * selectionChanged forms store the latest selection in one field, and run(IAction) passes control
 * to the subclass's run(). Every constructor starts the action disabled until a matching editor is
 * set.
 */
package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class AbstractEditorAction extends Action
    implements ISelectionChangedListener, IEditorActionDelegate {

  public AbstractEditorAction() {
    super();
    setEnabled(false);
  }

  public AbstractEditorAction(String label) {
    super(label);
    setEnabled(false);
  }

  public AbstractEditorAction(String label, int style) {
    super(label, style);
    setEnabled(false);
  }

  /**
   * Shared by every subclass and created once when the class loads, from the graphical editor
   * plugin's bundle.
   */
  protected static final ImageManager im =
      ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
  protected ActiveObjectClassEditor editor;
  protected ISelection selection;

  @Override
  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    if (targetEditor instanceof ActiveObjectClassEditor) {
      editor = (ActiveObjectClassEditor) targetEditor;
      setEnabled(true);
    } else {
      // Any other editor disables the action but leaves the previously recorded editor in the
      // field.
      setEnabled(false);
    }
  }

  public ActiveObjectClassEditor getEditor() {
    return editor;
  }

  @Override
  public void selectionChanged(SelectionChangedEvent event) {
    // Goes through the delegate form so that both paths update the same selection field.
    selectionChanged(this, event.getSelection());
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    this.selection = selection;
  }

  // run() method is implemented by concrete actions
  @Override
  public void run(IAction action) {
    run();
  }

  @Override
  public abstract void run();


}
