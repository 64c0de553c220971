/*
 * Holds the settings for a simulator session: credentials, workspace, server, brain, simulator
 * name, timeout, playback and logging. The getters for access key, workspace, server, simulator
 * name and timeout check an environment variable first and fall back to the stored field, so the
 * environment can override values set in code. getRegistrationRequest uses those getters to build
 * the JSON registration body. The logger is static and shared by every instance.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.engine.internal.ObfuscatedString;
import com.miremex.rl.connector.support.WrongSchemaException;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configuration class with session parameters.
 *
 */
public class SessionConfig
{
  /**
   * Bonsai access key.
   */
  private String accessKey;

  /**
   * Bonsai workspace ID.
   */
  private String workspace;

  /**
   * Url for Bonsai back-end services.
   */
  private String server;

  /**
   * Name of the brain.
   */
  private String brainName;

  /**
   * Specific version of the brain.
   */
  private int brainVersion;

  /**
   * Name of the concept in the brain.
   */
  private String conceptName;

  /**
   * Name of the simulator.
   */
  private String simulatorName;

  /**
   * Engine timeout.
   */
  private int timeout = 600;

  /**
   * Playback mode flag.
   */
  private boolean playback;

  /**
   * URL or the local path to the exported brain.
   */
  private String exportedBrainAddress;

  /**
   * If true, session will be logging progress
   */
  private boolean enableLogging = true;

  /**
   * Shared by all instances, so any handler or level change made through one instance applies to
   * every session.
   */
  private static Logger logger = Logger.getLogger(SessionConfig.class.getName());

  public SessionConfig() {
  }

  /**
   * Delegates to the three-argument constructor first, so the default server, the 60-second
   * timeout and the log handler setup happen before the brain fields are assigned.
   */
  @Deprecated
  public SessionConfig(String accessKey, String workspace,  String brainName, int brainVersion, String conceptName, String simulatorName,
                       boolean playback, String exportedBrainAddress, boolean enableLogging) {
    this(accessKey, workspace, simulatorName);
    this.brainName = brainName;
    this.brainVersion = brainVersion;
    this.conceptName = conceptName;
    this.playback = playback;
    this.exportedBrainAddress = exportedBrainAddress;
    this.enableLogging = enableLogging;
  }

  @Deprecated
  public SessionConfig(String accessKey, String workspace, String brainName, int brainVersion, String conceptName, String simulatorName) {
    // Uses these defaults: playback off, no exported brain, logging on.
    this(accessKey, workspace, brainName, brainVersion, conceptName, simulatorName, false, null, true);
  }

  /**
   * The timeout of 60 set here replaces the field's initial 600. The no-argument constructor keeps
   * 600, leaves server null and installs no handler.
   */
  public SessionConfig(String accessKey, String workspace, String simulatorName) {
    this.accessKey = accessKey;
    this.workspace = workspace;
    this.server = "https://api.bons.ai";
    this.simulatorName = simulatorName;
    this.timeout = 60;
    // Because the logger is static, this check stops each new instance from adding another
    // HttpLogHandler. Without it, every log record would be sent once for each instance ever
    // built.
    boolean hasHttpHandler = false;
    for (Handler handler : logger.getHandlers()) {
      hasHttpHandler |= handler instanceof HttpLogHandler;
    }
    if (!hasHttpHandler) {
      logger.addHandler(new HttpLogHandler());
    }
    // Raises the shared logger to ALL, which also affects instances created earlier.
    getLogger().setLevel(Level.ALL);
  }

  public String getAccessKey() {
    // When the named environment variable is set, the value read from the environment is returned
    // and setAccessKey has no visible effect.
    return System.getenv(new ObfuscatedString(new long[]{2917022750352384983L, 81490067020578944L, 3069350139602215010L}).toString()) != null ?
        System.getenv(new ObfuscatedString(new long[]{2037981251822792570L, -4137520206117816548L, -8653871230734575779L}).toString()) : accessKey;
  }

  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  public String getWorkspace() {
    // Same precedence as the access key: a set environment variable hides the stored workspace.
    return System.getenv(new ObfuscatedString(new long[]{3183349833491576877L, 192842155052850602L, 8853098122541859094L}).toString()) != null ?
        System.getenv(new ObfuscatedString(new long[]{2167964300580498741L, 1020608103025417785L, 8448252418530353484L}).toString()) : workspace;
  }

  public void setWorkspace(String workspace) {
    this.workspace = workspace;
  }

