package com.miremex.graphicaleditor;

/**
 * Notified after every applied zoom change, before the view location is shifted.
 */
public interface ZoomListener {
	/**
	 * Zoom changing reaction.
	 * 
	 * @param newZoom New zoom
	 */
	void zoomChanged(double newZoom);
}
