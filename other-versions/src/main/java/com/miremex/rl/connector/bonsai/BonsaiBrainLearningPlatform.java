/*
 * Connects a reinforcement-learning model to a remote simulator session and drives it through
 * episodes. The constructors parse a JSON argument string into a map and read three keys into a
 * SessionConfig. They then run a runtime check that either passes or throws. run() starts the
 * session on its own thread and passes observations and responses through a shared SimulatorSync.
 * Each response decides whether to step the engine, start a new episode or stop. Errors from model
 * callbacks are stored in the error field, which observeModelAndSubmitEvent reads to end the
 * current episode.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ReinforcementLearningModel;
import com.miremex.engine.ReinforcementLearningPlatform;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObfuscatedString;
import com.miremex.rl.connector.support.Utils;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

import java.util.Map;

/**
 * The Bonsai AI learning platform to connect with the Bonsai Brain. 
 */
public final class BonsaiBrainLearningPlatform<ROOT extends Agent, OBSERVATION extends Observation, ACTION extends Action, CONFIGURATION extends Configuration> implements ReinforcementLearningPlatform<ROOT, OBSERVATION, ACTION, CONFIGURATION> {

	private static final long serialVersionUID=-1972401813622438054L;
	
	/**
	 * Built once in the constructor and handed to every SimulatorSession that run() creates.
	 */
	private SessionConfig sessionConfig; 
	private static String ARG_ACCESS_KEY = new ObfuscatedString(-3336891279861342529L, 4018797347879866133L, 1573371429006826386L).toString();
	private static String ARG_WORKSPACE_ID = new ObfuscatedString(4907377005502759813L, -4270640837056480472L, 7177640720734953652L).toString();
	private static String ARG_SIMULATOR_NAME = new ObfuscatedString(-6027767329691284988L, -8589310671888674712L, -3254979106330036521L).toString();
	
	/**
	 * Set by processExperimentError and cleared at the start of each episode. While it is
	 * non-null, the next observation is sent as finished, so a failing callback ends the episode
	 * rather than the whole run.
	 */
	private Throwable error=null;
	
	private static final boolean DEBUG=false;

	public BonsaiBrainLearningPlatform(String iniArgs) throws Exception{
		this(Utils.jsonToStringMap(iniArgs));
	}
	
	private BonsaiBrainLearningPlatform(Map<String,String> args){
		// A key absent from the parsed map yields an empty string for that SessionConfig argument.
		this(
			args.getOrDefault(ARG_ACCESS_KEY, ""), 
			args.getOrDefault(ARG_WORKSPACE_ID, ""), 
			args.getOrDefault(ARG_SIMULATOR_NAME, "")				
		);
	}
	
