/*
 * Drags a chart's legend, moving it to whichever side of the chart the pointer leaves by and
 * resizing it along that side. setHandle() records area margins 0 to 3. applyPlace() restores
 * those margins each time the legend changes side and sets the clamp range for the legend edge
 * coordinate. update() turns the pointer into snapped coordinates relative to the chart and
 * switches side when the pointer crosses an edge. It then sets the legend size from the clamped
 * coordinate while the pointer stays within the chart's span along that side.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.ui.UiStrings;

public class ChartLegendEditOperation extends AbstractHandleOperation {

  protected EditableChart editable;
  private PlaceEnum legendPlace;
  /**
   * Area margins 0 to 3 as saved in setHandle().
   */
  private double[] areaMargins  = new double[6];
  /**
   * Clamp range for the pointer coordinate used as the legend edge, set by applyPlace() for the
   * current side.
   */
  private double maxSize, minSize;

  public ChartLegendEditOperation(EditableChart editable) {
    this.editable = editable;
    this.editable.setLegendPlace(editable.getLegendPlace());
  }
  
  @Override
  public void setHandle(AbstractHandle ch) {
    super.setHandle(ch);
    areaMargins[0] = editable.getAreaMargin(0);
    areaMargins[1] = editable.getAreaMargin(1);
    areaMargins[2] = editable.getAreaMargin(2);
    areaMargins[3] = editable.getAreaMargin(3);

    // The saved margins and size limits that update() relies on are filled here.
    applyPlace(editable.getLegendPlace());
  }
  
  private void applyPlace(PlaceEnum place) {
    editable.setLegendPlace(place);
    // Restoring the saved margins first makes the limits below come from the margins the chart had
    // when the drag began, not from values changed by earlier side switches.
    editable.setAreaMargin(0, areaMargins[0]);
    editable.setAreaMargin(1, areaMargins[1]);
    editable.setAreaMargin(2, areaMargins[2]);
    editable.setAreaMargin(3, areaMargins[3]);
    // NORTH and SOUTH use margins 0 and 2 with the height; EAST and the fallback use margins 1 and
    // 3 with the width. Any place other than NORTH, EAST or SOUTH is handled as the last case.
    if (place == PlaceEnum.NORTH) {
      minSize = 0;
      maxSize = editable.getHeight() - editable.getAreaMargin(0) - editable.getAreaMargin(2);
    } else if (place == PlaceEnum.EAST) {
      maxSize = editable.getWidth();
      minSize = editable.getAreaMargin(3) + editable.getAreaMargin(1);
    } else if (place == PlaceEnum.SOUTH) {
      maxSize = editable.getHeight();
      minSize = editable.getAreaMargin(0) + editable.getAreaMargin(2);
    } else {
      minSize = 0;
      maxSize = editable.getWidth() - editable.getAreaMargin(3) - editable.getAreaMargin(1);
    }
    legendPlace = place;
  }
  
  @Override
  public String getOperationString() {
    return UiStrings.CHART_LEGEND_OPERATION;
  }

  @Override
  public String getStatusMessage() {
    return UiStrings.CHART_LEGEND_STATUS_MESSAGE;
  }

  @Override
  public void update() {
    dragLegend();
  }

  private void dragLegend(){
    // Pointer taken out of view scale, snapped and made relative to the chart's x and y, so 0 to
    // width and 0 to height lie inside it.
    double x = getSnapManager().getSnapped(Utilities.getScaled(getLocation().x, 1 / getHandle().getScale())) - editable.getX();
    double y = getSnapManager().getSnapped(Utilities.getScaled(getLocation().y, 1 / getHandle().getScale())) - editable.getY();

    double areaMarginEast = editable.getAreaMargin(1) + (legendPlace == PlaceEnum.EAST ? editable.getLegendSize() : 0);
    double areaMarginSouth = editable.getAreaMargin(2) + (legendPlace == PlaceEnum.SOUTH ? editable.getLegendSize() : 0);

    // Crossing an edge switches the side. When the pointer is past two edges at once the later
    // check wins; x < 0 with y < 0 ends on WEST.
    if (legendPlace != PlaceEnum.NORTH && y < 0) {
      applyPlace(PlaceEnum.NORTH);
    }
    if (legendPlace != PlaceEnum.EAST && x > editable.getWidth()) {
      applyPlace(PlaceEnum.EAST);
    }
    if (legendPlace != PlaceEnum.SOUTH && y > editable.getHeight()) {
      applyPlace(PlaceEnum.SOUTH);
    }
    if (legendPlace != PlaceEnum.WEST && x < 0) {
      applyPlace(PlaceEnum.WEST);
    }

    // Margins 1 and 2 as they stand after any switch; they are set again after setLegendSize() so
    // they keep these values.
    double areaMargin1 = editable.getAreaMargin(1);
    double areaMargin2 = editable.getAreaMargin(2);

    double value = legendPlace == PlaceEnum.WEST || legendPlace == PlaceEnum.EAST ? x : y;

    // For example, on SOUTH with a height of 200 and margins 0 and 2 of 20 and 30, a pointer y of
    // 40 is clamped to 50, which gives a legend size of 150.
    value = Math.max(minSize, Math.min(value, maxSize));

    // The size changes only while the pointer is strictly inside the chart's span along that side,
    // so a pointer past a corner leaves it as it was.
    if (legendPlace == PlaceEnum.NORTH && x > 0 && x < editable.getWidth()) {
      editable.setLegendSize(value);
      editable.setAreaMargin(2, areaMargin2);
    }

    if (legendPlace == PlaceEnum.EAST && y > 0 && y < editable.getHeight()) {
      editable.setLegendSize(editable.getWidth() - value);
      editable.setAreaMargin(1, areaMargin1);
    }

    if (legendPlace == PlaceEnum.SOUTH && x > 0 && x < editable.getWidth()) {
      editable.setLegendSize(editable.getHeight() - value);
      editable.setAreaMargin(2, areaMargin2);
    }

    if (legendPlace == PlaceEnum.WEST && y > 0 && y < editable.getHeight()) {
      editable.setLegendSize(value);
      editable.setAreaMargin(1, areaMargin1);
    }
  }

}
