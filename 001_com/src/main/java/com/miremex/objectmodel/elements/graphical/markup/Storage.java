package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A storage (rack): cells on levels of a width and height, turned by its rotation, and with aisles on
 * one or both sides; as a connection it joins the elements at its two aisle ends.
 */
public class Storage extends AbstractMarkup implements OMStorage {

	private double aisleHeight;

	private double cellWidth;

	private int cellsBetweenLegs;

	@Property("Storage Cell Definition Type")
	private StorageCellsDefinitionTypeEnum cellsDefinitionType = StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS;

	private StorageDirectionEnum direction = StorageDirectionEnum.noDirection;

	private Integer fillColor;

	private MaterialEnum fillMaterial;

	private double height;

	private double levelHeight;

	private Integer lineColor;

	private int numberOfCells;

	private int numberOfDeepPositions;

	private int numberOfLevels;

	private double rightAisleHeight;

	private double rightHeight;

	private float rotation;

	private IConnectable source;

	private IConnectable target;

	private StorageTypeEnum type = StorageTypeEnum.oneAisle;

	private double width;

	private boolean aisleBelow;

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
		IConnectionEnd.connect(old, this, false, false);
		this.source = source;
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
		IConnectionEnd.connect(old, this, true, false);
		this.target = target;
		IConnectionEnd.connect(target, this, true, true);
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
		return getParent() instanceof OMNetwork network ? network : null;
	}
}
