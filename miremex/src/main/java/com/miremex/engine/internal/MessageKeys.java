/*
 * Holds the fixed texts of the engine's errors and notices as public string constants. Each %s
 * stands for one argument, so a caller formatting a text must pass one value per placeholder, in
 * the order the text reads.
 */
package com.miremex.engine.internal;

/**
 * Texts of the engine's messages about databases, charts, shapes, markup and snapshots.
 * A text with <code>%s</code> placeholders is a format.
 */
public final class MessageKeys {

	/**
	 * The private constructor keeps the class from being instantiated; it only holds constants.
	 */
	private MessageKeys() {
	}

	public static final String ALREADY_INITIALIZED = "Already initialized";
	public static final String ATTRACTORS_MODE_WITHOUT_ATTRACTORS = "Position choice mode %s needs attractors, but none are defined";
	public static final String CANNOT_ADD_TO_GROUP = "%s cannot be added to a group";
	/**
	 * Takes two arguments: the model name, then the root agent class name.
	 */
	public static final String CLASS_NOT_FOUND = "Model %s: root agent class %s not found";
	public static final String CLONE_NOT_SUPPORTED = "Clone not supported";
	/**
	 * Not a format: it ends with a space so that a name can be appended directly after it.
	 */
	public static final String CONNECTED_PREFIX = "Connected: ";
	/**
	 * Takes two arguments: the address connected to, then the user name.
	 */
	public static final String CONNECT_FAILED = "Cannot connect to %s as user %s";
	public static final String CREATE_STATEMENT_FAILED = "Cannot create a statement";
	public static final String DATABASE_NAME_IS_EMPTY = "Database name is empty";
	public static final String DATABASE_URL_LABEL = "URL: ";
	public static final String DISCONNECTED_PREFIX = "Not connected: ";
	public static final String DISCONNECT_FAILED = "Cannot disconnect from the database";
	/**
	 * Takes two arguments: the database name, then the driver class name.
	 */
	public static final String DRIVER_NOT_FOUND = "Database %s: driver %s not found";
	/**
	 * A single dash, meant to be shown in place of link information when there is none.
	 */
	public static final String EMPTY_LINK_INFO = "-";
	public static final String EMPTY_POPULATION_INFO = "empty";
	public static final String FILE_NOT_FOUND = "File not found: %s";
	public static final String FILE_PATH_IS_EMPTY = "File path is empty: %s";
	/**
	 * Takes three arguments: the engine version, then the engine's layout, then the snapshot's
	 * layout.
	 */
	public static final String FINGERPRINT_MISMATCH = "The snapshot does not fit this version %s of the engine (engine layout %s, snapshot layout %s)";
	public static final String GET_MATRIX_FAILED = "Cannot read the matrix";
	public static final String GET_RESULT_SET_FAILED = "Cannot read the result set";
	public static final String GET_ROW_FAILED = "Cannot read the row";
	public static final String GET_VALUE_FAILED = "Cannot read the value";
	public static final String GROUP_COPY_NOT_SUPPORTED = "Group copy not supported";
	public static final String HOST_IS_EMPTY = "Host is empty";
	public static final String LAYER_ALREADY_ADDED = "Layer already added";
	public static final String LEGEND_HEIGHT_TOO_LARGE = "Legend height too large";
	public static final String LEGEND_WIDTH_TOO_LARGE = "Legend width too large";
	/**
	 * Takes one argument, the amount loaded so far in megabytes.
	 */
	public static final String LOADING_PROGRESS = "Loading: %s MB";
	public static final String MODIFY_FAILED = "Cannot modify the data";
	public static final String MODIFY_IO_FAILED = "Cannot modify the data: input/output error";
	public static final String NEGATIVE_LINE_WIDTH = "Negative line width: %s";
	public static final String NEGATIVE_PLOT_BOUNDS = "Negative plot bounds";
	public static final String NEGATIVE_SIZE = "Negative size";
	/**
	 * Starts with a space, so it fits the final %s of SNAPSHOT_VERSION_MISMATCH, which follows the
	 * closing parenthesis with no space.
	 */
	public static final String NEWER_HINT = " (the snapshot was saved by a newer version)";
	public static final String NOT_A_SNAPSHOT = "The file is not a model snapshot";
	public static final String NOT_INITIALIZED = "Not initialized";
	public static final String NO_ATTRACTORS_DEFINED = "No attractors defined";
	public static final String NO_VMETHODS = "Snapshots are not available for this model";
	public static final String NULL_ARGUMENT = "Null argument: %s";
	public static final String NULL_BACKGROUND_COLOR = "Null background color";
	public static final String OWNER_IS_NULL = "Owner is null";
	public static final String OWNER_REQUIRES_AGENT = "Owner requires agent";
	public static final String PLOT_AND_LEGEND_OUT_OF_CHART = "Plot and legend out of chart";
	public static final String PLOT_OUT_OF_CHART = "Plot out of chart";
	/**
	 * Takes three arguments: x, y, then the level.
	 */
	public static final String POINT_OUTSIDE_DENSITY_MAP = "Point (%s, %s) is outside the density map of level %s";
	/**
	 * Takes two arguments: the port being paired, then the port it is already paired with.
	 */
	public static final String PORT_ALREADY_PAIRED = "Port %s is already paired with %s";
	public static final String SCHEDULE_IS_NULL = "Schedule is null";
	/**
	 * Takes three arguments: the snapshot format, then the engine format, then a suffix such as
	 * NEWER_HINT or an empty string.
	 */
	public static final String SNAPSHOT_VERSION_MISMATCH = "Snapshot format %s is not supported by the engine (format %s)%s";
	public static final String UNKNOWN_DIRECTION = "Unknown direction: %s";
	public static final String UNSUPPORTED_DRIVER = "Unsupported driver: %s";
	public static final String UNSUPPORTED_FILE_TYPE = "Unsupported file type: %s";
	public static final String UNSUPPORTED_MATRIX_TYPE = "Unsupported matrix type: %s";
	public static final String URL_IS_EMPTY = "URL is empty";
	/**
	 * Takes the lower bound, then the upper bound; for example, formatting it with 5 and 2 gives
	 * "Invalid range: [5, 2]".
	 */
	public static final String invalidRange = "Invalid range: [%s, %s]";
	public static final String negativeZoom = "Zoom should not be negative";
	public static final String snapshotLoadFailed = "Cannot load the snapshot: %s";
	public static final String snapshotUnavailable = "Snapshots are not available for this model";
}
