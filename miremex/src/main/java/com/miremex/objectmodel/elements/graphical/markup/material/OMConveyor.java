/*
 * Declares the conveyor, which is both connectable and a connection, so it can sit at either end
 * of another conveyor while linking its own source to its own target. Its path is a 3D point list,
 * unlike the 2D lists of GIS routes and custom stations. It also carries stands with a draw flag
 * and a level, a library controller, line appearance and a width with length units. The
 * bidirectional flag has only a getter here.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.IStandDrawable;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.Collection;
import java.util.List;

/**
 * Represents conveyor.
 */
public interface OMConveyor extends IOrderableContainer, IPolylineModel3D, IConnectable, IConnection, ILibraryControlledElement, IStandDrawable, OMAbstractMarkup, IMaterialElement, IControlPoints, ILineMaterialEnabled {

	/**
	 * One shared constant names the reversible parameter, so callers use the same string instead
	 * of repeating the literal.
	 */
	String REVERSIBLE_PARAMETER_NAME = "reversible";

	List<OMAbstractMarkup> getAnimationLayerElements();

	boolean isBidirectional();

	/**
	 * The wildcard lets callers read children as OMAbstractModelElement, but the compiler rejects
	 * adding any element other than null through this type.
	 */
	Collection<? extends OMAbstractModelElement> getChildren();

	boolean isControlPoints();

	void setControlPoints(boolean controlPoints);

	boolean isDrawStands();

	void setDrawStands(boolean drawStands);

	String getFullLibraryClassName();

	Collection<IConnection> getIncomingConnections();

	String getInputGenericParameterName();

	OMLibraryElementController getLibraryController();

	@Deprecated
	void setLibraryController(OMLibraryElementController libraryController);

	Integer getLineColor();

	void setLineColor(Integer lineColor);

	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum comparableValue);

	Collection<IConnection> getOutgoingConnections();

	/**
	 * The point list is 3D, so each vertex has a height as well as a plan position.
	 */
	OMPointList<OMPoint3D> getPointList();

	void setPointList(OMPointList<OMPoint3D> pointList);

	IConnectable getSource();

	/**
	 * Any IConnectable is accepted, and both OMConveyor and OMLift are IConnectable, so a conveyor
	 * can be linked to another conveyor or to a lift.
	 */
	void setSource(IConnectable conveyor);

	double getStandsLevel();

	void setStandsLevel(double standsLevel);

	IConnectable getTarget();

	void setTarget(IConnectable conveyor);

	/**
	 * Width pairs a Double with LengthUnits through IUnitValue, so the unit travels with the
	 * number.
	 */
	IUnitValue<Double, LengthUnits> getWidth();

	void setWidth(IUnitValue<Double, LengthUnits> width);

}
