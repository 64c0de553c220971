package com.miremex.graphicaleditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;

public class ZoomManager {
	 
	/** List of listeners. */
	private List<ZoomListener> listeners = Collections.synchronizedList(new ArrayList<ZoomListener>());
	
	/** Shape layer. */
	private LayeredPane layer;
	
	/** Viewport. */
	private Viewport viewport;
	
	/** Zoom level. */
	private double zoom = 1.0;
	
	/** Maximum zoom level. */
	public static final double MAX_ZOOM = 1000;
	
	/** Minimum zoom level. */
	public static final double MIN_ZOOM = 0.01;
 
	/** Available zoom levels. */
	public static final double zoomLevels[] = new double[] { 
		0.05, 0.1, 0.15, 0.25, 0.5, 0.75, 1.0, 1.25, 1.5, 2.0, 2.5, 3, 4, 5, 6, 7, 8, 10, 15, 20, 30, 40 
	};
	
	/**
	 * Zoom manager.
	 * 
	 * @param layer Shape layer
	 * @param viewport Viewport
	 */
	public ZoomManager(LayeredPane layer, Viewport viewport) {
		this.layer = layer;
		this.viewport = viewport;
	}
 
	/**
	 * Add listener.
	 * 
	 * @param listener ZoomListener
	 */
	public void addZoomListener(ZoomListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Remove listener.
	 * 
	 * @param listener ZoomListener
	 */
	public void removeZoomListener(ZoomListener listener) {
		listeners.remove(listener);
	}
 
	/**
	 * Zoom changed event.
	 */
	protected void fireZoomChanged() {
		for (Object zoomListener : listeners.toArray()) {
			((ZoomListener) zoomListener).zoomChanged(zoom);
		}
	}
 
	/**
	 * Get maximum zoom level for scrolling.
	 * 
	 * @return Maximum zoom level
	 */
	protected double getMaxScrollZoom() {
		return zoomLevels[zoomLevels.length - 1];
	}
 
	/**
	 * Get minimum zoom level for scrolling.
	 * 
	 * @return Minimum zoom level
	 */
	protected double getMinScrollZoom() {
		return zoomLevels[0];
	}
 
	/**
	 * Get next zoom level.
	 * 
	 * @return Next zoom level
	 */
	protected double getNextZoomLevel() {
		// Returns the first level strictly above the current zoom: 1.1 gives 1.25. At or above 40
		// it returns 40.
		for (int i = 0; i < zoomLevels.length; i++) {
			if (zoomLevels[i] > zoom) {
				return zoomLevels[i];
			}
		}
 
		return getMaxScrollZoom();
	}
	
	/**
	 * Get previous zoom level.
	 * 
	 * @return Previous zoom level
	 */
	protected double getPreviousZoomLevel () {
		// Returns the largest level strictly below the current zoom: 1.1 gives 1.0, and 1.0 gives
		// 0.75. Any zoom above 40 drops straight to 40.
		if (zoom > getMaxScrollZoom()) {
			return getMaxScrollZoom();
		}

		for (int i = 1; i < zoomLevels.length; i++) {
			if (zoomLevels[i] >= zoom) {
				return Math.min(zoomLevels[i - 1], zoom);
			}
		}
 
		return getMinScrollZoom();
	}
 
	/**
	 * Get viewport.
	 * 
	 * @return Viewport
	 */
	public Viewport getViewport() {
		return viewport;
	}
 
	/**
	 * Get zoom.
	 * 
	 * @return Current zoom level
	 */
	public double getZoom() {
		return zoom;
	}

	/**
	 * Get zoom level as text.
	 * 
	 * @return Current zoom in percents
	 */
	public String getZoomAsText() {
		// Truncates: a zoom of 0.755 shows as "75%".
		return (int) (zoom * 100) + "%";
	}

	/**
	 * Zooming.
	 * 
	 * @param newZoom New zoom level
	 */
	protected void primSetZoom(double newZoom) {
		// Center and view location are captured in old-zoom coordinates before anything is
		// rescaled.
		Point oldCenter = getViewport().getClientArea().getCenter();
		Point newCenter = oldCenter.getCopy();
		Point location = getViewport().getViewLocation();
		double oldZoom = zoom;
 
		zoom = newZoom;
		
		for (Object child : layer.getChildren()) {
			if (child instanceof ScalableFigure) {
				((ScalableFigure) child).setScale(newZoom);
			}
		}
		fireZoomChanged();
		
		if (getViewport() instanceof ExpandedFreeformViewport) {
			((ExpandedFreeformViewport) getViewport()).setZoom(newZoom);
		}
		
		// Validates first so the viewport reflects the new extents. The view is then shifted to
		// keep the visible center fixed: at center (100,50), going from 1.0 to 2.0 moves the
		// location by (100,50).
		getViewport().validate();
		newCenter.scale(newZoom / oldZoom);
		Dimension offset = newCenter.getDifference(oldCenter);
		location.x += offset.width;
		location.y += offset.height;
		setViewLocation(location);
	}
	
	/**
	 * Set view location.
	 * 
	 * @param newLocation New location
	 */
	public void setViewLocation(Point newLocation) {
		viewport.setViewLocation(newLocation.x, newLocation.y);
	}
 
	/**
	 * Set zoom to value.
	 * 
	 * @param newZoom New zoom value
	 */
	public void setZoom(double newZoom) {
		// Clamped to 0.01..1000. An unchanged value causes no rescale and no listener calls.
		newZoom = Math.max(0.01, Math.min(MAX_ZOOM, newZoom));
		if (zoom != newZoom) {
			primSetZoom(newZoom);
		}
	}
 
	/**
	 * Set zoom as text.
	 * 
	 * @param text String
	 */
	public void setZoomAsText(String text) {
		try {
			// Accepts "150%" or "150", both meaning 1.5. Null, empty or unparsable text beeps
			// instead of throwing.
			if (text.charAt(text.length() - 1) == '%') {
				text = text.substring(0, text.length() - 1);
			}
			setZoom(Double.parseDouble(text) / 100);
		} catch (Exception e) {
			Display.getCurrent().beep();
		}
	}
	
	/**
	 * Zoom in.
	 */
	public void zoomIn() {
		setZoom(getNextZoomLevel());
	}
 
	/**
	 * Zoom out.
	 */
	public void zoomOut() {
		setZoom(getPreviousZoomLevel());
	}
}
