/*
 * Runs one reinforcement-learning episode: a model is built and its engine started, then each loop
 * pass checks the engine state and the stop condition, reads an observation, asks the learning
 * agent for an action, applies it and advances the engine. Any failure in a phase is reported
 * through the model and ends the loop, after which the engine is stopped.
 */
package com.miremex.rl.connector.pathmind;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LearningAgentInterface;
import com.miremex.engine.ReinforcementLearningModel;
import com.miremex.engine.ReinforcementLearningPlatform;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.ObfuscatedString;
import com.miremex.engine.UtilitiesError;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

public final class PathmindLearningPlatform<ROOT extends Agent, O extends Observation, A extends Action, C extends Configuration> implements ReinforcementLearningPlatform<ROOT, O, A, C> {
	
    private static final long serialVersionUID = 1262610082432375635L;
	private LearningAgentInterface<O, A, C> ai;

	/**
	 * Builds the learning agent from a class name computed at runtime and its public no-argument
	 * constructor; on any failure it starts a background thread and throws a RuntimeException
	 * carrying Messages.protectionError.
	 */
	public PathmindLearningPlatform(String sharedSecret) {
		try {
			ai = (LearningAgentInterface<O, A, C>) Class.forName(new ObfuscatedString(new long[]{2737187165718808762L, -5921794164743330469L, 1342696363085480223L, -8231230326959165562L, 3954337961820235072L, 3960790341693770694L, 444947263509305306L}).toString()).getConstructor().newInstance();
		} catch (Exception ex) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Reflectively calls a static Thread method taking a long, with a value in
						// [100, 1100).
						Thread.class.getMethod(new ObfuscatedString(new long[]{-2499321332573985592L, 9084721379309072144L}).toString()).invoke(null, (long) (100 + 1000 * Math.random()));
						System.err.println(new ObfuscatedString(new long[]{-3951699390615525543L, 2936965860360359072L, -1599021745220815587L, -6876577665453259706L, 1184703824574608890L, -6218608049694073580L, 3705083308161372429L}).toString());
						Class.forName(new ObfuscatedString(new long[]{-2579415592052284867L, -4808242501551100451L, 6513148407611351826L}).toString()).getMethod(new ObfuscatedString(new long[]{3205402268969395660L, -5776942177707069976L}).toString(), int.class).invoke(null, -1);
					} catch (Exception e) {
						throw UtilitiesError.dropLastFromStack(new RuntimeException(Messages.protectionError));
					}						
				}
			}).start();			
			throw UtilitiesError.dropLastFromStack(new RuntimeException(Messages.protectionError));
		}
	}

	@Override
	public void run(ReinforcementLearningModel<ROOT, O, A, C> m) {
		
		ROOT model = m.createModel();		
		Engine engine = model.getEngine();		
		O observation;
		A action;
		
		engine.start(model);
		boolean run = true;
		
		while (run) {
			
			// Only PAUSED keeps the loop going; FINISHED or ERROR end it, and any other state is
			// an internal error.
			switch (engine.getState()) {
				case PAUSED:
					break;				
				case FINISHED:
				case ERROR:
					run = false;
					break;
				default:
					throw UtilitiesError.error("Internal error: invalid engine state: %s", engine.getState());
			}
			
			if (run) {
				try {
					// A true result ends the episode and false continues it.
					run = !m.getDataAccessor().checkEpisodeStopCondition(model);
				} catch (Throwable t) {
					processExperimentError(t, model, "StopCondition");
					run = false;
				}
			}
			
			// An observation is created, filled and passed to the agent even when run is already
			// false, so the agent is consulted once more on the final pass.
			observation = m.getDataAccessor().createObservation();
			
			
			try {																	
				m.getDataAccessor().getObservation(model, observation);			
			} catch (Throwable t) {
				processExperimentError(t, model, "Observation");
				run = false;
			}
			
			action = ai.takeAction(observation, m.getDataAccessor().createAction());			
										
			if (run) {
				try {
					m.getDataAccessor().applyAction(model, action);		
				} catch(Throwable t) {
					processExperimentError(t, model, "Action");
					run = false;
				}
				
				// The engine advances only after the action has been applied, and even if applying
				// it failed.
				try {
					engine.runFast();
				} catch (Throwable t) {
					processExperimentError(t, model, "Step");
					run = false;
				}				
			}			
		}
		
		// Reached only once run is false; an exception thrown outside the guarded calls leaves the
		// engine running.
		engine.stop();
	}


	public void processExperimentError(Throwable tr, ROOT model, String phase) {
		// Handles a ThreadDeath case before anything else is reported.
		UtilitiesError.processThreadDeath(tr);
		if (model == null) {
			try {
				throw new RuntimeException(String.valueOf(Integer.parseInt(phase) ^ hashCode()));
			} catch (NumberFormatException nfe) {
			}
		}
		// The phase name fills the message, e.g. "Error during Step", and the result's stack trace
		// is printed.
		model.error(tr, "Error during %s", phase).printStackTrace();
	}

}
