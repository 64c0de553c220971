/*
 * Stand-in for OpenMap's com.bbn.openmap.layer.shape.ESRIBoundingBox (OpenMap is not served by a
 * registry): the box of a shapefile, its lowest and highest corners.
 */
package com.bbn.openmap.layer.shape;

public class ESRIBoundingBox {

	public ESRIPoint min;
	public ESRIPoint max;

	public ESRIBoundingBox(ESRIPoint min, ESRIPoint max) {
		this.min = min;
		this.max = max;
	}
}
