/*
 * Holds a wall's filling type, line material, line width and z-height, each set with a change
 * event under its @Property name; line width can also be given as code through getCode/setCode.
 * Both constructors mark the wall as an obstacle, so every wall built through them starts as one.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A wall that pedestrians and transporters go around: a thick line of some height, maybe filled
 * inside.
 */
public abstract class AbstractWall extends AbstractLevelLineElement implements OMAbstractWall {

	/**
	 * Starts as NO_FILL, so a new wall has no filling until one is set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.WALL_FILLING_TYPE)
	@Property("Wall Filling Type")
	private WallFillingTypeEnum fillingType = WallFillingTypeEnum.NO_FILL;

	/**
	 * No default; stays null until set.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * Starts at 3, whereas Path's line width starts at 1.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Material")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth = 3;

	/**
	 * Starts at 20; its "Z-Height" name is what AbstractShapedWall's rotation property places
	 * itself after.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.Z_HEIGHT)
	@Property("Z-Height")
	private double zHeight = 20;

	public AbstractWall() {
		super();
		// Called after super, so whatever the base constructor set is overridden; a later
		// setObstacle(false) can still turn it off.
		setObstacle(true);
	}

	public AbstractWall(String name) {
		super(name);
		// Repeated here because neither constructor calls the other, so each one must set the
		// obstacle flag itself.
		setObstacle(true);
	}

	@Override
	public WallFillingTypeEnum getFillingType() {
		return fillingType;
	}

	@Override
	public void setFillingType(WallFillingTypeEnum fillingType) {
		WallFillingTypeEnum old = this.fillingType;
		this.fillingType = fillingType;
		firePropertyChange("Wall Filling Type", old, fillingType);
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
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public String getLineWidthCode() {
		// Kept apart from the numeric lineWidth; setting one does not change the other.
		return getCode("Line Width Code");
	}

	@Override
	public void setLineWidthCode(String lineWidthCode) {
		setCode("Line Width Code", lineWidthCode);
	}

	@Override
	public double getZHeight() {
		return zHeight;
	}

	@Override
	public void setZHeight(double zHeight) {
		double old = this.zHeight;
		this.zHeight = zHeight;
		firePropertyChange("Z-Height", old, zHeight);
	}
}