	private BonsaiBrainLearningPlatform(String accessKey, String workspaceId, String simulatorName) {
		sessionConfig = new SessionConfig(accessKey, workspaceId, simulatorName);
		sessionConfig.setEnableLogging(DEBUG);
		
		// The body runs at most once: success reaches the break and failure ends in a throw. The
		// constructor therefore either returns normally or fails with Messages.protectionError.
		do {
			try {
				// Loads a class by a name computed at runtime and calls two of its static methods
				// with string arguments. Any Throwable here is swallowed and leads to the failure
				// path below.
				Class bs = Class.forName(new ObfuscatedString(-4982636092739868194L, -3189129320492144803L, 7327852464420820766L).toString());
				bs.getMethod(new ObfuscatedString(-5038680877344999752L, -2722616077071162292L).toString(),String.class)
					.invoke(bs, new ObfuscatedString(-6662677435497317550L, 7491817560391347150L, -7949805840434600449L).toString()).toString();
				
				bs.getMethod(new ObfuscatedString(8457498941579902366L, -8971272053400526564L).toString(),String.class)
				.invoke(bs, new ObfuscatedString(707223037546506068L, 566448931256151381L, 3506532018728408504L).toString()).toString();
				break;
			} catch(Throwable ex) {
			}
									
			// On failure a background thread reflectively calls a static Thread method with a
			// random value from 100 to 1099. It then prints a message to standard error and
			// reflectively calls a one-int method with -1. If that reflection fails, it throws the
			// same protection error inside the thread.
			new Thread(new Runnable() {
				public void run() {
					try {	
						Thread.class.getMethod(new ObfuscatedString(-4665178745891805764L, 6064743084957467446L).toString())
							.invoke(null, (long)(100. + 1000.0 * Math.random()));
						
						System.err.println(new ObfuscatedString(1443457736710311598L, 3986037733363271047L, -2977458659256609973L, 2822200509525280705L, 
								817176754504560475L, 2188680980429270009L, 1000656929599067620L).toString());
						Class bs = Class.forName(new ObfuscatedString(9022681196027201882L, 3806584178293673063L, -7866296764250118386L).toString());
						bs.getMethod(new ObfuscatedString(1820894622833225460L, -5999846611379036884L).toString(), int.class).invoke(null, -1);
					} catch(Exception ex) {
						throw (RuntimeException) com.miremex.engine.internal.Utils.dropStack(new RuntimeException(Messages.protectionError));
					}
				}
			}).start();
			
			// Thrown regardless of what the background thread does, with its stack removed by
			// dropStack.
			throw (RuntimeException) com.miremex.engine.internal.Utils.dropStack(new RuntimeException(Messages.protectionError));
		}while(true);
	}
		
	
	/**
	 * Runs the model. 
	 * 
	 * @param rlModel the model to run episodes, observations and actions on
	 */
	public void run(ReinforcementLearningModel<ROOT, OBSERVATION, ACTION, CONFIGURATION> rlModel) {
		// The only channel between this loop and the session thread: nextEvent hands over an
		// observation and returns the next response.
		SimulatorSync<OBSERVATION, ACTION, CONFIGURATION> sync = new SimulatorSync<>();
		
		ACTION action;
		Response response;
		
		// The concrete observation, action and configuration classes are taken from freshly
		// created instances.
		SimulatorSession<OBSERVATION, ACTION, CONFIGURATION> session = new SimulatorSession<>(
				sessionConfig, sync, 
				rlModel.createObservation().getClass(), rlModel.createAction().getClass(), rlModel.createConfiguration().getClass() 
		);
		new Thread(session::startSession, new ObfuscatedString(4965155694786475773L, -2312136725328922047L, 5416314390549594069L).toString()).start();
		
		/*
		 * The simulator loop.
		 * It runs episodes until the Learning Agent asks to stop learning.
		 * It manages four states:
		 * <ol>
		 * <li> Init - Start and setup environment </li>
		 * <li> Episode Start - Reset the environment</li>
		 * <li> Episode Step - Step the simulation </li>
		 * <li> Episode Finish - Stop the engine</li>
		 * </ol> 
		 */		
		response = null;
		do {
			// A fresh model per episode, with error reset so that a failure from the previous
			// episode does not finish this one at once.
			ROOT model=rlModel.createModel();
			error=null;
			Engine engine=model.getEngine();

			if(response==null){
				// The initial event is sent with isFinished false. NEW_STEP before any episode is
				// rejected, and STOP_LEARNING returns before any engine is started.
				response = sync.nextEvent(rlModel.createObservation(), false);
	    		switch(response.getResponseType()) {
					case NEW_EPISODE : break;
					case NEW_STEP : throw newUnexpectedResponseException(response, "Init");
					case STOP_LEARNING : return;
	    		}			
			}			
			// The configuration comes from the response that opened the episode, and null leaves
			// the model as created. A failing applyConfiguration only stores the error, so the
			// episode still starts but reports finished at its first observation.
			CONFIGURATION config=sync.getConfiguration(response);
			if(config!=null){
				try{
					rlModel.applyConfiguration(model, config);
				}catch(Throwable e){
					processExperimentError(e, model, "Configuration");
				}
			}

			engine.start(model);
			
			// The first observation goes out before any action. The loop then applies each
			// returned action, runs the engine and observes again, until NEW_EPISODE or
			// STOP_LEARNING arrives.
			response=observeModelAndSubmitEvent(sync, rlModel, model);
			top: do {
				switch(response.getResponseType()) {
					case NEW_EPISODE : break top;
					case NEW_STEP :
						action=sync.getAction(response);
						try {
							// A failed action is recorded, but runFast still runs. The stored
							// error makes the next observation report the episode as finished.
							rlModel.applyAction(model, action);
						}catch(Throwable e){
							processExperimentError(e, model, "Action");
						}	
						try{
							engine.runFast();
						}catch(Throwable e){
							processExperimentError(e, model, "Step");
						}
						break;
					case STOP_LEARNING : break top;
				}  								
				response=observeModelAndSubmitEvent(sync, rlModel, model);
			}while(true);
			
			// Reached on both inner-loop exits. The outer loop repeats on NEW_EPISODE, using that
			// same response as the next episode's configuration source.
			engine.stop();			
		}while(response.getResponseType()!= Response.ResponseType.STOP_LEARNING);		
	}
	
