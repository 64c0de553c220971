/*
 * Models a storage rack as a set of editable properties plus a source and a target connection end.
 * Every setter stores its value and fires a property change named like the field's @Property. The
 * two end setters also detach the storage from the old end and attach it to the new one through
 * IConnectionEnd.connect, keeping the ends' connection lists in step with source and target. Sizes
 * and counts are stored as given; nothing here derives one from another. The network is found only
 * from the direct parent.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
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
 * A storage (rack): cells on levels of a width and height, turned by its rotation, and with aisles on
 * one or both sides; as a connection it joins the elements at its two aisle ends.
 */
public class Storage extends AbstractMarkup implements OMStorage {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.STORAGE_AISLE_HEIGHT)
	@Property("Storage Aisle Height")
	private double aisleHeight;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Aisle Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.STORAGE_CELL_WIDTH)
	@Property("Storage Cell Width")
	private double cellWidth;

	/**
	 * An int count with no range check; zero and negative values are kept.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Cell Width")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.CELLS_BETWEEN_LEGS)
	@Property("Cells Between Legs")
	private int cellsBetweenLegs;

	/**
	 * Defaults to NUMBER_OF_CELLS. setCellsDefinitionType changes no other field, so cell width
	 * and cell count both keep their values whichever type is chosen.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Cells Between Legs")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.STORAGE_CELL_DEFINITION_TYPE)
	@Property("Storage Cell Definition Type")
	private StorageCellsDefinitionTypeEnum cellsDefinitionType = StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS;

	/**
	 * Carries no editor annotations, unlike the fields around it, yet setDirection fires "Storage
	 * Direction". It starts as noDirection.
	 */
	private StorageDirectionEnum direction = StorageDirectionEnum.noDirection;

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
	 * The position and size section places Height after "Z", then Rotation, then Width, each
	 * naming the one before it.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Cell Definition Type")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LEVEL_HEIGHT)
	@Property("Level Height")
	private double levelHeight;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Level Height")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.STORAGE_NUMBER_OF_CELLS)
	@Property("Storage Number of Cells")
	private int numberOfCells;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Number of Cells")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.NUMBER_OF_DEEP_POSITIONS)
	@Property("Number Of Deep Positions")
	private int numberOfDeepPositions;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Number Of Deep Positions")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.NUMBER_OF_LEVELS)
	@Property("Number Of Levels")
	private int numberOfLevels;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Number Of Levels")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.STORAGE_RIGHT_AISLE_HEIGHT)
	@Property("Storage Right Aisle Height")
	private double rightAisleHeight;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Right Aisle Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.STORAGE_RIGHT_HEIGHT)
	@Property("Storage Right Height")
	private double rightHeight;

	/**
	 * A float edited as a single angle. The editor choice is set here, but the value is stored as
	 * given.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	/**
	 * Has no editor annotations. Source and target are changed through setSource and setTarget, so
	 * both ends learn of the change.
	 */
	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	/**
	 * Defaults to oneAisle. setType changes no other field, so aisle heights stay stored whichever
	 * type is chosen.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Right Height")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.STORAGE_TYPE)
	@Property("Storage Type")
	private StorageTypeEnum type = StorageTypeEnum.oneAisle;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Storage Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AISLE_BELOW)
	@Property("Aisle Below")
	private boolean aisleBelow;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Aisle Below")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DRAW_LEGS)
	@Property("Draw Legs")
	private boolean drawLegs;

	public Storage() {
		super();
	}

	public Storage(String name) {
		super(name);
	}

	@Override
	public double getAisleHeight() {
		return aisleHeight;
	}

	@Override
	public void setAisleHeight(double aisleHeight) {
		double old = this.aisleHeight;
		this.aisleHeight = aisleHeight;
		firePropertyChange("Storage Aisle Height", old, aisleHeight);
	}

	@Override
	public double getCellWidth() {
		return cellWidth;
	}

	@Override
	public void setCellWidth(double cellWidth) {
		double old = this.cellWidth;
		this.cellWidth = cellWidth;
		firePropertyChange("Storage Cell Width", old, cellWidth);
	}

	@Override
	public int getCellsBetweenLegs() {
		return cellsBetweenLegs;
	}

	@Override
	public void setCellsBetweenLegs(int cellsBetweenLegs) {
		int old = this.cellsBetweenLegs;
		this.cellsBetweenLegs = cellsBetweenLegs;
		firePropertyChange("Cells Between Legs", old, cellsBetweenLegs);
	}

	@Override
	public StorageCellsDefinitionTypeEnum getCellsDefinitionType() {
		return cellsDefinitionType;
	}

	@Override
	public void setCellsDefinitionType(StorageCellsDefinitionTypeEnum cellsDefinitionType) {
		StorageCellsDefinitionTypeEnum old = this.cellsDefinitionType;
		this.cellsDefinitionType = cellsDefinitionType;
		firePropertyChange("Storage Cell Definition Type", old, cellsDefinitionType);
	}

	@Override
	public StorageDirectionEnum getDirection() {
		return direction;
	}

	@Override
	public void setDirection(StorageDirectionEnum direction) {
		StorageDirectionEnum old = this.direction;
		this.direction = direction;
		firePropertyChange("Storage Direction", old, direction);
	}

	/**
	 * Kept in the inherited code store under "Fill Color Code", apart from fillColor, so setting
	 * one leaves the other unchanged.
	 */
	@Override
	public String getFillColorCode() {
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
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public double getLevelHeight() {
		return levelHeight;
	}

	@Override
	public void setLevelHeight(double levelHeight) {
		double old = this.levelHeight;
		this.levelHeight = levelHeight;
		firePropertyChange("Level Height", old, levelHeight);
	}

	@Override
	public String getLineColorCode() {
		// Same split as the fill colour: stored under "Line Color Code", apart from lineColor.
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
	public int getNumberOfCells() {
		return numberOfCells;
	}

	@Override
	public void setNumberOfCells(int numberOfCells) {
		// No range check: zero or negative counts are stored and fired as given.
		int old = this.numberOfCells;
		this.numberOfCells = numberOfCells;
		firePropertyChange("Storage Number of Cells", old, numberOfCells);
	}

	@Override
	public int getNumberOfDeepPositions() {
		return numberOfDeepPositions;
	}

	@Override
	public void setNumberOfDeepPositions(int numberOfDeepPositions) {
		int old = this.numberOfDeepPositions;
		this.numberOfDeepPositions = numberOfDeepPositions;
		firePropertyChange("Number Of Deep Positions", old, numberOfDeepPositions);
	}

	@Override
	public int getNumberOfLevels() {
		return numberOfLevels;
	}

	@Override
	public void setNumberOfLevels(int numberOfLevels) {
		int old = this.numberOfLevels;
		this.numberOfLevels = numberOfLevels;
		firePropertyChange("Number Of Levels", old, numberOfLevels);
	}

	@Override
	public double getRightAisleHeight() {
		return rightAisleHeight;
	}

	@Override
	public void setRightAisleHeight(double rightAisleHeight) {
		double old = this.rightAisleHeight;
		this.rightAisleHeight = rightAisleHeight;
		firePropertyChange("Storage Right Aisle Height", old, rightAisleHeight);
	}

	@Override
	public double getRightHeight() {
		return rightHeight;
	}

	@Override
	public void setRightHeight(double rightHeight) {
		double old = this.rightHeight;
		this.rightHeight = rightHeight;
		firePropertyChange("Storage Right Height", old, rightHeight);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// Detaches from the old source first. in is false because the storage is an outgoing
		// connection of its source, and add is false to remove it.
		IConnectionEnd.connect(old, this, false, false);
		this.source = source;
		// Then attaches to the new source as an outgoing connection. The event fires last, once
		// both ends are updated.
		IConnectionEnd.connect(source, this, false, true);
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		// Mirrors setSource with in set to true: the storage is an incoming connection of its
		// target.
		IConnectionEnd.connect(old, this, true, false);
		this.target = target;
		IConnectionEnd.connect(target, this, true, true);
		// Listeners see the change only after both the old and the new target have been updated.
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public StorageTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(StorageTypeEnum type) {
		StorageTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Storage Type", old, type);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public boolean isAisleBelow() {
		return aisleBelow;
	}

	@Override
	public void setAisleBelow(boolean aisleBelow) {
		boolean old = this.aisleBelow;
		this.aisleBelow = aisleBelow;
		firePropertyChange("Aisle Below", old, aisleBelow);
	}

	@Override
	public boolean isDrawLegs() {
		return drawLegs;
	}

	@Override
	public void setDrawLegs(boolean drawLegs) {
		boolean old = this.drawLegs;
		this.drawLegs = drawLegs;
		firePropertyChange("Draw Legs", old, drawLegs);
	}

	/**
	 * @return the network the element lies in, or {@code null}
	 */
	@Override
	public OMNetwork getNetwork() {
		// Only the direct parent counts. If it is not an OMNetwork, the result is null.
		return getParent() instanceof OMNetwork network ? network : null;
	}
}
