/*
 * Connects a simulator to a remote training service over HTTP or, in playback mode, sends its
 * observations to an exported brain and applies the actions that come back. startSession drives
 * the run: it registers with register() to get a session id, then calls getNextEvent in a loop
 * until running is cleared or status becomes Halted, then unregisters with a DELETE. getNextEvent
 * posts the current observation with the last sequence id and passes the returned event to the
 * simulator callbacks. The status field is the state these methods share: register sets Idle,
 * events set Working or Halted, and fatal errors or used-up retries set Halted, which ends the
 * loop. Each session owns its Jetty HttpClient, which startSession starts once and stops and
 * destroys in its finally block.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.rl.connector.support.WrongSchemaException;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class SimulatorSession<O extends Observation, A extends Action, C extends Configuration> {

	/**
	 * Retries allowed per request after the first attempt, so with 10 a request is sent at most 11
	 * times. It is static and not final, so a change applies to every session.
	 */
	public static int MAX_RETRY_ATTEMPTS = 10;
	
	private static Logger logger = Logger.getLogger(SimulatorSession.class.getName());

	// URI templates; the <...> placeholders are filled in per request
	private static final String REGISTER_URI = "<server>/workspaces/<workspace>/simulatorSessions";
	private static final String ADVANCE_URI = "<server>/workspaces/<workspace>/simulatorSessions/<sessionId>/advance";
	private static final String DELETE_URI = "<server>/workspaces/<workspace>/simulators/<sessionId>";

	private SessionConfig sessionConfig;
	private SimulatorStatus status = SimulatorStatus.Unregistered;
	/**
	 * Volatile so that a setRunning(false) from another thread is seen by the loops in
	 * startSession and getPlaybackAction.
	 */
	private volatile boolean running = false;
	/**
	 * Never reset, so a second startSession call on the same object returns at once and a session
	 * object runs only once.
	 */
	private boolean started = false;
	private String sessionId;
	/**
	 * Set to 1 on registration, then replaced by each received event's sequenceId and sent back in
	 * the next advance request.
	 */
	private int sequenceId;
	private ISimulator<O, A, C> sim;
	private String registerRequest;
	
	private final Class<O> observationClass;
	private final Class<A> actionClass;
	private final Class<C> configClass;

	private final SslContextFactory sFactory = new SslContextFactory();
	private final HttpClient httpClient = new HttpClient(sFactory);

	public SimulatorSession(SessionConfig sessionConfig, ISimulator<O, A, C> sim, Class<O> observationClass, Class<A> actionClass, Class<C> configClass) {
		this.sessionConfig = sessionConfig;
		this.sim = sim;
		this.observationClass = observationClass;
		this.actionClass = actionClass;
		this.configClass = configClass;
		
		this.httpClient.setFollowRedirects(true);

		// The logger is static, so its handler is added only once, and the level set
		// here applies to all sessions.
		boolean hasHttpHandler = false;
		for (Handler handler : logger.getHandlers()) {
			if (handler instanceof HttpLogHandler) {
				hasHttpHandler = true;
			}
		}
		if (!hasHttpHandler) {
			logger.addHandler(new HttpLogHandler());
		}
		getLogger().setLevel(sessionConfig.isEnableLogging() ? Level.ALL : Level.OFF);
	}
	
	/**
	 * Blocks the calling thread until the session ends. onSessionStart and onSessionStop bracket
	 * the whole run, and onSessionStop sits in finally, so it runs even when registration fails
	 * and the method returns early.
	 */
	public void startSession() {	
		if(started) {
			return;
		}
		started = true;
		sim.onSessionStart();		
		try {
			httpClient.start();
			if (!sessionConfig.isPlayback()) {
				// Registration happens only from Unregistered; a failed register returns straight
				// away, but the finally block still stops the client.
				if (status == SimulatorStatus.Unregistered) {
					getLogger().log(Level.INFO, "Bonsai interface " + SimulatorSession.class.getPackage());
					getLogger().log(Level.INFO, "Registration attempt");
					
					sim.onBeforeRegister();
					try {
						if (!register(sessionConfig.getRegistrationRequest(actionClass, configClass, observationClass))) {
							getLogger().log(Level.SEVERE, "Didn't register.");
							return;
						}
					} catch (WrongSchemaException e) {
						e.printStackTrace();
						return;
					}
				}
				setRunning(true);
				// Each pass sends the simulator's current observable and halted flag and applies
				// the single event that comes back.
				while (isRunning() && status != SimulatorStatus.Halted) {
					SimulatorEventRequest<O> request = new SimulatorEventRequest<O>();
					request.sessionId = sessionId;
					request.sequenceId = sequenceId;
					request.state = sim.getObservable();
					request.halted = sim.halted();

					this.getNextEvent(request);
				}
				// stopSession sends the DELETE and also stops httpClient; the finally block below
				// then stops it again and destroys it.
				stopSession();				
				sim.onUnregister();
			}else {
				getLogger().log(Level.INFO, "Starting playback");				
				// Playback has no server event to start an episode, so the status is set to
				// Working here and episodeStart gets a null config.
				status = SimulatorStatus.Working;
				setRunning(true);
				((ISimulator) sim).episodeStart(null);
				while(isRunning() && status != SimulatorStatus.Halted) {
					sim.onGetNextEvent();
					boolean halted = sim.halted();					
					if(halted) {
						status = SimulatorStatus.Halted;
					}else {						
						// A null action means the brain call failed, gave an unusable body, or
						// used up its retries; any of these ends playback.
						A action = getPlaybackAction(sim.getObservable());
						if (action == null) {
							status = SimulatorStatus.Halted;
						} else {
							((ISimulator) sim).episodeStep(action);
						}
					}
				}
				getLogger().log(Level.INFO, "Playback finished");				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			sim.onSessionStop();
			try {
				httpClient.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				httpClient.destroy();
			}
		}
	}	
	
	public void stopSession() {
		unregister();
	}

	public ISimulator<O, A, C> getSimulator() {
		return sim;
	}
	
	/**
	 * Serializes the observation, posts it to the exported brain address and parses the body as
	 * actionClass. Returns null on a serialization failure, a status other than 200 or 502 to 504,
	 * used-up retries, an unparsable body, or a stop request.
	 */
	@SuppressWarnings("unchecked")
	public A getPlaybackAction(O observation) {
		String observationJson = null;
		Action action = null;

		try {			
			ObjectMapper mapper = new ObjectMapper();
			observationJson = mapper.writeValueAsString(observation);
			getLogger().log(Level.INFO, observationJson);
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().log(Level.SEVERE, "Couldn't construct Observation. Terminating session.");
			status = SimulatorStatus.Halted;
			return null;
		}

		boolean tryAgain = true;
		int retryCount = 0;
		// The loop also checks running, so a stop request ends the retries and returns whatever
		// action has been parsed so far, which is null.
		while (tryAgain && isRunning()) {
			tryAgain = false;
			try {
				Request request = httpClient.newRequest(sessionConfig.getExportedBrainAddress())
						.method(HttpMethod.POST)
						.content(new BytesContentProvider(observationJson.getBytes()), "application/json");
				ContentResponse contentResponse = request.send();				
				String content = contentResponse.getContentAsString();
				getLogger().log(Level.INFO, content);

				// Only 200 and the gateway errors 502, 503 and 504 are handled; any other status
				// halts. The continue then leaves the loop because tryAgain is already false.
				if (contentResponse.getStatus() != 200 && contentResponse.getStatus() != 502 && contentResponse.getStatus() != 503 && contentResponse.getStatus() != 504) {
					getLogger().log(Level.SEVERE, "Server returned: " + contentResponse.getStatus() + "\nTerminating session!");
					status = SimulatorStatus.Halted;
					continue;
				}
				// Gateway errors are retried at once with no pause, while exceptions wait one
				// second. Here, unlike getNextEvent, used-up retries do not set Halted; null is
				// returned and startSession halts.
				if (contentResponse.getStatus() == 502 || contentResponse.getStatus() == 503 || contentResponse.getStatus() == 504) {
					retryCount++;
					getLogger().log(Level.INFO, "Server returned: " + contentResponse.getStatus() + "\nRetry attempt: " + retryCount + " out of " + MAX_RETRY_ATTEMPTS);
					if (retryCount <= MAX_RETRY_ATTEMPTS) {
						tryAgain = true;
						continue;
					}
				}if(contentResponse.getStatus() == 200) {
					try {
						ObjectMapper mapper = new ObjectMapper();
						// A parse failure is only logged, so action stays null.
						action = mapper.readValue(content, mapper.getTypeFactory().constructType(actionClass));						
					} catch(Exception e) {	
						getLogger().log(Level.INFO, "Verify the constructor on your simulator to inlcude the action and config");
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions and gateway statuses add to the same retryCount. For example, four
				// 503 responses followed by exceptions halt at the seventh exception, when
				// retryCount reaches 11.
				retryCount++;
				if (retryCount <= MAX_RETRY_ATTEMPTS) {
					try { Thread.sleep(1000);} catch (Exception ex) {}
					getLogger().log(Level.SEVERE, "General network error.\nRetry attempt: " + retryCount + " out of " + MAX_RETRY_ATTEMPTS);
					tryAgain = true;
				} else {
					getLogger().log(Level.SEVERE, "Max retry attempts reached. Terminating");
					status = SimulatorStatus.Halted;
				}
			} 
		}
		return (A) action;		
	}

	/**
	 * Posts one advance request and applies one returned event. Its retries work as in
	 * getPlaybackAction, but this loop does not check running, so a stop request takes effect only
	 * after this call returns.
	 */
	public void getNextEvent(SimulatorEventRequest<O> request) {
		sim.onGetNextEvent();
		// replaceFirst treats $ and \ in the replacement text as special, so the server, workspace
		// and session id values are assumed not to contain them.
		String uri = ADVANCE_URI.replaceFirst("<server>", sessionConfig.getServer()).replaceFirst("<workspace>", sessionConfig.getWorkspace()).replaceFirst("<sessionId>", sessionId);
		String simReq = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			simReq = mapper.writeValueAsString(request);
			getLogger().log(Level.INFO, simReq);
		} catch (Exception e) {
			e.printStackTrace();
			getLogger().log(Level.SEVERE, "Couldn't construct SimulationRequest. Terminating session.");
			status = SimulatorStatus.Halted;
			return;
		}

		boolean tryAgain = true;
		int retryCount = 0;
		while (tryAgain) {
			tryAgain = false;
			try {
				getLogger().log(Level.INFO, "calling: " + uri);
				Request httpRequest = httpClient.newRequest(uri)
							.header("Authorization", sessionConfig.getAccessKey())
							.header("Content-Type", "application/json")
							.header("accept", "application/json")
							.method(HttpMethod.POST)
							.content(new BytesContentProvider(simReq.getBytes()), "application/json")
				;		
				
				ContentResponse contentResponse = httpRequest.send();
				String content = contentResponse.getContentAsString();
				getLogger().log(Level.INFO, content);

				if (contentResponse.getStatus() != 200 && contentResponse.getStatus() != 502 && contentResponse.getStatus() != 503 && contentResponse.getStatus() != 504) {
					getLogger().log(Level.SEVERE, "Server returned: " + contentResponse.getStatus() + "\nTerminating session!");
					status = SimulatorStatus.Halted;
					continue;
				}
				if (contentResponse.getStatus() == 502 || contentResponse.getStatus() == 503 || contentResponse.getStatus() == 504) {
					retryCount++;
					getLogger().log(Level.INFO, "Server returned: " + contentResponse.getStatus() + "\nRetry attempt: " + retryCount + " out of " + MAX_RETRY_ATTEMPTS);
					if (retryCount <= MAX_RETRY_ATTEMPTS) {
						tryAgain = true;
						continue;
					}
					// Once retries are used up the session halts; the status is not 200, so the
					// loop then exits.
					status = SimulatorStatus.Halted;
				}if(contentResponse.getStatus() == 200) {
					SimulatorEvent<A, C> event = null;					
					try {
						ObjectMapper mapper = new ObjectMapper();
						event = mapper.readValue(content, mapper.getTypeFactory().constructParametricType(SimulatorEvent.class, actionClass, configClass));						
					} catch(Exception e) {						
						getLogger().log(Level.INFO, "Verify the constructor on your simulator to inlcude the action and config");
						e.printStackTrace();
						// A body that is no event halts the session; it is no network fault to retry.
						status = SimulatorStatus.Halted;
						continue;
					}
					// The sequence id is updated before the event is handled, so the next request
					// acknowledges this event even if its callback throws.
					sequenceId = event.sequenceId;
					switch (event.type) {
					case EpisodeStart: {
						((ISimulator) sim).episodeStart(event.episodeStart.config);
						status = SimulatorStatus.Working;
						break;
					}
					case EpisodeStep: {
						((ISimulator) sim).episodeStep(event.episodeStep.action);
						status = SimulatorStatus.Working;
						break;
					}
					// EpisodeFinish leaves the status as it is, so the loop goes on asking for
					// events; only Unregister ends it from the server side.
					case EpisodeFinish:
						sim.episodeFinish();
						break;
					case Unregister:
						status = SimulatorStatus.Halted;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retryCount++;
				if (retryCount <= MAX_RETRY_ATTEMPTS) {
					try { Thread.sleep(1000);} catch (Exception ex) {}
					getLogger().log(Level.SEVERE, "General network error.\nRetry attempt: " + retryCount + " out of " + MAX_RETRY_ATTEMPTS);
					tryAgain = true;
				} else {
					getLogger().log(Level.SEVERE, "Max retry attempts reached. Terminating");
					status = SimulatorStatus.Halted;
				}
			} 
		}
	}

	/**
	 * Returns true only on a 201 response whose body parses into an event carrying the session id.
	 * A 503 is retried with a 30-second pause. Any other status, a parse failure, or an exception
	 * ends the loop and returns false.
	 */
	public boolean register(String registrationRequest) {
		String url = REGISTER_URI.replaceFirst("<server>", sessionConfig.getServer()).replaceFirst("<workspace>", sessionConfig.getWorkspace());
		getLogger().log(Level.INFO, "registrationRequest: " + registrationRequest);
		
		getLogger().log(Level.INFO, "calling:" + url);

		boolean tryAgain = true;
		int retryCount = 0;	
		String content = null;
		
		while (tryAgain) {
			tryAgain = false;
			try {
				Request request = httpClient.newRequest(url)
						.header("accept", "application/json")
						.header("Content-Type", "application/json")
						.header("Authorization", sessionConfig.getAccessKey())
						.method(HttpMethod.POST)
						.content(new BytesContentProvider(registrationRequest.getBytes()), "application/json");
				ContentResponse contentResponse = request.send();
				content = contentResponse.getContentAsString();
				
				if (contentResponse.getStatus() == 201) {
					try {
						getLogger().log(Level.INFO, content);
						getLogger().log(Level.INFO, "Registered");
						ObjectMapper mapper = new ObjectMapper();
						SimulatorEvent<A, C> event = mapper.readValue(content, mapper.getTypeFactory().constructParametricType(SimulatorEvent.class, actionClass, configClass));
						sessionId = event.sessionId;
						// The first advance request after registration is sent with sequence id 1.
						sequenceId = 1;
						status = SimulatorStatus.Idle;
						
						sim.onRegister();
						return true;
					} catch (Exception e) {
						getLogger().log(Level.INFO, content);
						getLogger().log(Level.SEVERE, e.getMessage());
					}					
				} else if (contentResponse.getStatus() == 503) {
					retryCount++;
					getLogger().log(Level.INFO, "Server returned: " + contentResponse.getStatus() + "\nRetry attempt: "
							+ retryCount + " out of " + MAX_RETRY_ATTEMPTS);
					if (retryCount <= MAX_RETRY_ATTEMPTS) {
						tryAgain = true;
						// With 10 retries, an unavailable server can hold up registration for
						// about 300 seconds: ten pauses of 30 seconds each, and none after the
						// last attempt.
						try {Thread.sleep(30 * 1000L);} catch (Exception ex) {}
					}
				} else {
					getLogger().log(Level.INFO, "received " + contentResponse.getStatus() + " from registration");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Playback never registers, so there is no server session to delete.
	 */
	public void unregister() {
		if (!sessionConfig.isPlayback()) {
			unregister(sessionId);
		}
	}

	/**
	 * Stops httpClient after the DELETE, so no later request from this session can be sent;
	 * failures are only logged.
	 */
	public void unregister(String id) {
		String url = DELETE_URI.replaceFirst("<server>", sessionConfig.getServer()).replaceFirst("<workspace>", sessionConfig.getWorkspace()).replaceFirst("<sessionId>", id);
		getLogger().log(Level.INFO, "calling:" + url);
		try {
			Request httpRequest = httpClient.newRequest(url)
					.method(HttpMethod.DELETE)
					.header("Authorization", sessionConfig.getAccessKey());
			httpRequest.send().getContentAsString();
			
			httpClient.stop();
			getLogger().log(Level.INFO, "Simulator unregistered successfully");
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, e.getMessage());
		}
	}

	/**
	 * Returns null when serialization fails.
	 */
	public String observationJSON(Observation observation) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(observation);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void setStatus(SimulatorStatus status) {
		this.status = status;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		SimulatorSession.logger = logger;
	}
	
	/**
	 * Unregisters if the object is collected while still marked running.
	 */
	@Override
	protected void finalize() {
		if(isRunning()) {
			unregister();
		}
	}
}
