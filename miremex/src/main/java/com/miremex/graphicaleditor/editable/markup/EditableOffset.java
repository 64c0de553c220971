package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.INotSnapable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.util.EclipseGeometry;

/**
 * Editable of an element placed at an offset along the segment model it belongs to (a stop line
 * on a track, a spur, station or position on a conveyor). Moving it moves it along its parent: the
 * offset becomes that of the nearest point of the parent's segments.
 */
public class EditableOffset<T extends OMAbstractGraphicalElement & IOffset> extends AbstractOriginableEditable<T> implements INotSnapable {

	/**
	 * Scratch point of the subclasses.
	 */
	protected GPrecisionPoint tmp2 = EclipseGeometry.newOMPrecisionPoint();

	public EditableOffset(T model) {
		super(model);
	}

	@Override
	public void setPosition(double x, double y) {
		if (model.getParent() instanceof ISegmentModel) {
			setOffset(RoadSegmentUtilities.getModelOffsetOfPoint((ISegmentModel) model.getParent(), new GPrecisionPoint(x, y)));
		}
		model.setX(x);
		model.setY(y);
	}

	public double getOffset() {
		return model.getOffset();
	}

	/**
	 * Stores the offset snapped when the viewer snaps, else rounded.
	 */
	public void setOffset(double offset) {
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(getOrigin());
		model.setOffset(viewer != null && viewer.getSnapManager().isEnabled() ? viewer.getSnapManager().getSnapped(offset) : Utilities.getRounded(offset));
	}
}
