/*
 * A text cell editor that colours unparsable text red and converts text to a value at most once
 * per modification. When editing began with a typed character, arrow keys commit and the selection
 * moves on, and F2 inside the editor toggles that behaviour. activateCell sets the start flag
 * before the parent builds the control. createEditorControl then attaches the listeners that read
 * the flag.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.internal.util.FileUtils2;

import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ALTextCellEditor extends TextCellEditor {

  /**
   * This listener is attached to the text control only while startedByCharacter is true. Each
   * arrow key commits the edit and moves the selection in that direction.
   */
  KeyListener navigationKeyListener = new KeyAdapter() {
    @Override
    public void keyPressed(KeyEvent e) {
      if (e.keyCode == SWT.ARROW_LEFT) {
        ALTextCellEditor.this.commit(SelectionLayer.MoveDirectionEnum.LEFT);
      } else if (e.keyCode == SWT.ARROW_RIGHT) {
        ALTextCellEditor.this.commit(SelectionLayer.MoveDirectionEnum.RIGHT);
      } else if (e.keyCode == SWT.ARROW_UP) {
        ALTextCellEditor.this.commit(SelectionLayer.MoveDirectionEnum.UP);
      } else if (e.keyCode == SWT.ARROW_DOWN) {
        ALTextCellEditor.this.commit(SelectionLayer.MoveDirectionEnum.DOWN);
      }
    }
  };

  private boolean startedByCharacter = false;

  private boolean canonicalPending = true;

  private Object canonicalValue;

  public ALTextCellEditor() {
    super(false, true);
  }

  @Override
  protected Control activateCell(Composite parent, Object originalCanonicalValue) {
    // A Character as the initial value marks an edit that was started by typing.
    startedByCharacter = originalCanonicalValue instanceof Character;
    // Forces a fresh conversion for the new edit instead of reusing the value from an earlier one.
    canonicalPending = true;
    return super.activateCell(parent, originalCanonicalValue);
  }

  @Override
  public Object getCanonicalValue() {
    // Once false, the last converted value is returned instead of converting the text again.
    if (canonicalPending) { // convert only once after each modification, then reuse that value
      canonicalValue = super.getCanonicalValue();
      canonicalPending = false;
    }
    return canonicalValue;
  }

  @Override
  protected Text createEditorControl(Composite parent, int style) {
    Text control = super.createEditorControl(parent, style);
    configureTextControl(control);
    return control;
  }

  private void configureTextControl(final Text control) {
    control.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.F2) {
          // The listener is removed before it may be added again, so it is attached at most once;
          // SWT would call a listener added twice on every key. The flag also decides whether the
          // Mac resize listener moves the caret.
          startedByCharacter = !startedByCharacter;

          // toggle key listener
          control.removeKeyListener(navigationKeyListener);
          if (startedByCharacter) {
            control.addKeyListener(navigationKeyListener);
          }
        }
      }
    });

    // colour text with red to indicate that it could not be parsed into a value
    final Color red = Display.getDefault().getSystemColor(SWT.COLOR_RED);
    final Color systemForegroundColor = control.getForeground();
    control.addModifyListener(e -> {
      String text = control.getText();
      canonicalPending = true; // reset to false in #getCanonicalValue() call
      boolean parsed = true;
      try {
        // The result is discarded, because the call only tests whether the current text converts.
        // Any Throwable counts as a failure.
        displayConverter.displayToCanonicalValue(text);
      } catch (Throwable ex) {
        parsed = false; // conversion failed, colour text red
      }
      // Example: with a number converter, typing "12a" turns the text red, and deleting the "a"
      // restores the original colour.
      control.setForeground(parsed ? systemForegroundColor : red);
    });

    // This applies the same toggle as the F2 handler once, when the control is created.
    control.removeKeyListener(navigationKeyListener);
    if (startedByCharacter) {
      control.addKeyListener(navigationKeyListener);
    }

    if (FileUtils2.getOperatingSystem() == FileUtils2.MAC_OS) {
      // when editor activated with character, move the caret to the end of the text
      control.addListener(SWT.Resize, event -> {
        if (startedByCharacter) {
          control.setSelection(control.getText().length());
        }
      });
    }
  }

}
