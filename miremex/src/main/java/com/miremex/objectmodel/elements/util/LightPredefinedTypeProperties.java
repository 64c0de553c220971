package com.miremex.objectmodel.elements.util;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;

import java.awt.Color;

/**
 * The defaults that a 3D light takes when its predefined type is chosen: the colors and spot
 * angles of the engine's preset lights ({@link com.miremex.engine.presentation.Light3D.StreetLight},
 * CarHeadlight, Daylight, Moonlight). A custom light has no defaults.
 */
public class LightPredefinedTypeProperties {

	private final Integer defaultDiffuseColor;
	private final Double defaultAngleX;
	private final Double defaultAngleZ;

	private LightPredefinedTypeProperties(Color diffuseColor, Double angleX, Double angleZ) {
		this.defaultDiffuseColor = diffuseColor == null ? null : diffuseColor.getRGB();
		this.defaultAngleX = angleX;
		this.defaultAngleZ = angleZ;
	}

	public static LightPredefinedTypeProperties of(LightPredefinedTypeEnum type) {
		switch (type) {
		case STREET_LIGHT:
			return new LightPredefinedTypeProperties(ColorConstants.slateGray, null, null);
		case CAR_HEADLIGHT:
			// the engine's headlight is a spot with falloff from PI/18 to PI/2
			return new LightPredefinedTypeProperties(ColorConstants.olive, Math.PI / 18, Math.PI / 2);
		case DAYLIGHT:
			return new LightPredefinedTypeProperties(ColorConstants.silver, null, null);
		case MOONLIGHT:
			return new LightPredefinedTypeProperties(ColorConstants.gray, null, null);
		default:
			return new LightPredefinedTypeProperties(null, null, null);
		}
	}

	public boolean isDefaultDiffuseColorSet() {
		return defaultDiffuseColor != null;
	}

	public Integer getDefaultDiffuseColor() {
		return defaultDiffuseColor;
	}

	public boolean isDefaultAngleXSet() {
		return defaultAngleX != null;
	}

	public double getDefaultAngleX() {
		return defaultAngleX;
	}

	public boolean isDefaultAngleZSet() {
		return defaultAngleZ != null;
	}

	public double getDefaultAngleZ() {
		return defaultAngleZ;
	}
}
