/*
 * Adds a shape draw mode and a lock flag to a graphical element that also acts as an engine class
 * presenter.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;

public interface OMAbstractAnimationLayerElement  extends IEngineClassPresenter, OMAbstractGraphicalElement {
	ShapeDrawModeEnum getDrawMode();
	void setDrawMode(ShapeDrawModeEnum drawMode);
	
	boolean isLock();
	void setLock(boolean lock);
}
