package com.miremex.libraries.material_handling;

import com.miremex.engine.Position;

/**
 * The rectangle an agent covers, or the one it looks through: its center, its heading, its length
 * along the heading and its width across it. As a {@link BoundingBox} its length is the box width
 * and its width the box height.
 */
class RectShape extends BoundingBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Places the rectangle with its center at (x, y), its length along the given rotation.
	 */
	void setShape(double x, double y, double rotation, double length, double width) {
		setSize(length, width);
		setPosition(new Position(x, y, 0, rotation, 0));
	}

	/**
	 * The extent along the heading.
	 */
	double getLength() {
		return super.getWidth();
	}
}
