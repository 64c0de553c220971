package com.miremex.rl.connector.bonsai;

import com.miremex.engine.internal.dm;
import com.miremex.rl.connector.support.WrongSchemaException;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Session configuration class.
 */

public class SessionConfig {

	private String accessKey;
	private String workspace;
	private String server;
	private String brainName;
	private int brainVersion;
	private String conceptName;
	private String simulatorName;
	/**
	 * Used only by the no-argument constructor; the three-argument constructor lowers it to 60.
	 */
	private int timeout = 600;
	private boolean playback;
	private String exportedBrainAddress;
	private boolean enableLogging = true;
	private static Logger logger = Logger.getLogger(SessionConfig.class.getName());

	/**
	 * Default constructor.
	 */
	public SessionConfig() {
	}

	/**
	 * Creates {@code SessionConfig} object with minimum parameter set needed for
	 * bonsai to connect connector to the brain instance.
	 */
	public SessionConfig(String accessKey, String workspace, String simulatorName) {
		// Fills in the default server and a 60-second timeout; brain, concept and playback fields
		// stay at their defaults.
		this.accessKey = accessKey;
		this.workspace = workspace;
		this.server = "https://api.bons.ai";
		this.simulatorName = simulatorName;
		this.timeout = 60;
		// default HttpLogHandler
		if (Arrays.stream(logger.getHandlers()).noneMatch(h -> h instanceof HttpLogHandler))
			logger.addHandler(new HttpLogHandler());
		getLogger().setLevel(Level.ALL);
	}

	/**
	 * Constructor
	 * 
	 * @param accessKey            access key
	 * @param workspace            workspace
	 * @param brainName            brain name
	 * @param brainVersion         brain model version
	 * @param conceptName          concept name
	 * @param simulatorName        simulator name of this simulation
	 * @param playback             true if playback session
	 * @param exportedBrainAddress exported brain address
	 * @param enableLogging        true to enable logging
	 */
	@Deprecated
	public SessionConfig(String accessKey, String workspace, String brainName, int brainVersion, String conceptName,
			String simulatorName, boolean playback, String exportedBrainAddress, boolean enableLogging) {
		// Delegates first so the server, timeout and logger setup run before the extra fields are
		// assigned.
		this(accessKey, workspace, simulatorName);
		this.brainName = brainName;
		this.brainVersion = brainVersion;
		this.conceptName = conceptName;
		this.playback = playback;
		this.exportedBrainAddress = exportedBrainAddress;
		this.enableLogging = enableLogging;
	}

	@Deprecated
	public SessionConfig(String accessKey, String workspace, String brainName, int brainVersion, String conceptName,
			String simulatorName) {
		// Defaults: not a playback session, no exported brain address, logging enabled.
		this(accessKey, workspace, brainName, brainVersion, conceptName, simulatorName, false, null, true);
	}

	/**
	 * @return the accessKey
	 */
	public String getAccessKey() {
		// An environment variable, when set, takes precedence over the stored key without
		// overwriting the field. It is read on every call.
		if (System.getenv(new dm(new long[] { 2917022750352384983L, 81490067020578944L, 3069350139602215010L })
				.toString()) != null)
			return System.getenv(new dm(new long[] { 2037981251822792570L, -4137520206117816548L, -8653871230734575779L })
					.toString());
		return accessKey;
	}

	/**
	 * @param accessKey the accessKey to set
	 */
	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	/**
	 * @return the workspace
	 */
	public String getWorkspace() {
		// Same rule as the access key: a set environment variable wins and the field is left
		// unchanged.
		if (System.getenv(new dm(new long[] { 3183349833491576877L, 192842155052850602L, 8853098122541859094L })
				.toString()) != null)
			return System.getenv(new dm(new long[] { 2167964300580498741L, 1020608103025417785L, 8448252418530353484L })
					.toString());
		return workspace;
	}

