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
final class k {

	/** ARGB -> name */
	static final Map<Integer, String> j = new HashMap<>();
	/** name -> ARGB */
	static final Map<String, Integer> c = new HashMap<>();

	static {
		for (Field f : ColorConstants.class.getFields()) {
			if (f.getType() == Color.class && Modifier.isStatic(f.getModifiers())) {
				try {
					int rgb = ((Color) f.get(null)).getRGB();
					j.putIfAbsent(rgb, f.getName());
					c.put(f.getName(), rgb);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private k() {
	}
}
