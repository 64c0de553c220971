package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.layers.GridLayer;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Snaps points and single values to the grid, and angles to zoom-dependent steps. Every method
 * returns its input unchanged while the manager is disabled.
 */
public class SnapManager {
	
	/** Default angle step. */
	private final static float DEFAULT_ANGLE_STEP = 1.0f;
	
	/** Zoom level in pixels for screen. */
	private final static float ANGLE_STEP_THRESHOLD_LOW = 48.0f;
	
	/** Angle step for lowest zoom level. */
	private final static float LOW_ZOOM_ANGLE_STEP = 15.0f;
	
	/** Zoom level in pixels for screen. */
	private final static float ANGLE_STEP_THRESHOLD_HIGH = 96.0f;
	
	/** Angle step for medium zoom level. */
	private final static float MEDIUM_ZOOM_ANGLE_STEP = 5.0f;
	
	/** Is manager enabled? */
	private boolean enabled = true;
	
	/** Grid. */
	private GridLayer grid;
	
	/**
	 * Constructor.
	 * 
	 * @param grid Current Grid
	 */
	protected SnapManager(GridLayer grid) {
		this.grid = grid;
	}
	
	/**
	 * Snap point.
	 * 
	 * @param point Point
	 * @return PrecisionPoint
	 */
	public PrecisionPoint snap(PrecisionPoint point) {
		
		if (enabled) {
			// Rounds to the nearest multiple of the spacing, half up: with spacing 10, x 14.6
			// becomes 10 and x 15 becomes 20. The given point is modified in place and returned.
			point.setPreciseX(Math.round(point.preciseX() / grid.getSpacing()) * grid.getSpacing());
			point.setPreciseY(Math.round(point.preciseY() / grid.getSpacing()) * grid.getSpacing());
		}
		
		return point;
	}
	
	/**
	 * Snap value.
	 * 
	 * @param value Value
	 * @return snapped value
	 */
	public double getSnapped(double value) {
		if (enabled) {
			return Math.round(value / grid.getSpacing()) * grid.getSpacing();
		}
		return value;
	}
	
	/**
	 * Snap value to half of the grid spacing.
	 * 
	 * @param value Value
	 * @return snapped value
	 */
	public int getHalfSnapped(int value) {
		
		if (enabled) {
			// Integer division gives the half step: spacing 10 gives step 5, so 12 snaps to 10 and
			// 13 snaps to 15.
			int val = grid.getSpacing() / 2;
			return (int) Math.round((double) value / val) * val;
		}
		
		return value;
	}
	
	/**
	 * Snap point.
	 * 
	 * @param point Point
	 * @return Point
	 */
	public Point getSnapped(Point point) {
		// Snaps a new PrecisionPoint, so the caller's Point is left unchanged.
		return snap(new PrecisionPoint(point));
	}
	
	/**
	 * Get snap angle.
	 * 
	 * @param angle Angle
	 * @param zoom Zoom
	 * 
	 * @return snapped angle
	 */
	public float getSnappedAngle(float angle, double zoom) {
		if (isEnabled()) {
			float angleStep = DEFAULT_ANGLE_STEP;
			
			// Zoom below 48 gives 15 degree steps, 48 up to 96 gives 5 degrees, and 96 or more
			// gives 1 degree.
			if (zoom < ANGLE_STEP_THRESHOLD_LOW) {
				angleStep = LOW_ZOOM_ANGLE_STEP;
			} else if (zoom < ANGLE_STEP_THRESHOLD_HIGH) {
				angleStep = MEDIUM_ZOOM_ANGLE_STEP;
			}
			
			// Angles from -360 up are moved into 0..360 before rounding. The final % maps a result
			// rounded up to 360 back to 0: at a 15 degree step, -10 gives 345 and 355 gives 0.
			angle = (angle + 360.0f) % 360.0f;
			return Math.round(angle / angleStep) * angleStep % 360.0f;
		} else {
			return angle;
		}
	}
	
	/**
	 * Set enabled.
	 * 
	 * @param enabled enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Is enabled.
	 * 
	 * @return enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
