package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Used to move the element's label, defined in the {@link ILabeled} interface (usually, it is the element's name). This handle shows the
 * underline of the movable label.
 */
public class LabelHandle extends AbstractHandle
{
  /** Owner editable */
  private IEditable        editable;
  /** Label text of the attached editable */
  private String           labelText;
  /** Scale where last updateSize() was invoked for this handle */
  private double           lastScale = 0.;
  private PrecisionPoint   labelPosition = new PrecisionPoint();

  public LabelHandle(IEditable editable)
  {
    this.editable = editable;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass()
  {
    return LabelMoveOperation.class;
  }

  @Override
  public Cursor getCursor()
  {
    return MireMexCursors.GE_MOVE;
  }

  @Override
  protected void paintFigure(Graphics g)
  {
    // Only the underline is drawn, along the bottom pixel row of the bounds.
    int border = bounds.y + bounds.height - 1;
    g.drawLine(bounds.x, border, bounds.x + bounds.width - 1, border);
  }

  @Override
  public Point getPosition()
  {
    IPositionable label = ((ILabeled) editable).getLabel();
    // When there is no label, the last computed position is returned, which starts at (0, 0).
    if (label != null) {
      double shapeX = label.getX(), shapeY = label.getY();
      // A flow's label is stored relative to its valve point, so the valve's integer coordinates
      // are added.
      if (editable.getModel() instanceof OMFlow) {
        OMFlow flow = (OMFlow) editable.getModel();
        OMPoint pos = flow.getPointList().get(flow.getValveIndex());
        shapeX += pos.getXInt();
        shapeY += pos.getYInt();
      }
      labelPosition.setPreciseLocation(shapeX, shapeY);
      labelPosition.scale(scale);
    }
    return labelPosition;
  }

  /**
   * Updates handle size when label is changed or scale is changed. The size depends onto scale.
   */
  public void updateSize()
  {
    // Storing the scale lets getBounds tell when the size must be measured again.
    labelText = ((ILabeled) editable).getLabelText();
    lastScale = scale;
    // Calculate handle size
    GC gc = new GC(Display.getCurrent());
    gc.setFont(FigureConstants.LABEL_FONT);
    // Width is the text width plus HANDLE_SIZE (6), then scaled. A 40 px label at scale 2 gives
    // about 92.
    bounds.width = Utilities.getScaled(gc.textExtent(labelText, 0).x + HANDLE_SIZE, scale);
    bounds.height = Utilities.getScaled(gc.getFontMetrics().getHeight(), scale);
    gc.dispose();
  }

  @Override
  public Rectangle getBounds()
  {
    // The size is measured before the position because bounds.y depends on the new height. The
    // text check compares references, so a new String with equal text also triggers a re-measure.
    this.setFlag(4, ((AbstractEditable) editable).isLabelVisible());

    // Check if label text has been changed or scale has been changed
    if (((ILabeled) editable).getLabelText() != labelText || lastScale != scale)
      updateSize();

    getPosition();
    bounds.x = labelPosition.x;
    // The label position is the vertical middle of the handle.
    bounds.y = labelPosition.y - bounds.height / 2;
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance)
  {
    // The hit area is the bounds grown by the tolerance on every side.
    return getBounds().getExpanded(tolerance, tolerance).contains(x, y);
  }
}
