/*
 * Draws an elevator shaft on one level as a 3D shape tied to its parent elevator. The constructor
 * copies the elevator's draw settings and metre sizes, converting the sizes to pixels with the
 * level owner's scale. Setters change state only when a value differs, and each sets a dirty flag.
 * The SVG attribute collection later emits just the attribute groups whose flags are set. Inspect,
 * SVG reset, element lookup and click handling go to the elevator's inspect shape or to the
 * elevator itself whenever an elevator is present.
 */
package com.miremex.engine.markup;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.Shape3D;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeInspect;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Paint;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Shape of an elevator shaft which is displayed on a level
 */
@MireMexInternalAPI
public class ElevatorShaft extends Shape3D implements HasBoundingRectangle {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so default Java serialization skips it; the SVG, inspect, lookup and click
	 * methods check it for null before use.
	 */
	private transient Elevator<?> elevator;

	/**
	 * The constructor replaces these defaults, so width, depth and both heights are held in
	 * pixels.
	 */
	private double width = 2;
	private double depth = 2;
	private double zHeight = 3;
	private double lineWidth = 1;
	private double cabinHeight = 3;
	private Paint lineColor = UtilitiesColor.markupDefaultPedestrian;
	private Paint platformColor = UtilitiesColor.markupDefaultPedestrian;
	private boolean frontDoorOpen = false;
	private boolean rearDoorOpen = false;

	/**
	 * Cached once from the final rotation so contains avoids trigonometry per call; rotation 0
	 * gives exactly 1 and 0.
	 */
	private final double cos;
	private final double sin;

	public ElevatorShaft(Elevator<?> parent, Level level) {
		setDrawMode(parent.getDrawMode());
		setVisible(parent.isVisible());
		setPublic_xjal(parent.isPublic());
		setLevel(level);
		this.elevator = parent;
		this.posX = parent.getX();
		this.posY = parent.getY();
		this.rotation = parent.getRotation();
		// The parent reports sizes in metres; the level owner's scale turns them into pixels, the
		// unit used by contains and the bounding rectangle.
		this.width = level.getOwner().getScale().toPixels(parent.getWidth(AgentConstants.METER), AgentConstants.METER);
		this.depth = level.getOwner().getScale().toPixels(parent.getDepth(AgentConstants.METER), AgentConstants.METER);
		this.zHeight = level.getOwner().getScale().toPixels(parent.getCabinHeight(AgentConstants.METER), AgentConstants.METER);
		this.cabinHeight = zHeight;
		this.lineWidth = parent.getLineWidth();
		this.lineColor = parent.getLinePaint();
		this.platformColor = parent.getFillPaint();

		if (rotation != 0) {
			cos = Math.cos(rotation);
			sin = Math.sin(rotation);
		} else {
			cos = 1;
			sin = 0;
		}
	}

	/**
	 * Keeps cabinHeight no taller than the shaft: with cabinHeight 3, setZHeight(2) makes it 2,
	 * and a later setZHeight(5) leaves it at 2 because it is never raised again.
	 */
	public void setZHeight(double height) {
		if (height == zHeight)
			return;

		// The dirty flag must be set so collectSvgAttributes resends width, height, shaft-visible
		// and both heights on the next update.
		markDirty(PresentationUtils.DIRTY_SIZE);
		zHeight = height;
		cabinHeight = Math.min(cabinHeight, height);
	}

	public void setLineColor(Paint color) {
		if (Objects.equals(color, lineColor))
			return;

		markDirty(PresentationUtils.DIRTY_STROKE);
		lineColor = color;
	}

	public void setPlatformColor(Paint color) {
		if (Objects.equals(color, platformColor))
			return;

		markDirty(PresentationUtils.DIRTY_PLATFORM);
		platformColor = color;
	}

	public void setFrontDoorOpen(boolean open) {
		if (open == frontDoorOpen)
			return;

		// Both doors share one flag, so a change to either door resends both door attributes.
		markDirty(PresentationUtils.DIRTY_DOORS);
		frontDoorOpen = open;
	}

	public void setRearDoorOpen(boolean open) {
		if (open == rearDoorOpen)
			return;

		markDirty(PresentationUtils.DIRTY_DOORS);
		rearDoorOpen = open;
	}

	public boolean isFrontDoorOpen() {
		return frontDoorOpen;
	}

	public boolean isRearDoorOpen() {
		return rearDoorOpen;
	}

	@Override
	public boolean contains(double x, double y) {
		// Moves the point into shaft-centred coordinates, then rotates it by minus the rotation so
		// the test can use an axis-aligned rectangle of width by depth.
		x -= posX;
		y -= posY;
		// With no rotation cos is exactly 1, so the rotation step is skipped.
		if (cos != 1) {
			double tx = x * cos + y * sin;
			y = y * cos - x * sin;
			x = tx;
		}
		return PresentationUtils.containsRotated(x, y, width, depth);
	}

