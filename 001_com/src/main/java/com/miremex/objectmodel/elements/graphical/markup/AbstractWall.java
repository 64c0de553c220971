package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * A wall that pedestrians and transporters go around: a thick line of some height, maybe filled
 * inside.
 */
public abstract class AbstractWall extends AbstractLevelLineElement implements OMAbstractWall {

	private WallFillingTypeEnum fillingType = WallFillingTypeEnum.NO_FILL;

	private MaterialEnum lineMaterial;

	private double lineWidth = 3;

	private double zHeight = 20;

	public AbstractWall() {
		super();
		setObstacle(true);
	}

	public AbstractWall(String name) {
		super(name);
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
