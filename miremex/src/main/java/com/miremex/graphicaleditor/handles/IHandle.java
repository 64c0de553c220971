package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.operations.AbstractHandleOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

/**
 * Interface for all on-canvas handles that appear on the selected element.
 */
public interface IHandle
{
  /** Default dimension of square handle */
  public static final int  HANDLE_SIZE              = 6;
  /**
   * Slightly less than default dimension of square handle. It is used for square handles in situations when
   * HANDLE_SIZE does not fit.
   */
  public static final int  HANDLE_SIZE_MEDIUM       = 4;

  /** Color to mark restricted to drop area */
  public static final Color HANDLE_WRONG_COLOR       = ColorConstants.red;

  /** Handle border color */
  public static final Color HANDLE_FOREGROUND_COLOR  = ColorConstants.blue;

  /** Handle fill color */
  public static final Color HANDLE_BACKGROUND_COLOR  = ColorConstants.white;

  /** Alpha of the handle fill */
  public static final int HANDLE_ALPHA              = 110;

  /**
   * @return Action which should be triggered when handle is dragged
   */
  public Class<? extends AbstractHandleOperation> getOperationClass();

  /**
   * @return Cursor which should appear when when cursor on top of handle
   */
  public Cursor getCursor();

  /**
   * @return Position of center of handle in absolute coordinates
   */
  public Point getPosition();
}