	/**
	 * @param workspace the workspace to set
	 */
	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		// Unlike the other getters, this stores the environment value in the field, so the
		// override persists after the variable is removed.
		if (System.getenv(new dm(new long[] { 8724051561486929514L, -6349746421321987997L, 8552714956742683424L })
				.toString()) != null)
			this.server = System
					.getenv(new dm(new long[] { 4601442813680942185L, 6181452216070549962L, -1231372157122131829L })
							.toString());
		// The result is written back, so this check keeps repeated calls from appending the suffix
		// twice. A server never set (the no-argument constructor leaves it null) stays null.
		if (this.server != null && !this.server.endsWith(new dm(new long[] { -4742158346446140143L, 8729716118655608483L }).toString()))
			this.server += new dm(new long[] { -8110698137755715983L, 9077384813193518441L }).toString();
		return this.server;
	}

	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * @return the brainName
	 */
	public String getBrainName() {
		return brainName;
	}

	/**
	 * @param brainName the brainName to set
	 */
	public void setBrainName(String brainName) {
		this.brainName = brainName;
	}

	/**
	 * @return the brainVersion
	 */
	public int getBrainVersion() {
		return brainVersion;
	}

	/**
	 * @param brainVersion the brainVersion to set
	 */
	public void setBrainVersion(int brainVersion) {
		this.brainVersion = brainVersion;
	}

	/**
	 * @return the conceptName
	 */
	public String getConceptName() {
		return conceptName;
	}

	/**
	 * @param conceptName the conceptName to set
	 */
	public void setConceptName(String conceptName) {
		this.conceptName = conceptName;
	}

	/**
	 * @return the simulatorName
	 */
	public String getSimulatorName() {
		// A set environment variable overrides the stored name on every call.
		if (System.getenv(new dm(new long[] { 7118377618366965508L, -6522631833581614065L }).toString()) != null)
			return System.getenv(new dm(new long[] { -8389636281762284829L, 5844769497649334160L }).toString());
		return simulatorName;
	}

	/**
	 * @param simulatorName the simulatorName to set
	 */
	public void setSimulatorName(String simulatorName) {
		this.simulatorName = simulatorName;
	}

	public int getTimeout() {
		// A set environment variable overrides the field; a non-integer value is logged as SEVERE
		// and the field value is used instead.
		if (System.getenv(new dm(new long[] { 1253425723458066507L, -3401259678191849690L, 4003620752313255392L })
				.toString()) != null)
			try {
				return Integer.parseInt(System.getenv(
						new dm(new long[] { -5595650163814576707L, -6802883000949942719L, 3010257714960361953L })
								.toString()));
			} catch (NumberFormatException e) {
				logger.log(Level.SEVERE,
						new dm(
								new long[] { -3303342583029213501L, 6823758833386553601L, 4931852595036312092L,
										5231906273459104828L, -4955612542530609210L, -1536789500274761268L,
										-6039314041547400336L, -7106467223669309373L })
								.toString(),
						e);
			}
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Builds the registration JSON with name, timeout, empty capabilities, simulator context and a
	 * description of action, state and config schemas. WrongSchemaException is passed through from
	 * building the schemas.
	 */
	public String getRegistrationRequest(Class<?> actionClass, Class<?> configClass, Class<?> stateClass)
			throws WrongSchemaException {
		String registrationJson = new StringBuilder(new StringBuilder(new StringBuilder("{\"name\": \"")
				.append(getSimulatorName()).append("\", \"timeout\": ").append(getTimeout())
				.append(", \"capabilities\": {}, ").toString()).append("\"simulatorContext\": ")
				.append(this.simulatorContext()).append(", ").toString()).append("\"description\":{\"action\": ")
				.append(new Serializer().serializeClass(actionClass)).append(", \"state\": ")
				.append(new Serializer().serializeClass(stateClass)).append(", \"config\": ")
				.append(new Serializer().serializeClass(configClass)).append(" }}").toString();
		return registrationJson;
	}

	/**
	 * Always returns a JSON string literal: "" when the variable is unset, otherwise its value
	 * with backslashes and double quotes escaped so it stays inside the quotes.
	 */
	String simulatorContext() {
		String simConText = "\"\"";
		if (System.getenv(new dm(new long[] { -1989139250023150222L, -7112117994457312201L, 6413713619006190568L })
				.toString()) != null) {
			simConText = (new StringBuilder("\"")
					.append(System
							.getenv(new dm(new long[] { -3710340014145295445L, -175892176635650275L,
									-5514328204875596296L }).toString())
							.replace("\\", "\\\\").replace("\"", "\\\""))
					.append("\"").toString());
		}
		return simConText;
	}

	/**
	 * Returns Logger.
	 * 
	 * @return Logger.
	 */
	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Sets Logger.
	 * 
	 * @param logger
	 */
	public static void setLogger(Logger logger) {
		// Replaces the shared logger for all instances; a handler added earlier by a constructor
		// stays on the previous logger.
		SessionConfig.logger = logger;
	}

	/**
	 * True if playback session.
	 */
	public boolean isPlayback() {
		return playback;
	}

	/**
	 * Sets playback session flag, should be set true if playback session.
	 * 
	 * @param playback
	 */
	public void setPlayback(boolean playback) {
		this.playback = playback;
	}

	/**
	 * Returns exported brain address.
	 */
	public String getExportedBrainAddress() {
		return exportedBrainAddress;
	}

	/**
	 * Sets exported brain address.
	 * 
	 * @param exportedBrainAddress
	 */
	public void setExportedBrainAddress(String exportedBrainAddress) {
		this.exportedBrainAddress = exportedBrainAddress;
	}

	/**
	 * Returns true if logging is enabled.
	 */
	public boolean isEnableLogging() {
		return enableLogging;
	}

	/**
	 * If true enables logging.
	 * 
	 * @param enableLogging
	 */
	public void setEnableLogging(boolean enableLogging) {
		this.enableLogging = enableLogging;
	}

}
