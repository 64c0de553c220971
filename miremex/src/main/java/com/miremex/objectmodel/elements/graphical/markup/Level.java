package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A level of an agent type's presentation: a floor at height z holding shapes and markup; the
 * levels that are not current are shown, dimmed or hidden as its visibility says.
 */
public class Level extends AbstractMarkupAggregator<OMAbstractLevelElement> implements OMLevel {

	private LevelVisibilityEnum visibility = LevelVisibilityEnum.DIM_NON_CURRENT;

	private double z;

	public Level() {
		this("level");
	}

	public Level(String name) {
		super(OMAbstractLevelElement.class, name);
	}

	@Override
	public LevelVisibilityEnum getVisibility() {
		return visibility;
	}

	@Override
	public void setVisibility(LevelVisibilityEnum visibility) {
		LevelVisibilityEnum old = this.visibility;
		this.visibility = visibility;
		firePropertyChange("Visibility", old, visibility);
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		double old = this.z;
		this.z = z;
		firePropertyChange("Z", old, z);
	}
}
