/*
 * Holds a simple station's length, fill and line styling, and library controller. Each setter
 * stores the value, then fires a change event named after the property. Colour codes are kept
 * under string keys by getCode and setCode, apart from the colour fields. The controller is the
 * station's only child, and getFullLibraryClassName names the descriptor class of its library
 * block.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * A simple station on a conveyor: a stretch of it, from its offset, where items are processed.
 */
public class ConveyorSimpleStation extends AbstractMaterialMarkup implements OMConveyorSimpleStation {

	/**
	 * No default, so the station has no fill colour until one is set.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FILL_MATERIAL)
	@Property("Fill Material")
	private MaterialEnum fillMaterial;

	/**
	 * Defaults to 2.0 metres, the stretch of conveyor the station covers from its offset.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.LENGTH)
	@Property("Length")
	private IUnitValue<Double, LengthUnits> length = new UnitValue<>(2.0, LengthUnits.METER);

	/**
	 * Set through setLibraryController and reported by getChildren as the only child.
	 */
	private OMLibraryElementController libraryController;

	/**
	 * Unlike Conveyor and AbstractConveyorNode, the line colour here starts as null rather than a
	 * preset colour.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	public ConveyorSimpleStation() {
		super();
	}

	public ConveyorSimpleStation(String name) {
		super(name);
	}

	@Override
	public String getFillColorCode() {
		// Read from the code store under this key; it is independent of the fillColor field.
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getLength() {
		return length;
	}

	@Override
	public void setLength(IUnitValue<Double, LengthUnits> length) {
		IUnitValue<Double, LengthUnits> old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public String getLineColorCode() {
		// Read from the code store under this key; it is independent of the lineColor field.
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public String getFullLibraryClassName() {
		// Kept as plain text, so the compiler does not catch a rename of that class.
		return "com.miremex.libraries.material_handling.ConveyorSimpleStationDescriptor";
	}

	@Override
	public String getInputGenericParameterName() {
		// The station names no generic parameter for its input or output; both getters always
		// return null.
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	/**
	 * @return the library controller, its only child
	 */
	@Override
	public List<OMAbstractModelElement> getChildren() {
		// Immutable: empty with no controller, otherwise the controller alone.
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
