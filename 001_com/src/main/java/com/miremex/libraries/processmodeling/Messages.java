package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Default message texts of the Process Modeling Library, keyed by the constants below.
 * {@link #a(String, Object...)} fills the arguments into the template of the current locale.
 */
@MireMexInternalAPI
public final class Messages extends ListResourceBundle {

	public static final String OUT_PORT_NOT_CONNECTED = "OUT_PORT_NOT_CONNECTED";
	public static final String BLOCK_HAS_NO_INPUT = "BLOCK_HAS_NO_INPUT";
	public static final String BLOCK_FULL = "BLOCK_FULL";
	public static final String NEGATIVE_DELAY_TIME = "NEGATIVE_DELAY_TIME";
	public static final String NEGATIVE_INTERARRIVAL_TIME = "NEGATIVE_INTERARRIVAL_TIME";
	public static final String ARRIVAL_TYPE_NOT_SUPPORTED = "ARRIVAL_TYPE_NOT_SUPPORTED";
	public static final String AGENT_NULL = "AGENT_NULL";
	public static final String NO_OUTPUT_CHOSEN = "NO_OUTPUT_CHOSEN";
	public static final String SELECT_OUTPUT_IN_NOT_SET = "SELECT_OUTPUT_IN_NOT_SET";

	public static final String NEGATIVE_CAPACITY = "NEGATIVE_CAPACITY";
	public static final String UNIT_NOT_HELD = "UNIT_NOT_HELD";
	public static final String NO_RESOURCE_SETS = "NO_RESOURCE_SETS";
	public static final String dL = "dL";
	public static final String dR = "dR";
	public static final String dd = "dd";
	public static final String de = "de";

	private final Object[][] contents = {
		{ NEGATIVE_CAPACITY, "%s: capacity cannot be negative: %d" },
		{ UNIT_NOT_HELD, "%s: unit %s is not held by %s" },
		{ NO_RESOURCE_SETS, "%s: no resource set is given for %s" },
		{ dL, "Parameter %s cannot be changed dynamically" },
		{ dR, "Input:\t\t" },
		{ dd, "Output true:\t\t" },
		{ de, "Output false:\t\t" },
		{ OUT_PORT_NOT_CONNECTED, "%s is not connected" },
		{ BLOCK_HAS_NO_INPUT, "%s takes no agents in" },
		{ BLOCK_FULL, "%s cannot accept %s: the block is full" },
		{ NEGATIVE_DELAY_TIME, "%s: delay time cannot be negative: %g" },
		{ NEGATIVE_INTERARRIVAL_TIME, "%s: interarrival time cannot be negative: %g" },
		{ ARRIVAL_TYPE_NOT_SUPPORTED, "%s: arrival type %s is not supported" },
		{ AGENT_NULL, "%s: the agent cannot be null" },
		{ NO_OUTPUT_CHOSEN, "%s: no output was chosen for %s" },
		{ SELECT_OUTPUT_IN_NOT_SET, "%s: selectOutputIn is not set" },
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * The text of the key for the default locale with the arguments filled in; the key itself when
	 * no bundle has it.
	 */
	public static String a(String key, Object... args) {
		String template;
		try {
			template = ResourceBundle.getBundle(Messages.class.getName()).getString(key);
		} catch (MissingResourceException e) {
			template = key;
		}
		return args.length == 0 ? template : String.format(template, args);
	}
}
