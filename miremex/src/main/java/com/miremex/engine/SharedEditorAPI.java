package com.miremex.engine;

/**
 * Non-API stuff that is shared between MireMex and MireMex runtime.
 */
@MireMexInternalAPI
public final class SharedEditorAPI {
	
	/**
	 * Holder of constants only; the constructor throws, so no instance can be made, even through
	 * reflection. All time units below are in milliseconds, and month and year are fixed at 30 and
	 * 365 days, so they never follow calendar lengths.
	 */
	private SharedEditorAPI() {
		throw new UnsupportedOperationException();
	}

	public static final String DIMENSIONS_CONTAINER_CLASS_NAME = "HyperArrays";

	/** Subfolder name for uploaded user resources. */
	public static final String MODEL_SUBFOLDER_UPLOADS = "al_uploads";
	/** Subfolder names inside model folder. */
	public static final String MODEL_SUBFOLDER_INTERNAL = "al_internal";
	/** Subfolder for internal temp files. */
	public static final String MODEL_SUBFOLDER_TEMP = MODEL_SUBFOLDER_INTERNAL + "/al_temp";
	/** Subfolder for preprocessed files. */
	public static final String MODEL_SUBFOLDER_PREPROCESSED_RESOURCES = MODEL_SUBFOLDER_INTERNAL + "/al_preprocessed_resources";
	/** Subfolder for CAD resources inside {@link #MODEL_SUBFOLDER_PREPROCESSED_RESOURCES} */ 
	public static final String CAD_PREPROCESSED_RESOURCES_SUBFOLDER = "cad";
	/** File name for {@link com.miremex.engine.presentation.SVGUtils.SVGCadDescriptor} */
	public static final String CAD_PREPROCESSED_RESOURCES_DESCRIPTOR = "descriptor";
	
	/** 1 millisecond (in ms) */
	public static final long TIME_UNIT_MILLISECOND 	= 1L;
	
	/** 1 second (in ms) */
	public static final long TIME_UNIT_SECOND 	= 1000L;
	
	/** 1 minute (in ms) */
	public static final long TIME_UNIT_MINUTE 	= 60 * TIME_UNIT_SECOND;
	
	/** 1 hour (in ms) */
	public static final long TIME_UNIT_HOUR		= 60 * TIME_UNIT_MINUTE;
	
	/** 1 day (in ms) */
	public static final long TIME_UNIT_DAY 		= 24 * TIME_UNIT_HOUR;
	
	/** 1 week (in ms) */
	public static final long TIME_UNIT_WEEK		= 7 * TIME_UNIT_DAY;
	
	/** Assume 1 month = 30 days. */
	public static final long TIME_UNIT_MONTH		= 30 * TIME_UNIT_DAY;
	
	/** Assume 1 year = 365 days. */
	public static final long TIME_UNIT_YEAR		= 365 * TIME_UNIT_DAY;
	

}
