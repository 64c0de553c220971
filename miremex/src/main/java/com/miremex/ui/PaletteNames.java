package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class PaletteNames extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.palette_names"; //$NON-NLS-1$

	public static String STATECHART;
	public static String DATA_SECTION;
	public static String CHARTS_SECTION;
	public static String MODEL_SECTION;
	public static String PEDESTRIAN_SECTION;
	public static String RAIL_SECTION;
	public static String FLUID_SECTION;
	public static String THREE_D_SECTION;
	public static String GIS_SECTION;
	public static String ROAD_SECTION;
	public static String MATERIAL_HANDLING_SECTION;
	public static String ACTION_PAGE;
	public static String FAVORITES_PAGE;
	public static String LAST_USED_SECTION;
	public static String TEMPLATES_SECTION;
	public static String SYSTEM_DYNAMICS_PAGE;
	public static String MODEL_PAGE;
	public static String PRESENTATION_PAGE;
	public static String MARKUP_PAGE;
	public static String ANALYSIS_PAGE;
	public static String CONTROLS_PAGE;
	public static String CONNECTIVITY_PAGE;
	public static String MORE_PALETTES_TOOLTIP;
	public static String OPEN_LIBRARY_TEXT;

	static {
		NLS.initializeMessages(BUNDLE_NAME, PaletteNames.class);
	}

	private PaletteNames() {
	}
}
