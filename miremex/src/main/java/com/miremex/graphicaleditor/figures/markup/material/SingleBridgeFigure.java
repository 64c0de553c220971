/*
 * Gives one overhead-crane bridge its bounds and hit area; it paints nothing itself. update places
 * a rectangle in crane-local coordinates, centred on the bridge location, the bridge width wide
 * and the full crane height tall. It then bounds that rectangle's corners after rotation and
 * translation to the crane position. containsPoint applies the inverse transform before testing.
 * When the parent is not an OverheadCrane, the bounds fall back to a fixed 40 by 40 box around the
 * bridge's own position.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class SingleBridgeFigure extends AbstractFigure {

	private OMOverheadCraneBridge bridge;
	/**
	 * area is in crane-local coordinates. craneLocation and rotation are cached by update for use
	 * in containsPoint.
	 */
	private PrecisionRectangle area = new PrecisionRectangle();
	private PrecisionPoint craneLocation = new PrecisionPoint();
	private PrecisionPoint bridgeOrigin = new PrecisionPoint();
	private float rotation;

	private EditableSingleBridge editableBridge;
	private EditableOverheadCrane editableCrane;

	private static final Set<String> relevantProperties = Utilities.createHashSet(
			new String[] { "x", "y", "BRIDGE_PARKING_POSITION", "TROLLEY_LOCATION", "Rotation" });

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	public SingleBridgeFigure(OMOverheadCraneBridge bridge) {

		super(bridge);

		this.bridge = bridge;
		editableBridge = new EditableSingleBridge(this.bridge);
		// editableCrane stays null for any other parent, and update takes its fallback branch.
		if (this.bridge.getParent() instanceof OverheadCrane) {
			editableCrane = new EditableOverheadCrane((OverheadCrane) this.bridge.getParent());
		}

	}

	@Override
	protected void paintFigure(Graphics g) {
	}

	@Override
	public void update() {
		rotation = 0;
		if (editableCrane != null) {
			rotation = editableCrane.getRotation();
			craneLocation.setPreciseLocation(editableCrane.getX(), editableCrane.getY());

			double w = editableCrane.getBridgeWidth();
			double h = editableCrane.getHeight();

			// The origin is the left edge of the bridge: location 100 and width 10 give x = 95.
			bridgeOrigin.setPreciseLocation(editableBridge.getBridgeLocation() + (-w) / 2., 0);
			area.setPreciseLocation(bridgeOrigin);
			area.setPreciseSize(w, h);

			double coords[] = CoordinateRounder.rectangleCorners(w, h);
			// The order is: move to the bridge origin, rotate about the crane origin, then move to
			// the crane position. This matches the transform the crane figure paints with.
			Utilities.translatePoints(coords, bridgeOrigin);
			Utilities.rotatePoints(coords, rotation, 0, 0);
			Utilities.translatePoints(coords, craneLocation);
			Utilities.findBoundsOfPoints(bounds, coords);

		} else {
			double scale = 1;
			double w = 40 * scale;
			double h = 40 * scale;
			// The fallback box is centred on the bridge: a bridge at (50, 60) gives bounds (30,
			// 40, 40, 40).
			bounds.x = (int) Math.round(bridge.getX() * scale - w / 2.);
			bounds.y = (int) Math.round(bridge.getY() * scale - h / 2.);
			bounds.width = (int) Math.floor(w);
			bounds.height = (int) Math.floor(h);
		}
	}

	/**
	 * Checks if point belongs to bridge
	 * 
	 * @param px
	 *            is a x coordinate of point
	 * @param py
	 *            is a y coordinate of point
	 * @param offset
	 *            is a value used to expand area of body
	 */
	@Override
	public boolean containsPoint(double px, double py, int offset) {

		double pp[] = new double[] { px, py };
		// Inverse of update's transform: translate by the negative crane position first, then
		// rotate by the negative angle.
		Utilities.translatePoints(pp, -craneLocation.preciseX(), -craneLocation.preciseY());
		Utilities.rotatePoints(pp, -rotation, 0, 0);
		// The copy is expanded, so the cached area keeps its size across calls.
		return area.getPreciseCopy().expand((double) offset, (double) offset).contains(pp[0], pp[1]);
	}

	@Override
	public boolean containsPoint(int px, int py) {
		return containsPoint(px, py, 0);
	}
}
