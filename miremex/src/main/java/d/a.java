package d;

/**
 * Keys of the Fluid Library's edition and simulation-time messages in
 * {@link com.miremex.libraries.fluid.FluidResourceBundle}.
 */
public enum a {
	ERROR_EDUCATIONAL_SIMULATION_TIME,
	ERROR_PLE_SIMULATION_TIME,
	ERROR_ADVANCED_SIMULATION_TIME,
	ERROR_NOT_AVAILABLE;

	/** The bundle key of the message. */
	public String a() {
		return name();
	}
}
