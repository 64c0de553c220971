/*
 * Scrolls the editor view on behalf of another tool, which it replaces as the active tool and
 * hands control back to when panning ends. There are three modes. A right-button drag is set up
 * through rememberPressPoint and tryStartPanning. While space is held, mouse drags pan. SWT.MOD1
 * (Ctrl, or Command on macOS) with an arrow key steps by a quarter of the visible area. The flags
 * panning, keyPanning and pressed show which mode is running, and activate() clears them each
 * time.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

public class PanningTool extends AbstractTool {

  /**
   * A right drag starts panning only after moving more than 5 pixels on either axis, so moving
   * from (100,100) to (103,106) starts it because 6 > 5.
   */
  static final int dragThreshold = 5;
  static final char spaceChar = ' ';
  private ITool parentTool;
  /**
   * Last pointer position for drag deltas, or the target offset during arrow-key panning.
   */
  private Point dragStart;
  private boolean panning;
  private boolean keyPanning;
  private boolean pressed;
  private boolean wasActivated;
  private Cursor cursor = MireMexCursors.GE_NORMAL;

  public PanningTool(ITool parentTool) {
    this.parentTool = parentTool;
  }
  
  @Override
  public ITool getParent() {
    return parentTool;
  }
  
  @Override
  public Cursor getCursor() {
    return cursor ;
  }

  void rememberPressPoint(MouseEvent me) {    
    if (me.button == 3) {
      dragStart = new Point(me.x, me.y);
    }
  }

  boolean tryStartPanning(MouseEvent me) {
    boolean wasStarted = false;
    // The right button must still be held and a press point must have been recorded.
    if (dragStart != null && (me.stateMask & SWT.BUTTON3) > 0) {
      if (Math.abs(me.x - dragStart.x) > dragThreshold || Math.abs(me.y - dragStart.y) > dragThreshold) {
        wasStarted = true;
        parentTool.getToolManager().setActiveTool(this);
        panning = true;
        cursor = MireMexCursors.GE_PANNING;
        updateCursor(); 
      }
    }
    return wasStarted;
  }
  
  private boolean isArrowKey(int keyCode) {
    return (keyCode == SWT.ARROW_LEFT)
            | (keyCode == SWT.ARROW_RIGHT)
            | (keyCode == SWT.ARROW_UP)
            | (keyCode == SWT.ARROW_DOWN);
  }
  
  /**
   * Space enters the ready-to-pan mode and returns true; MOD1 with an arrow key pans one step at
   * once but returns false.
   */
  boolean startKeyPanning(KeyEvent ke) {
    if(ke.character == spaceChar) {
      parentTool.getToolManager().setActiveTool(this);
      cursor = MireMexCursors.GE_READY_TO_PANNING;
      updateCursor();           
      return true;
    } else if(isArrowKey(ke.keyCode) && (ke.stateMask & SWT.MOD1) != 0) {
      parentTool.getToolManager().setActiveTool(this);
      keyPanning = true;
      keyDown(ke);
    }
    return false;
  }

  @Override
  public void activate(ToolManager toolManager) {
    super.activate(toolManager);
    cursor = parentTool.getCursor();
    panning = false;
    keyPanning = false;
    pressed = false;
  }

  @Override
  public boolean isCatchAll() {
    return true;
  }

  @Override
  public boolean mouseDown(MouseEvent me) {    
    // Only in space mode: a press starts a drag, and any open context menu is hidden.
    if (!panning && !keyPanning) {
      if (!pressed) {
        dragStart = new Point(me.x, me.y);
        pressed = true;
        cursor = MireMexCursors.GE_PANNING;
        updateCursor();
      }
      Menu menu = getViewer().getFigureCanvas().getMenu();
      if (menu.isVisible()) {
        menu.setVisible(false);
      }
    }

    return true;
  }

  @Override
  public boolean mouseUp(MouseEvent me) {
    Menu menu = getToolManager().getViewer().getFigureCanvas().getMenu();
    if (menu != null && menu.isVisible()) {
      menu.setVisible(false);
    }
    // A right-drag pan ends on release; in space mode a release only stops the drag while space
    // stays held.
    if(panning) {
      getToolManager().setActiveTool(parentTool);
    } else if(!keyPanning ) {
      pressed = false;
      cursor = MireMexCursors.GE_READY_TO_PANNING;
      updateCursor();
    } 
    return true;
  }

  @Override
  public boolean mouseMove(MouseEvent me) {
    if (panning || pressed) {
      Point offs = getToolManager().getViewer().getOffset();
      // The offset moves opposite to the pointer, so dragging from x=200 to x=150 adds 50 to
      // offset.x, and dragStart then follows the pointer.
      offs.x += dragStart.x - me.x;
      offs.y += dragStart.y - me.y;
      getToolManager().getViewer().setOffset(offs);
      dragStart.x = me.x;
      dragStart.y = me.y;
    }
    return true;
  }
  
  @Override
  public boolean keyDown(KeyEvent e) {
    if(keyPanning) {
      if(isArrowKey(e.keyCode)) {
        // Each arrow press shifts the offset by a quarter of the client area, so the step is 100
        // pixels for an area 400 pixels wide.
        final int STEP_RATIO = 4;
        Rectangle r = getToolManager().getViewer().getFigureCanvas().getClientArea();
        dragStart = getToolManager().getViewer().getOffset();
        if (e.keyCode == SWT.ARROW_LEFT) {
          dragStart.x -= r.width / STEP_RATIO;
        } else if (e.keyCode == SWT.ARROW_RIGHT) {
          dragStart.x += r.width / STEP_RATIO;
        } else if (e.keyCode == SWT.ARROW_UP) {
          dragStart.y -= r.height / STEP_RATIO;
        } else if (e.keyCode == SWT.ARROW_DOWN) {
          dragStart.y += r.height / STEP_RATIO;
        }
        getToolManager().getViewer().setOffset(dragStart);
      }
    }
    return true;
  }

  @Override
  public boolean keyUp(KeyEvent ke) {
    // Releasing any key ends arrow panning; releasing space ends space mode unless a right-drag
    // pan is running.
    if(keyPanning || (!panning && ke.character == spaceChar)) {
      getToolManager().setActiveTool(parentTool);
    }
    return true;
  }

  @Override
  public boolean focusLost(FocusEvent ae) {
    // Losing focus hands control back to the parent tool in every mode.
    getToolManager().setActiveTool(parentTool);
    return true;
  }

}
