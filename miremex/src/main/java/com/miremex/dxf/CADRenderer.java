package com.miremex.dxf;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the CAD (DXF) drawing renderer: no DXF reader is at hand, so no file is read,
 * the renderer is never valid, has no layers or elements and draws nothing; callers skip the
 * drawing when isValid() is false.
 */
public class CADRenderer {

	private final String fileName;

	public CADRenderer(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isValid() {
		return false;
	}

	public Collection<String> getLayerNames() {
		return Collections.emptyList();
	}

	public long getElementNumber(Collection<String> layerNames) {
		return 0;
	}

	public void render(Graphics2D g, int width, int height, List<String> layerNames, boolean invertDefaultColors, List<?> layerColors) {
	}

	/**
	 * @return the bounds of the drawing's shapes in the file's units: empty, as no file is read
	 */
	public Rectangle2D getShapeBounds() {
		return new Rectangle2D.Double();
	}

	/**
	 * @return the items of a layer, joined where they are closer than the tolerance: none, as no
	 *         file is read
	 */
	public DrawLayer getElements(String layerName, double tolerance) {
		return new DrawLayer();
	}
}