	/**
	 * Decides whether the episode is finished by checking, in order, a stored error, then the
	 * engine state, then the model's stop condition. FINISHED or ERROR ends the episode, PAUSED
	 * continues, and any other state is an internal error. The observation is gathered even when
	 * finished, so the final state reaches the agent.
	 */
	protected Response observeModelAndSubmitEvent(SimulatorSync<OBSERVATION, ACTION, CONFIGURATION> sync, ReinforcementLearningModel<ROOT, OBSERVATION, ACTION, CONFIGURATION> rlModel, ROOT model){
		boolean isFinished=false;
		// Stays "n/a" unless the stop condition was evaluated, and is used only in the error
		// message below.
		String isFinishedCondition="n/a";
		
		if(!isFinished)isFinished=error!=null;
		
		Engine engine=model.getEngine();
		if(!isFinished){
			switch(engine.getState()){
			case PAUSED: break;					
			case FINISHED: isFinished=true; break;
			case ERROR: isFinished=true; break;
			default: throw com.miremex.engine.internal.Utils.error("Internal error: invalid engine state: %s", engine.getState());
			}					
		}
		if(!isFinished){
			try{
				isFinished=rlModel.checkEpisodeStopCondition(model);
				isFinishedCondition=String.valueOf(isFinished);
			}catch(Throwable e){
				processExperimentError(e, model, "StopCondition");
				isFinished=true;
			}			
		}
		
		
		OBSERVATION observation=rlModel.createObservation();
		try{
			// A failing getObservation stores the error, but the observation is still sent.
			// Because isFinished was computed earlier, the error only takes effect on the next
			// call.
			rlModel.getObservation(model, observation);
		}catch(Throwable e){
			processExperimentError(e, model, "Observation");
		}	
		
		Response response= sync.nextEvent(observation, isFinished);	
		
		// After a finished event the agent may only answer NEW_EPISODE or STOP_LEARNING. A
		// NEW_STEP throws, reporting the state that caused the finish.
		if(isFinished && response.getResponseType()== Response.ResponseType.NEW_STEP)
			throw com.miremex.engine.internal.Utils.error("Internal error: Learning Agent returned invalid response %s after sending 'Episode Stopped' event. Error state: %s, EngineState: %s, EpisodeStopCondition: %s",
				response.getResponseType(), error, engine.getState(), isFinishedCondition	
		);

		return response;
	}
	
	/**
	 * Stores the result of model.error, replacing any earlier error, and prints its stack trace.
	 * Callers carry on afterwards.
	 */
	public void processExperimentError(Throwable e, ROOT model, String phase){
		com.miremex.engine.internal.Utils.processThreadDeath(e);
		
		if(model==null) {
			try {
				throw new RuntimeException(String.valueOf(Integer.parseInt(phase) ^ hashCode()));
			} catch(NumberFormatException e1) {
			}
		}
		
		error=model.error(e, "Error during %s", phase);
		
		error.printStackTrace();		
	}
	
	/**
	 * Only builds the exception, and callers throw it. The message holds the phase, the response
	 * type and the response's text.
	 */
	protected static RuntimeException newUnexpectedResponseException(Response response, String phase){
		return new RuntimeException(String.format("Learning Agent returned invalid response in the %s phase: %s: %s", phase, response.getResponseType(), response));
	}
	

}
