/*
 * Configures a read-only text viewer. After the standard controls are built it turns off drag
 * detection on the text widget. It reports its input as read-only and not editable, and it hides
 * the line number ruler, the overview ruler, quick diff and any context menu entries.
 */
package com.miremex.actions.help;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;

public class ChangesHistoryEditor extends TextEditor {

  @Override
  public void createPartControl(Composite parent) {
    super.createPartControl(parent);
    getSourceViewer().getTextWidget().setDragDetect(false);
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  protected boolean isPrefQuickDiffAlwaysOn() {
    return false;
  }

  @Override
  protected boolean isOverviewRulerVisible() {
    return false;
  }

  @Override
  protected void editorContextMenuAboutToShow(IMenuManager menu) {
    //do not update any menu
  }

  @Override
  protected boolean isLineNumberRulerVisible() {
    return false;
  }

  @Override
  public boolean isEditorInputReadOnly() {
    return true;
  }

}
