/*
 * Adds a draw mode and a lock flag to a graphical element; the draw mode starts as
 * SHAPE_DRAW_2D3D. Each setter stores the value and fires a property change with the old and new
 * value.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A graphical element of a presentation layer: it is drawn in 2D, 3D or both, and can be locked
 * against editing.
 */
public abstract class AbstractAnimationLayerElement extends AbstractGraphicalElement implements OMAbstractAnimationLayerElement {

	private ShapeDrawModeEnum drawMode = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;

	@Property("Lock Shape")
	private boolean lock;

	public AbstractAnimationLayerElement() {
		super();
	}

	public AbstractAnimationLayerElement(String name) {
		super(name);
	}

	@Override
	public ShapeDrawModeEnum getDrawMode() {
		return drawMode;
	}

	@Override
	public void setDrawMode(ShapeDrawModeEnum drawMode) {
		ShapeDrawModeEnum old = this.drawMode;
		this.drawMode = drawMode;
		// The event is named "Shape Draw Mode", while the lock fires "Lock Shape", the same as its
		// @Property name.
		firePropertyChange("Shape Draw Mode", old, drawMode);
	}

	@Override
	public boolean isLock() {
		return lock;
	}

	@Override
	public void setLock(boolean lock) {
		boolean old = this.lock;
		this.lock = lock;
		firePropertyChange("Lock Shape", old, lock);
	}
}
