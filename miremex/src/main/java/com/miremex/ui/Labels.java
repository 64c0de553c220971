/*
 * Holds the user interface's label and message texts as public static string fields, which the
 * static initializer fills from one resource bundle when the class is initialized. Other code
 * reads the fields directly, with no getters.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class Labels extends NLS {
	/**
	 * The bundle's base name; initializeMessages looks up each field's key in it.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.labels"; //$NON-NLS-1$

	/**
	 * Each field name is a bundle key, so renaming a field also means renaming its key in the
	 * bundle.
	 */
	public static String value;
	public static String end;
	public static String start;
	public static String argument;
	public static String name;
	public static String type;
	public static String title;
	public static String color;
	public static String lineWidth;
	public static String pointStyle;
	public static String action;
	public static String otherType;
	public static String optionsLabel;
	public static String otherValue;
	public static String autoImportLabel;
	public static String licenseServer;
	public static String mk;
	public static String nd;
	public static String routeSourceFile;
	public static String browse;
	public static String routeGraphFile;
	public static String transportType;
	public static String createDatasetsForDynamicVariables;
	public static String folderSelectionPageName;
	public static String routeProviderWizardTitle;
	public static String amn;
	public static String modelTimeUnitsLabel;
	public static String notRootCapableTitle;
	public static String notRootCapableMessage;
	public static String filePath;
	public static String systemBrowser;
	public static String customBrowser;
	public static String cloudWizardTitle;
	public static String omniverseOpenSceneHint;
	public static String omniversePathHint;
	public static String localPathHint;
	public static String kcm;
	public static String noColumnsMessage;
	public static String addColumn;
	public static String ok;
	public static String cancel;
	public static String inputsDropTooltip;
	public static String outputsDropTooltip;
	public static String valueSuffix;
	public static String imageFilesFilterName;
	public static String parameter;
	public static String expression;
	public static String min;
	public static String max;
	public static String step;
	public static String suggested;
	public static String enabled;
	public static String bound;
	public static String condition;

	static {
		// Class initialization runs this block before any outside code can read a static field, so
		// every read sees the filled value.
		NLS.initializeMessages(BUNDLE_NAME, Labels.class);
	}

	/**
	 * Private, so the class only holds static fields and is never instantiated from outside.
	 */
	private Labels() {
	}
}