  public String getServer() {
    // The environment value is written into the field, not just returned, so the suffix check
    // below and later calls see the override.
    if (System.getenv(new ObfuscatedString(new long[]{8724051561486929514L, -6349746421321987997L, 8552714956742683424L}).toString()) != null) {
      server = System.getenv(new ObfuscatedString(new long[]{4601442813680942185L, 6181452216070549962L, -1231372157122131829L}).toString());
    }
    // The suffix is appended only when missing, and the result is stored back, so repeated calls
    // do not append it twice. A server never set (the no-argument constructor leaves it null)
    // stays null.
    if (server != null && !server.endsWith(new ObfuscatedString(new long[]{-4742158346446140143L, 8729716118655608483L}).toString())) {
      server = server + new ObfuscatedString(new long[]{-8110698137755715983L, 9077384813193518441L}).toString();
    }
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getBrainName() {
    return brainName;
  }

  public void setBrainName(String brainName) {
    this.brainName = brainName;
  }

  public int getBrainVersion() {
    return brainVersion;
  }

  public void setBrainVersion(int brainVersion) {
    this.brainVersion = brainVersion;
  }

  public String getConceptName() {
    return conceptName;
  }

  public void setConceptName(String conceptName) {
    this.conceptName = conceptName;
  }

  public String getSimulatorName() {
    // The simulator name placed in the registration request comes from here, so the environment
    // override applies there too.
    return System.getenv(new ObfuscatedString(new long[]{7118377618366965508L, -6522631833581614065L}).toString()) != null ?
        System.getenv(new ObfuscatedString(new long[]{-8389636281762284829L, 5844769497649334160L}).toString()) : simulatorName;
  }

  public void setSimulatorName(String simulatorName) {
    this.simulatorName = simulatorName;
  }

  public int getTimeout() {
    // If the variable holds a non-number, for example "abc", parseInt throws. The error is logged
    // at SEVERE and the stored timeout is returned, which is 60 after the three-argument
    // constructor.
    if (System.getenv(new ObfuscatedString(new long[]{1253425723458066507L, -3401259678191849690L, 4003620752313255392L}).toString()) != null) {
      try {
        return Integer.parseInt(System.getenv(new ObfuscatedString(new long[]{-5595650163814576707L, -6802883000949942719L, 3010257714960361953L}).toString()));
      } catch (NumberFormatException e) {
        getLogger().log(Level.SEVERE,new ObfuscatedString(new long[]{-3303342583029213501L, 6823758833386553601L, 4931852595036312092L, 5231906273459104828L, -4955612542530609210L, -1536789500274761268L, -6039314041547400336L, -7106467223669309373L}).toString(), e);
      }
    }
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * Builds the JSON by string concatenation in this key order: name, timeout, empty capabilities,
   * simulatorContext, then description. The three classes are serialized as action, config, state,
   * but description lists them as action, state, config.
   */
  public String getRegistrationRequest(Class<?> action, Class<?> config, Class<?> state) throws WrongSchemaException {
    String request = "{\"name\": \"" + getSimulatorName() + "\", \"timeout\": " + getTimeout() + ", \"capabilities\": {}, ";
    request += "\"simulatorContext\": " + getSimulatorContext() + ", ";
    String actionSerialized = new Serializer().serializeClass(action);
    String configSerialized = new Serializer().serializeClass(config);
    String stateSerialized = new Serializer().serializeClass(state);
    request += "\"description\":{\"action\": " + actionSerialized + ", \"state\": " + stateSerialized + ", \"config\": " + configSerialized + " }}";
    return request;
  }

  /**
   * Always returns a JSON string literal. When the variable is unset, this is just two quote
   * characters, an empty string. If backslashes were escaped after quotes, the backslash added
   * before each quote would be doubled; for example, a"b correctly becomes "a\"b".
   */
  String getSimulatorContext() {
    String simulatorContext = "\"\"";
    if (System.getenv(new ObfuscatedString(new long[]{-1989139250023150222L, -7112117994457312201L, 6413713619006190568L}).toString()) != null) {
      // JSON string literal: escape backslashes first, then quotes
      simulatorContext = "\"" + System.getenv(new ObfuscatedString(new long[]{-3710340014145295445L, -175892176635650275L, -5514328204875596296L}).toString()).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    return simulatorContext;
  }

  public static Logger getLogger() {
    return logger;
  }

  /**
   * Replaces the logger for every instance. Constructors called afterwards check and add handlers
   * on this new logger only.
   */
  public static void setLogger(Logger logger) {
    SessionConfig.logger = logger;
  }

  public boolean isPlayback() {
    return playback;
  }

  public void setPlayback(boolean playback) {
    this.playback = playback;
  }

  public String getExportedBrainAddress() {
    return exportedBrainAddress;
  }

  public void setExportedBrainAddress(String exportedBrainAddress) {
    this.exportedBrainAddress = exportedBrainAddress;
  }

  public boolean isEnableLogging() {
    return enableLogging;
  }

  public void setEnableLogging(boolean enableLogging) {
    this.enableLogging = enableLogging;
  }
}