	@Override
	public SVGElement updateSVGProperties(List<SVGCommand> result, ShapeDrawMode dm, boolean picking,
			SVGElement parent, SVGElement baseSvg, boolean background) {
		// The elevator's inspect element is updated with this shaft as its SVG parent before the
		// shaft's own update.
		if (isRenderable(dm, picking) && elevator != null && elevator.getInspect() != null)
			elevator.getInspect().updateSVGProperties(result, dm, picking, this, null, background);

		return super.updateSVGProperties(result, dm, picking, parent, baseSvg, background);
	}

	@Override
	public void resetSVGState(SVGElement expectedParent, boolean batchRemove, Consumer<SVGCommand> executor) {
		if (elevator != null && elevator.getInspect() != null)
			elevator.getInspect().resetSVGState(expectedParent, batchRemove, executor);
		super.resetSVGState(expectedParent, batchRemove, executor);
	}

	@Override
	public ShapeInspect getInspect() {
		// Returns the elevator's inspect, even when that is null, so inspecting the shaft shows
		// the elevator.
		if (elevator != null)
			return elevator.getInspect();
		return super.getInspect();
	}

	@Override
	public SVGElement findSVGElement(long id) {
		// Lets the elevator's inspect element, which is parented under this shaft, be found by its
		// SVG id.
		if (elevator != null && elevator.getInspect() != null && elevator.getInspect().getSVGId() == id)
			return elevator.getInspect();
		return super.findSVGElement(id);
	}

	/**
	 * Returns the bounding rectangle of the shape relative to the level the shape is on
	 * in the coordinates system of pixels
	 * @return the bounding rectangle
	 */
	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		// Builds the unrotated rectangle around the centre, then rotates its corners about the
		// centre: width 4 and depth 2 at (10,10) give corners (8,9), (12,9), (12,11) and (8,11)
		// before rotation.
		Point[] corners = new Point[4];
		double halfW = width * 0.5;
		double halfD = depth * 0.5;
		double top = posY - halfD;
		double left = posX - halfW;
		double bottom = posY + halfD;
		double right = posX + halfW;
		corners[0] = new Point(left, top);
		corners[1] = new Point(right, top);
		corners[2] = new Point(right, bottom);
		corners[3] = new Point(left, bottom);

		ExceptionFactory.rotatePoints(posX, posY, corners, rotation);
		return new BoundingRectangle(corners);
	}

	@Override
	protected String getSvgTagName() {
		return "MarkupElevatorShaft";
	}

	@Override
	protected void collectSvgAttributes(List<String> name, List<String> value, boolean background) {
		super.collectSvgAttributes(name, value, background);
		if (hasFlags(PresentationUtils.DIRTY_STROKE_WIDTH))
			PresentationUtils.addAttribute(name, value, "stroke-width", lineWidth);
		if (hasFlags(PresentationUtils.DIRTY_SIZE)) {
			PresentationUtils.addAttribute(name, value, "width", width);
			// The SVG height attribute carries depth, the shaft's extent along y in the plan.
			PresentationUtils.addAttribute(name, value, "height", depth);
		}
		if (hasFlags(PresentationUtils.DIRTY_DOORS)) {
			PresentationUtils.addAttribute(name, value, "frontDoorOpen", frontDoorOpen);
			PresentationUtils.addAttribute(name, value, "rearDoorOpen", rearDoorOpen);
		}
		if (hasFlags(PresentationUtils.DIRTY_STROKE))
			PresentationUtils.addAttribute(name, value, "stroke", lineColor);
		if (hasFlags(PresentationUtils.DIRTY_PLATFORM))
			PresentationUtils.addAttribute(name, value, "platform-color", platformColor);
		if (hasFlags(PresentationUtils.DIRTY_SIZE)) {
			if (elevator != null)
				PresentationUtils.addAttribute(name, value, "shaft-visible", elevator.isDrawShaft());

			PresentationUtils.addAttribute(name, value, "3d-z-height", zHeight);
			PresentationUtils.addAttribute(name, value, "cabin-height", cabinHeight);
		}

		// Cabin attributes are emitted on every call, without a dirty flag, because the cabin
		// moves between levels; it shows only on the level the elevator is currently at, with its
		// z position.
		if (elevator != null && elevator.getCurrentLevel() == this.getLevel()) {
			PresentationUtils.addAttribute(name, value, "cabin-visible", true);
			PresentationUtils.addAttribute(name, value, "3d-cabin-z", elevator.getCabinZ());
		} else {
			PresentationUtils.addAttribute(name, value, "cabin-visible", false);
		}
	}

	public Elevator<?> getElevator() {
		return elevator;
	}

	/**
	 * Called on mouse click. Passes the click to the elevator
	 *
	 * @param x x coordinate of the point where the user has clicked on.
	 * @param y y coordinate of the point where the user has clicked on.
	 * @return the result of the elevator's click handling, <code>false</code> if there is no elevator
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClick(double x, double y) {
		if (elevator != null)
			return elevator.onClick(x, y);

		return false;
	}
}
