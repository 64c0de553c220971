package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class DefaultNames extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.default_names"; //$NON-NLS-1$

	public static String CLASS_NAME;
	public static String DEFAULT_TABLE_NAME;
	public static String optionsList;
	public static String COLUMN_NAME;
	public static String AGENT_TYPE_NAME;
	public static String e;
	public static String OPTIONS_LIST;
	public static String FOLDER;
	public static String dimension;
	public static String genericRouteName;
	public static String genericPointName;
	public static String genericRegionName;
	public static String genericShapeName;
	public static String wall;
	public static String railTrack;
	public static String railroadSwitch;
	public static String road;
	public static String pointNode;
	public static String path;
	public static String gisPoint;
	public static String gisRoute;
	public static String gisRegion;
	public static String baseName;
	public static String defaultName;
	public static String genericName;
	public static String placeholderName;
	public static String ENVIRONMENT_CLASS_PREFIX;

	static {
		NLS.initializeMessages(BUNDLE_NAME, DefaultNames.class);
	}

	private DefaultNames() {
	}
}
