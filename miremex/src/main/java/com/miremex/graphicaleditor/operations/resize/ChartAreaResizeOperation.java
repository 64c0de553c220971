/*
 * Drags one edge of a chart's plot area, storing the result as the margin between that edge and
 * the chart's bounds. setHandle reads the edge from the handle type and computes the range the
 * edge may move in, bounded by the chart and the opposite margin. A legend on that side narrows
 * the range. Each update takes the pointer coordinate across the edge and snaps it in model units.
 * It clamps the value to the range, then turns it into a rounded margin and removes the legend
 * size when the legend shares that side.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ChartAreaResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.ui.UiStrings;

public class ChartAreaResizeOperation extends AbstractHandleOperation {

	protected EditableChart editable;

	/**
	 * Edge index: 0 top, 1 right, 2 bottom, anything else left; it also serves as the margin index
	 * passed to setAreaMargin.
	 */
	private int resizeType;
	private double areaStart;
	private double areaEnd;

	public ChartAreaResizeOperation(EditableChart editable) {
		this.editable = editable;
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		resizeType = ((ChartAreaResizeHandle) handle).getType();

		// The top edge may run from the chart top down to where the bottom margin begins; a NORTH
		// legend moves the start down and a SOUTH legend moves the end up.
		if (resizeType == 0) {
			areaStart = editable.getY();
			areaEnd = editable.getY() + editable.getHeight() - editable.getAreaMargin(2);
			if (editable.getModel().isShowLegend()) {
				if (editable.getLegendPlace() == PlaceEnum.NORTH) {
					areaStart += editable.getLegendSize();
				}
				else {
					if (editable.getLegendPlace() == PlaceEnum.SOUTH) {
						areaEnd -= editable.getLegendSize();
					}
				}
			}
		}
		else if (resizeType == 1) {
			// The right edge may run from the left margin's inner side to the chart's right side.
			areaStart = editable.getX() + editable.getAreaMargin(3);
			areaEnd = editable.getX() + editable.getWidth();

			if (editable.getModel().isShowLegend()) {
				if (editable.getLegendPlace() == PlaceEnum.WEST) {
					areaStart += editable.getLegendSize();
				}
				else {
					if (editable.getLegendPlace() == PlaceEnum.EAST) {
						areaEnd -= editable.getLegendSize();
					}
				}
			}
		}
		else if (resizeType == 2) {
			areaStart = editable.getY() + editable.getAreaMargin(0);
			areaEnd = editable.getY() + editable.getHeight();

			if (editable.getModel().isShowLegend()) {
				if (editable.getLegendPlace() == PlaceEnum.NORTH) {
					areaStart += editable.getLegendSize();
				}
				else {
					if (editable.getLegendPlace() == PlaceEnum.SOUTH) {
						areaEnd -= editable.getLegendSize();
					}
				}
			}
		}
		else {
			areaStart = editable.getX();
			areaEnd = editable.getX() + editable.getWidth() - editable.getAreaMargin(1);
			if (editable.getModel().isShowLegend()) {
				if (editable.getLegendPlace() == PlaceEnum.WEST) {
					areaStart += editable.getLegendSize();
				}
				else {
					if (editable.getLegendPlace() == PlaceEnum.EAST) {
						areaEnd -= editable.getLegendSize();
					}
				}
			}
		}
	}

	@Override
	public void update() {
		applyResize();
	}

	private void applyResize() {
		double nearPosition;
		double pos = 0;

		// Vertical edges, types 1 and 3, follow the pointer's x; horizontal edges follow its y.
		if (resizeType == 3 || resizeType == 1) {
			nearPosition = getLocation().x;
		}
		else {
			nearPosition = getLocation().y;
		}

		pos = getSnapManager().getSnapped(nearPosition / getHandle().getScale());
		// Clamped after snapping; with a range of 10 to 200, a snapped 250 becomes 200.
		double newPosition = Math.max(areaStart, Math.min(pos, areaEnd));

		if (resizeType == 0) {
			if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.NORTH) {
				// The margin is measured below the legend; with y 0, legend size 20 and the edge
				// at 50, the margin is 30.
				newPosition -= editable.getLegendSize();
			}
			editable.setAreaMargin(resizeType, Utilities.getRounded(newPosition - editable.getY()));
		}
		else {
			if (resizeType == 1) {
				if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.EAST) {
					newPosition += editable.getLegendSize();
				}
				// Right and bottom margins are measured inward from the far side, so the distance
				// is the chart's end minus the edge position.
				editable.setAreaMargin(resizeType,
						Utilities.getRounded(editable.getX() + editable.getWidth() - newPosition));
			}
			else {
				if (resizeType == 2) {
					if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.SOUTH) {
						newPosition += editable.getLegendSize();
					}
					editable.setAreaMargin(resizeType,
							Utilities.getRounded(editable.getY() + editable.getHeight() - newPosition));
				}
				else {
					if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.WEST) {
						newPosition -= editable.getLegendSize();
					}
					editable.setAreaMargin(resizeType, Utilities.getRounded(newPosition - editable.getX()));
				}
			}
		}
	}

	@Override
	public String getOperationString() {
		return UiStrings.chartAreaResizeOperation;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.chartAreaResizeStatus;
	}
}
