/*
 * Describes a simple conveyor station: material markup with an offset, fill and line appearance
 * each as color, color code and material, a length with LengthUnits, and a library controller.
 * Unlike the conveyor nodes it declares no incoming or outgoing connections. The full library
 * class name and input generic parameter name are read-only, and the controller setter is
 * deprecated.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

public interface OMConveyorSimpleStation extends IFillable, ILibraryControlledElement, OMAbstractMaterialMarkup, IFillMaterialEnabled, ILineMaterialEnabled {

	Integer getFillColor();

	void setFillColor(Integer fillColor);

	String getFillColorCode();

	void setFillColorCode(String fillColorCode);

	MaterialEnum getFillMaterial();

	void setFillMaterial(MaterialEnum comparableValue);

	String getFullLibraryClassName();

	String getInputGenericParameterName();

	/**
	 * Length pairs a Double with LengthUnits through IUnitValue, in the same way as the conveyor
	 * width.
	 */
	IUnitValue<Double, LengthUnits> getLength();

	void setLength(IUnitValue<Double, LengthUnits> length);

	OMLibraryElementController getLibraryController();

	@Deprecated
	void setLibraryController(OMLibraryElementController library);

	Integer getLineColor();

	void setLineColor(Integer lineColor);

	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum comparableValue);

}
