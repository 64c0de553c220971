/*
 * Describes a custom station whose outline is a 2D point list, combining conveyor-node properties
 * with a library controller whose setter is deprecated. The closed flag can be read but has no
 * setter here.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMCustomStation extends IPolylineModel<OMPoint2D>, ILibraryControlledElement, OMAbstractConveyorNode {

	boolean isClosed();

	String getFullLibraryClassName();

	String getInputGenericParameterName();

	OMLibraryElementController getLibraryController();

	@Deprecated
	void setLibraryController(OMLibraryElementController libraryController);

	OMPointList<OMPoint2D> getPointList();

	void setPointList(OMPointList<OMPoint2D> pointList);
}
