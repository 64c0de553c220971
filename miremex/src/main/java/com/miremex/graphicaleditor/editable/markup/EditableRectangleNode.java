/*
 * Makes a rectangle node editable. Size, rotation and position go straight to the model without
 * scaling, and moving the node carries its attractors along. In connect, hanging path ends given
 * through setHangingConnections are attached to or detached from the node by testing each end
 * against its border within a tolerance. Validation requires every attractor to lie inside the
 * rotated rectangle and, for sloped nodes, a slope that ModelUtilities accepts. The path to split
 * and the split index are only stored here for callers.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.CoordinateRounder;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableRectangleNode extends AbstractNodeEditable<RectangleNode> implements IOriginable, IResizable, IRotatable, IValidateable, MarkupConnectable {

	/**
	 * The model is its own origin, so connections made in connect point at this model.
	 */
	public EditableRectangleNode(RectangleNode model) {
		super(model);
		setOrigin(model);
	}

	/**
	 * Only EditablePath connections are handled. An end lying on the border within tolerance is
	 * attached to this node. An end elsewhere is detached only if it was attached to this node, so
	 * ends on other nodes are left alone.
	 */
	@Override
	public void connect(Set<OMAbstractModelElement> conts) {
		PointList points = CoordinateRounder.getBorderPoints(getModel());
		PrecisionPoint location = new PrecisionPoint(getX(), getY());
		double tolerance = ConnectionHelper.getTolerance(getOrigin());
		
		for (IHangingConnection hangingConnection : hangingConnections) {
			if (hangingConnection instanceof EditablePath) {
				EditablePath ep = (EditablePath) hangingConnection;
				if (ep.isSourceHanging()) {
					if (Utilities.polygonBorderContains(ep.getSourcePoint(), points, location, tolerance)) {
						ep.setSource(getOrigin());
					} else {
						if (((IConnection) ep.getModel()).getSource() == getOrigin()) {
							ep.setSource(null);
						} 
					}
				}
				if (ep.isTargetHanging()) {
					if (Utilities.polygonBorderContains(ep.getTargetPoint(), points, location, tolerance)) {
						ep.setTarget(getOrigin());
					} else {
						if (((IConnection) ep.getModel()).getTarget() == getOrigin()) {
							ep.setTarget(null);
						} 
					}
				}
			}
		}
	}

	@Override
	public void drop(Set<OMAbstractModelElement> conts) {
	}

	/**
	 * Empty until setHangingConnections is called, so connect does nothing before then; the set
	 * passed in is kept as given.
	 */
	private Set<IHangingConnection> hangingConnections = Collections.emptySet();

	@Override
	public void setHangingConnections(Set<IHangingConnection> hangingConnections) {
		this.hangingConnections = hangingConnections;
	}

	private EditablePath pathToSplit; 
	/**
	 * -1 is the value until a split index is set.
	 */
	private int splitIndex = -1;

	public EditablePath getPathToSplit() {
		return pathToSplit;
	}

	public void setPathToSplit(EditablePath pathToSplit) {
		this.pathToSplit = pathToSplit;
	}

	public int getSplitIndex() {
		return splitIndex;
	}

	public void setSplitIndex(int splitIndex) {
		this.splitIndex = splitIndex;
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	public Dimension getSize() {
		return new PrecisionDimension(this.model.getWidth(), this.model.getHeight());
	}

	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	@Override
	public void setSize(double w, double h) {
		model.setWidth(w);
		model.setHeight(h);
	}

	@Override
	public double getHeight() {
		return this.model.getHeight();
	}

	@Override
	public void setHeight(double h) {
		this.model.setHeight(h);
	}

	@Override
	public double getWidth() {
		return this.model.getWidth();
	}

	@Override
	public void setWidth(double w) {
		this.model.setWidth(w);
	}

	/**
	 * Shared array, overwritten on each call to getCenterDelta.
	 */
	private double[] centerDelta = new double[] {0, 0};
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = this.model.getWidth()/2;
		centerDelta[1] = this.model.getHeight()/2;
		return centerDelta;
	}

	/**
	 * The old position is read before super.setPosition moves the node. Each attractor is shifted
	 * by the same offset, so it keeps its place relative to the node.
	 */
	@Override
	public void setPosition(double x, double y) {
		double dx = getX();
		double dy = getY();
		{
			for (Object a : this.model.getAttractors()) {
				((OMAttractor)a).setX(((OMAttractor)a).getX() + x - dx);
				((OMAttractor)a).setY(((OMAttractor)a).getY() + y - dy);
			}
		}
		super.setPosition(x, y);
	}

	public float getRotation() {
		return model.getRotation();
	}

	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}

	/**
	 * Each attractor is brought into the node's frame by subtracting the node position and undoing
	 * the rotation. It must then lie within 0..width and 0..height, edges included. Example: a
	 * node at (100, 50), 40 by 20 and unrotated, maps an attractor at (150, 60) to (50, 10), which
	 * fails.
	 */
	@Override
	public boolean validate(Set<OMAbstractModelElement> ignoredElements) {
		double[] point = new double[2];
		for (Object obj : model.getAttractors()) {
			OMAttractor a = (OMAttractor) obj;
			double ax = a.getX() - model.getX();
			double ay = a.getY() - model.getY();
			point[0] = ax;
			point[1] = ay;
			Utilities.rotatePoints(point, -model.getRotation(), 0, 0);
			ax = point[0];
			ay = point[1];
			boolean e1 = ax < 0 || ax > model.getWidth();
			boolean e2 = ay < 0 || ay > model.getHeight();
			if (e1 || e2) {
				return false;
			}
		}
		if (model.isSloped()) {
			return ModelUtilities.isSlopeInsideArea(model.getSlope());
		}
		return true;
	}

}
