package com.miremex.engine.presentation;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the color constants of {@link ColorConstants} and their colors (ARGB, as
 * {@link Color#getRGB()} gives them). A color that has several names keeps the first one.
 */
final class ColorConstantNames {

	/** ARGB -> name */
	static final Map<Integer, String> NAMES_BY_RGB = new HashMap<>();
	/** name -> ARGB */
	static final Map<String, Integer> RGB_BY_NAME = new HashMap<>();

	static {
		for (Field f : ColorConstants.class.getFields()) {
			if (f.getType() == Color.class && Modifier.isStatic(f.getModifiers())) {
				try {
					int rgb = ((Color) f.get(null)).getRGB();
					NAMES_BY_RGB.putIfAbsent(rgb, f.getName());
					RGB_BY_NAME.put(f.getName(), rgb);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private ColorConstantNames() {
	}
}
