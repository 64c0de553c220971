/*
 * Draws an edit preview of a storage element from an EditableStorage. The canvas is moved to the
 * element's scaled position and rotated to a fixed 45-degree step, then cell blocks and aisle
 * bands are stacked vertically according to the model's type. Cells are stroked as one path whose
 * inner dividers come from either a fixed cell width or a cell count; aisles are outlined, and
 * filled translucent green when linked to a connectable. getBounds rebuilds the same vertical
 * extent, rotates its corners around the element's origin and widens the result by 10.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class StorageFeedback extends AbstractFeedback
{
  /**
   * Element whose current edited geometry is read on every paint and bounds query.
   */
  private EditableStorage editable;

  public StorageFeedback(EditableStorage editable)
  {
    this.editable = editable;
  }

  @Override
  protected void paintFigure(Graphics graphics)
  {
    // Translation comes before rotation so the rotation pivots around the element's own origin;
    // later drawing uses local coordinates where y 0 is the top of the first cell block.
    graphics.translate(Utilities.doubleToInteger(editable.getX() * scale), Utilities.doubleToInteger(editable.getY() * scale));
    graphics.rotate(Utilities.getFixed45Angle(editable.getRotation()));
    // Absolute value keeps aisle bands at non-negative height; a top aisle is placed at minus this
    // height so it ends exactly at the cells' top edge.
    double aisleAbsHeight = Math.abs(editable.getAisleHeght());
    switch (editable.getModel().getType())
    {
    case oneAisle:
    {
      // Below means the aisle starts at the model height, under the cells, otherwise it ends at y
      // 0: model height 20 and aisle 5 give y 20 or -5.
      double aisleY = editable.isAisleBelow() ? editable.getModel().getHeight() : -aisleAbsHeight;
      drawCells(graphics, 0, editable.getStorageHeght());
      drawAisle(graphics, aisleY, aisleAbsHeight, editable.getModel().getTarget());
      break;
    }
    case twoAisles:
    {
      drawCells(graphics, 0, editable.getStorageHeght());
      double topAisleY = -aisleAbsHeight;
      double bottomAisleY = editable.getModel().getHeight();
      drawAisle(graphics, topAisleY, aisleAbsHeight, editable.getModel().getTarget());
      // The second band uses the model's source while the first uses its target, so each band is
      // filled green on its own connection.
      drawAisle(graphics, bottomAisleY, editable.getRightAisleHeight(), editable.getModel().getSource());
      break;
    }
    case twoStorages:
    {
      drawCells(graphics, 0, editable.getStorageHeght());
      double aisleY = editable.getModel().getHeight();
      // The second cell block starts under the first cells and the aisle: model height 20 and
      // aisle 5 put it at 25.
      double bottomStorageY = aisleAbsHeight + editable.getModel().getHeight();
      drawAisle(graphics, aisleY, aisleAbsHeight, editable.getModel().getTarget());
      drawCells(graphics, (float)bottomStorageY, editable.getRightStorageHeight());
    }
    default:
      break;
    }
  }

  /**
   * startY and height are in model units; every coordinate is multiplied by scale only when it is
   * added to the path.
   */
  private void drawCells(Graphics graphics, float startY, double height)
  {
    float height_f = (float)height;
    float width_f = (float)editable.getWidth();
    Path path = new Path(null);
    path.addRectangle(0, (float)(startY * scale), (float)(width_f * scale), (float)(height_f * scale));

    // Starts at 1 and stops before the count so only inner dividers are drawn: a count of 4 gives
    // lines at 1, 2 and 3 cell widths, and a count of 0 or 1 draws none.
    for (int i = 1; i < computeCellCount(editable.getModel()); i++)
    {
      float x = (float)(i * computeCellWidth(editable.getModel()) * scale);
      path.moveTo(x, (float)(startY * scale));
      path.lineTo(x, (float)((startY + height_f) * scale));
    }

    graphics.setLineStyle(SWT.LINE_SOLID);
    graphics.setAlpha(255);
    graphics.drawPath(path);
    // The SWT Path holds a native resource, so it is disposed as soon as it has been drawn.
    path.dispose();
  }

  private double computeCellWidth(OMStorage model)
  {
    // In CELL_WIDTH mode the stored width is used directly; otherwise the width is split evenly,
    // so width 100 with 4 cells gives 25, and zero cells gives 0 instead of dividing by zero.
    if (model.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH)
    {
      return model.getCellWidth();
    }

    return model.getNumberOfCells() == 0 ? 0 : model.getWidth() / (double)model.getNumberOfCells();
  }

  private int computeCellCount(OMStorage model)
  {
    if (model.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH)
    {
      // Counts only whole cells that fit: width 100 and cell width 30 give 3, leaving a 10-unit
      // remainder with no divider; cell width 0 gives 0.
      return model.getCellWidth() == 0 ? 0 : (int)Math.floor(model.getWidth() / model.getCellWidth());
    }
    else
    {
      return model.getNumberOfCells();
    }
  }

  private void drawAisle(Graphics graphics, double relPosition, double height, IConnectable connectable)
  {
    // Height made non-negative so drawRectangle never gets a negative size; relPosition is in
    // model units and scaled here.
    int height1 = Utilities.doubleToInteger(Math.abs(height) * scale);
    int width1 = Utilities.doubleToInteger(editable.getWidth() * scale);
    // The fill is drawn at alpha 150 so cells underneath stay visible, then alpha goes back to 255
    // for the outline.
    graphics.setAlpha(150);
    if (connectable != null)
    {
      graphics.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
      graphics.fillRectangle(0, (int)(relPosition * scale), width1, height1);
    }
    graphics.setAlpha(255);
    graphics.drawRectangle(0, (int)(relPosition * scale), width1, height1);
  }

  @Override
  public Rectangle getBounds()
  {
    // y is the offset added to the editable's Y and height the extra extent added to its height;
    // the switch sets both for each storage type.
    double aisleY = Math.abs(editable.getAisleHeght());
    double y = aisleY > 0 ? 0 : aisleY;
    double height = Math.abs(aisleY);
    switch (editable.getModel().getType())
    {
    case oneAisle:
    {
      // With one aisle the extent grows by the aisle height, shifted up by that amount when the
      // aisle is above the cells.
      y = editable.isAisleBelow() ? 0 : -aisleY;
      height = Math.abs(aisleY);
      break;
    }
    case twoAisles:
    {
      // Two aisles start above the cells by the top aisle height and grow by both aisle heights.
      y = -Math.abs(aisleY);
      height = Math.abs(aisleY) + Math.abs(editable.getRightAisleHeight());
      break;
    }
    case twoStorages:
    {
      y = 0;
      // Two storages start at the cell top and grow downward by the aisle plus the model's right
      // height.
      height = Math.abs(aisleY) + editable.getModel().getRightHeight();
      break;
    }
    default:
      break;
    }

    double xKoef = scale * editable.getX();
    double yKoef = scale * (editable.getY() + y);
    double heightKoef = scale * (editable.getHeight() + height);
    double xKoef1 = xKoef + scale * editable.getWidth();
    double yKoef1 = yKoef + heightKoef;
    // Four corners of the unrotated box in scaled canvas coordinates, clockwise from top-left.
    double points[] = {xKoef, yKoef, xKoef1, yKoef, xKoef1, yKoef1, xKoef, yKoef1 };
    // Corners are rotated around the scaled element position, the same pivot as the paint
    // translation, then enclosed in the inherited preciseBounds.
    Utilities.rotatePoints(points, editable.getRotation(), xKoef, editable.getY() * scale);
    Utilities.findBoundsOfPoints(preciseBounds, points);
    preciseBounds.expand(10, 10);
    bounds.setBounds(preciseBounds);
    return bounds;
  }
}
