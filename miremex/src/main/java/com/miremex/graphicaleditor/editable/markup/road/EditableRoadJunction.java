/*
 * Junction editable that, on connect, attaches hanging road ends lying inside the junction's
 * bounds to the original junction. It also detaches road ends that moved out of those bounds and
 * were attached to it. The bounds are those of the origin shifted to the edited model's centre, so
 * the test uses the junction's current position. The drop method does nothing.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.CoordinateRounder;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableRoadJunction extends AbstractOriginableEditable<RoadJunction> implements RoadConnectable {
	/**
	 * This set stays empty until setHangingConnections is called, so connect does nothing before
	 * then.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();
	private boolean hanging = false;

	private PrecisionRectangle bounds = new PrecisionRectangle();

	public EditableRoadJunction(RoadJunction model) {
		super(model);
	}

	@Override
	public void setHangingConnections(Set<IHangingConnection> connections) {
		hangingConnections = connections;
	}

	@Override
	public void connect(Set<OMAbstractModelElement> models) {
		// The origin's bounds are moved by the difference between the origin centre and the model
		// centre, placing them where the junction now is.
		PathHelper.getBoundsOf(bounds, getOrigin());
		bounds.translate(CoordinateRounder.getCenter(getOrigin()).negate());
		bounds.translate(CoordinateRounder.getCenter(getModel()));

		// Only EditableRoad connections are handled, and each of their ends is tested only while
		// that end is hanging.
		for (IHangingConnection edit : hangingConnections) {
			if (edit instanceof EditableRoad){
				EditableRoad temp = (EditableRoad) edit;
				if (temp.isSourceHanging()){
					if (bounds.contains(temp.getSourcePoint())){
						temp.setSource((IConnectable) getOrigin());
					} else if (((IConnection) temp.getModel()).getSource() == getOrigin()){
						temp.setSource(null);
					}
				}
				if (temp.isTargetHanging()){
					if (bounds.contains(temp.getTargetPoint())){
						temp.setTarget((IConnectable) getOrigin());
					} else if (((IConnection) temp.getModel()).getTarget() == getOrigin()){
						temp.setTarget(null);
					}
				}
			}
		}
	}

	@Override
	public void drop(Set<OMAbstractModelElement> models) {
	}

	public boolean isHanging() {
		return hanging;
	}

	public void setHanging(boolean hanging) {
		this.hanging = hanging;
	}
}
