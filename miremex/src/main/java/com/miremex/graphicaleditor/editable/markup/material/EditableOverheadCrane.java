/*
 * Edits an overhead crane in pixels. Width is the runway length and height is the crane width,
 * both converted with the origin's scale. Before each resize, bridge parking positions or trolley
 * locations are copied from the origin onto the edited model, so every resize starts from the
 * origin's layout. If MaterialUtilities then reports the crane invalid, the bridges are adjusted.
 * Connect stores an overlap path as the target and drop clears it, while intersects tests segment
 * elements against a circle around the crane's centre.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.util.EclipseGeometry;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.AbstractEditableCrane;
import com.miremex.graphicaleditor.figures.markup.material.OverheadCraneFigure;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.CoordinateRounder;

import java.util.List;
import java.util.Set;

/**
 * Editable representing an overhead crane.
 * Note that the methods of this class work with non-origin model and
 * are always in pixels.
 */
public class EditableOverheadCrane 
	extends AbstractEditableCrane<OverheadCrane> 
	implements Connectable, IResizable, IRotatable, IValidateable {

	public EditableOverheadCrane(OverheadCrane crane) {
		super(crane);
	}

	/**
	 * The same array is returned on every call and is overwritten each time.
	 */
	private double[] centerDelta = new double[] {0, 0};
	
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = getWidth() / 2;
		centerDelta[1] = getHeight() / 2;
		return centerDelta;
	}

	@Override
	public double getWidth() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getRunwayLength());
	}
	
	public double getOriginWidth() {
		return ScaleUtilities.toPixels(getOrigin(), getOrigin().getRunwayLength());
	}
	
	@Override
	public void setWidth(double width) {
		this.model.setRunwayLength(ScaleUtilities.toUnits(width, getOrigin(), getOrigin().getRunwayLength()));
		// The loop runs over the origin's bridge count and indexes the model's list by the same i,
		// so the model needs at least that many bridges. Resetting first discards positions that
		// an earlier adjustment left behind.
		for (int i = 0; i < getOrigin().getNumberOfBridges(); i++) {
			(getModel().getBridges()).get(i).setParkingPosition((getOrigin().getBridges()).get(i).getParkingPosition());
		}
		if (!isValid()) {
			// adjustBridges may call setWidth again. The nested call finds the width already at
			// the minimum, so it only repacks and does not grow the runway a second time.
			adjustBridges();
		}
	}
	
	@Override
	public double getHeight() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getCraneWidth());
	}
	
	@Override
	public void setHeight(double height) {
		for (int i = 0; i < getOrigin().getNumberOfBridges(); i++) {
			OMOverheadCraneBridge prev = getModel().getBridges().get(i);
			IUnitValue trolleyLocation = getOrigin().getBridges().get(i).getTrolleyLocation();
			prev.setTrolleyLocation(trolleyLocation);
			// Each trolley is reset to the origin's location, then clamped into 0 to the new
			// height. For example, a trolley at 120 px with a height of 100 is moved to 100 px,
			// while one at 60 px is left as it is.
			double trolleyPositionPx = ScaleUtilities.toPixels(getOrigin(), trolleyLocation);
			double newTrolleyPositionPx = CoordinateRounder.clamp(trolleyPositionPx, 0, height);
			if (trolleyPositionPx != newTrolleyPositionPx) {
				IUnitValue pos = ScaleUtilities.toUnits(newTrolleyPositionPx, 
						getOrigin(), trolleyLocation);
				prev.setTrolleyLocation(pos);
			}
		}
		// The crane width is set only after all trolleys have been clamped against the new height.
		this.model.setCraneWidth(ScaleUtilities.toUnits(height, getOrigin(), getOrigin().getCraneWidth()));
	}
	
	@Override
	public float getRotation() {
		return model.getRotation();
	}
	
	@Override
	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}
	
	public double getBridgeWidth() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getBridgeWidth());
	}
	
	/**
	 * Changing bridge width can break bridge spacing, so the runway is reapplied from the origin's
	 * width, which adjusts the bridges again if needed.
	 */
	public void setBridgeWidth(double bridgeWidth) {
		this.model.setBridgeWidth(ScaleUtilities.toUnits(bridgeWidth, 
				getOrigin(), getOrigin().getBridgeWidth()));
		
		// The runway goes back to the origin's length, which resets the parking positions and
		// adjusts them again if the crane is invalid.
		setWidth(getOriginWidth());
		if (!isValid()) {
			adjustBridges();
		}	
	}
	
	public double getBridgeSafetyGap() {
		return ScaleUtilities.toPixels(getOrigin(), getModel().getBridgeSafetyGap());
	}
	
	private double getMinWidth() {
		return MaterialUtilities.getMinOverheadCraneWidth((OMOverheadCrane) getModel(), (OMOverheadCrane) getOrigin());
	}
	
	/**
	 * First grows the runway to the minimum width, then restores the origin's parking positions.
	 * If the crane is still invalid, the bridges are packed from 0 with a bridge-width-plus-gap
	 * step: a 10 px bridge and 2 px gap give 0, 12, 24.
	 */
	private void adjustBridges() {
		double currentWidth = getWidth();
		double minWidth = getMinWidth();
		if (currentWidth < minWidth) {
			setWidth(minWidth);
			currentWidth = minWidth;
		}
		
		List<OMOverheadCraneBridge> bridges = getModel().getBridges();
		// The model's bridge count is used here, so the origin's list must hold at least as many
		// bridges.
		int numberOfBridges = bridges.size();
		for (int i = 0; i < numberOfBridges; i++) {
			bridges.get(i).setParkingPosition(getOrigin().getBridges().get(i).getParkingPosition());
		}		
		
		if (!isValid()) {
			double safetyGap = getBridgeSafetyGap();
			double delta = getBridgeWidth() + safetyGap;
			for (int i = 0; i < numberOfBridges; i++) {
				// i * delta is in pixels and is converted with the origin bridge's parking
				// position as the third argument.
				IUnitValue pos = ScaleUtilities.toUnits(i * delta, getOrigin(), getOrigin().getBridges().get(i).getParkingPosition());
				bridges.get(i).setParkingPosition(pos);
			}
		}
	}
	
	public boolean isValid() {
		return MaterialUtilities.isValidOverheadCrane((OMOverheadCrane) getModel(), (OMOverheadCrane) getOrigin());
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> selectedElements) {
		// Always accepts, because crane validity is checked separately through isValid when
		// resizing.
		return true;
	}

	@Override
	public void connect(Set<OMAbstractModelElement> selectedElements) {
		// The overlap search uses the origin's level with this editable's position, size and
		// rotation.
		target = OverheadCraneFigure.findOverlapPath(getOrigin().getLevel(), getPosition(),
				getWidth(), 
				getHeight(), 
				getRotation());
	}
	
	@Override
	public void drop(Set<OMAbstractModelElement> selectedElements) {
		setTarget(null);
	}
	
	@Override
	public boolean intersects(OMAbstractModelElement p) {
		if (p instanceof ISegmentModel) {
			ISegmentModel lift = (ISegmentModel) p;
			OMAbstractGraphicalElement parent = (OMAbstractGraphicalElement) p;
			double w = getWidth();
			double h = getHeight();
			// The centre is found by rotating the half size by the crane's rotation, adding the
			// crane's position and moving it into the parent's local frame. For example, an
			// unrotated 40 x 30 crane at 100,50 on a parent at 10,10 gets 110,55.
			relative.setPreciseLocation(w / 2, h / 2);
			relative.setPreciseLocation(EclipseGeometry.fromPoint(PointDistanceUtilities.rotate(EclipseGeometry.toPoint(relative.preciseX(), relative.preciseY()), getRotation())));
			relative.translate(getX(), getY());
			relative.translate(-parent.getX(), -parent.getY());
			// For 40 x 30 this is 25, so the element intersects when its segments come within 25
			// px of the centre, a circle that covers the whole rectangle.
			double halfDiag = Math.hypot(w, h) / 2;
			double distance = RoadSegmentUtilities.getModelDistance(lift, relative);
			return halfDiag >= distance; 
		}
		// Elements without segments never count as intersecting.
		return false;
	}

}
