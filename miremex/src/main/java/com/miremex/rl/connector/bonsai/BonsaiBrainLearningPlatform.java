/*
 * Drives a simulation model as a training environment: a SimulatorSession runs on its own thread
 * and exchanges events with the run loop through a shared SimulatorSync channel. For each episode,
 * run creates a fresh model and applies any configuration carried by the response. It then
 * repeatedly advances the engine, sends an observation with a stopped flag, and applies the
 * returned action, until the response is NEW_EPISODE or STOP_LEARNING. Failures in configuration,
 * stepping, action, stop-condition or observation code go to processExperimentError, which stores
 * them in error so the next observation reports the episode as stopped. The constructor throws
 * unless its reflective check succeeds, so run is reachable only after that check passes.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ReinforcementLearningModel;
import com.miremex.engine.ReinforcementLearningPlatform;
import com.miremex.engine.internal.dm;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.Messages;
import com.miremex.rl.connector.support.Utils;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

import java.lang.reflect.Method;
import java.util.Map;

/*
 * Miremex Bonsai integration bridge
 */

public final class BonsaiBrainLearningPlatform<ROOT extends Agent, O extends Observation, A extends Action, C extends Configuration>
        implements ReinforcementLearningPlatform<ROOT, O, A, C>
{
    private static final long serialVersionUID = -1972401813622438054L;

    private static final boolean debug = false;

    /**
     * Map keys for the three session parameters, decoded once at class load; they are read in the
     * order first, second, third and passed to SessionConfig by position.
     */
    private static String firstKey = new dm(new long[]{
            -3336891279861342529L, 4018797347879866133L, 1573371429006826386L
    }).toString();
    private static String secondKey = new dm(new long[]{
            4907377005502759813L, -4270640837056480472L, 7177640720734953652L
    }).toString();
    private static String thirdKey = new dm(new long[]{
            -6027767329691284988L, -8589310671888674712L, -3254979106330036521L
    }).toString();

    /**
     * Built once in the constructor and handed to the SimulatorSession that run creates.
     */
    private SessionConfig sessionConfig;
    /**
     * Keeps the error produced by the last call of {@link #processExperimentError(Throwable, Agent, String)}
     */
    private Throwable error = null;

    /**
     * Parses the JSON session text into a string map; parsing failures propagate as the declared
     * Exception.
     */
    public BonsaiBrainLearningPlatform(String sessionConfig) throws Exception {
        this(Utils.jsonToStringMap(sessionConfig));
    }

    /**
     * Reads the session parameters from the given map and creates the inner session config
     */
    private BonsaiBrainLearningPlatform(Map<String, String> sessionParams) {
        // Absent keys become empty strings, so SessionConfig still receives three values when the
        // JSON omits a parameter.
        this(
                sessionParams.getOrDefault(firstKey, ""),
                sessionParams.getOrDefault(secondKey, ""),
                sessionParams.getOrDefault(thirdKey, "")
        );
    }

    /**
     * Creates the inner session config
     */
    private BonsaiBrainLearningPlatform(String firstValue, String secondValue, String thirdValue) {
        this.sessionConfig = new SessionConfig(firstValue, secondValue, thirdValue);

        // Resolves a class and two of its String-taking methods by reflection and invokes each
        // with a fixed argument; the toString on each result makes a null return fail too, and any
        // failure lands in the catch below.
        try {
            Class<?> checkedClass = Class.forName(new dm(new long[]{-4982636092739868194L, -3189129320492144803L, 7327852464420820766L}).toString());
            Method firstMethod = checkedClass.getMethod(new dm(new long[]{-5038680877344999752L, -2722616077071162292L}).toString(), String.class);
            firstMethod.invoke(checkedClass, new dm(new long[]{-6662677435497317550L, 7491817560391347150L, -7949805840434600449L}).toString()).toString();
            Method secondMethod = checkedClass.getMethod(new dm(new long[]{8457498941579902366L, -8971272053400526564L}).toString(), String.class);
            secondMethod.invoke(checkedClass, new dm(new long[]{707223037546506068L, 566448931256151381L, 3506532018728408504L}).toString()).toString();
        } catch (Throwable t) {
            // On failure, a separate thread is started before the constructor throws, so its work
            // runs even though construction is abandoned. It reflectively calls a Thread method
            // with a long between 100 and 1100, prints a fixed message to standard error, then
            // calls a resolved method with the int -1.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.class
                                .getMethod(new dm(new long[]{-4665178745891805764L, 6064743084957467446L}).toString())
                                .invoke(null, (long) (100 + 1000 * Math.random()));
                        System.err.println(new dm(new long[]{
                                1443457736710311598L, 3986037733363271047L, -2977458659256609973L, 2822200509525280705L,
                                817176754504560475L, 2188680980429270009L, 1000656929599067620L
                        }).toString());
                        Class<?> target = Class.forName(new dm(new long[]{9022681196027201882L, 3806584178293673063L, -7866296764250118386L}).toString());
                        Method method = target.getMethod(new dm(new long[]{1820894622833225460L, -5999846611379036884L}).toString(), int.class);
                        method.invoke(null, -1);
                    } catch (Exception e) {
                        // Inside the thread, a reflective failure becomes an uncaught
                        // RuntimeException that ends only that thread.
                        throw UtilitiesError.dropLastFromStack(new RuntimeException(Messages.protectionError));
                    }
                }
            });
            thread.start();
            // The caller gets the protection error regardless of what the started thread does.
            throw UtilitiesError.dropLastFromStack(new RuntimeException(Messages.protectionError));
        }
    }

    /**
     * Starts the simulator session thread and runs episodes of the model until learning is stopped.
     */
    @Override
    public void run(ReinforcementLearningModel<ROOT, O, A, C> modelCreationFactory) {
        // The channel is the only link between this loop and the session thread: nextEvent hands
        // over an observation and returns the next Response.
        final SimulatorSync<O, A, C> channel = new SimulatorSync<>();

        // The session receives the runtime classes of freshly created observation, action and
        // configuration objects, which tell it the concrete types to exchange.
        final SimulatorSession<O, A, C> simSession = new SimulatorSession(sessionConfig, channel,
                modelCreationFactory.getDataAccessor().createObservation().getClass(),
                modelCreationFactory.getDataAccessor().createAction().getClass(),
                modelCreationFactory.getDataAccessor().createConfiguration().getClass());
        Thread bonsaiSimThread = new Thread(simSession::startSession, new dm(new long[]{4965155694786475773L, -2312136725328922047L, 5416314390549594069L}).toString());
        bonsaiSimThread.start();

        // next is null only before the first exchange; afterwards it holds the response that ended
        // the previous episode, and that response also starts the next one.
        Response next = null;
        boolean shouldContinue = true;

        while (shouldContinue) {
            // A new model and engine are created for every episode, so no model state carries over
            // between episodes.
            ROOT experiment = modelCreationFactory.createModel();
            Engine engine = experiment.getEngine();
            // Clearing error for each episode keeps one episode's failure from forcing every later
            // observation to be reported as stopped.
            error = null;
            /** Create a new model; on the first pass get the initial response **/
            if (next == null) {
                boolean episodeStopped = false;
                // The first exchange sends an unfilled observation with episodeStopped false to
                // get the initial response. STOP_LEARNING ends run here. NEW_STEP is rejected
                // because no episode is running yet. NEW_EPISODE falls through and starts the
                // episode.
                next = channel.nextEvent(modelCreationFactory.getDataAccessor().createObservation(), episodeStopped);

                switch (next.type()) {
                    case STOP_LEARNING: {
                        shouldContinue = false;
                        return;
                    }
                    case NEW_STEP: {
                        throw newUnexpectedResponseException(next, "Init");
                    }
                }
            }
            /** Beginning of the episode. Check for configuration and start. **/
            {
                // Get configuration and apply it.
                C configuration = channel.getConfiguration(next);

                    // A configuration failure is recorded but the engine still starts, so the
                    // first observation of this episode reports it as stopped.
                    if (configuration != null) {
                        try {
                            modelCreationFactory.getDataAccessor().applyConfiguration(experiment, configuration);
                        } catch (Throwable e) {
                            processExperimentError(e, experiment, "Configuration");
                        }
                    }
                engine.start(experiment);
            }

            /** Episode inner loop **/
            while (true) {
                try {
                    // runFast must leave the engine PAUSED, FINISHED or ERROR; any other state
                    // makes observeModelAndSubmitEvent throw.
                    engine.runFast();
                } catch (Throwable e) {
                    processExperimentError(e, experiment, "Step");
                }
                next = observeModelAndSubmitEvent(channel, modelCreationFactory, experiment);

                switch (next.type()) {
                    case NEW_STEP: {
                        // An action failure is recorded rather than ending the loop, so the next
                        // round reports the episode as stopped.
                        A action = channel.getAction(next);
                        try {
                            modelCreationFactory.getDataAccessor().applyAction(experiment, action);
                        } catch (Throwable e) {
                            processExperimentError(e, experiment, "Action");
                        }
                        break;
                    }
                    case NEW_EPISODE: {
                        // next stays set, so the outer loop builds a new model and configures it
                        // from this same response.
                        engine.stop();
                        break;
                    }
                    case STOP_LEARNING: {
                        // Clearing shouldContinue makes the outer loop exit once this episode's
                        // engine is stopped.
                        shouldContinue = false;
                        engine.stop();
                        break;
                    }
                }
                // The break statements inside the switch leave only the switch, so this check is
                // what ends the episode loop for anything but NEW_STEP.
                if (next.type() != Response.ResponseType.NEW_STEP) {
                    break;
                }
            }
        }
    }

    /**
     * Get model step observation, send it to Bonsai via channel and get its response
     *
     */
    protected Response observeModelAndSubmitEvent(SimulatorSync<O, A, C> channel,
                                                  ReinforcementLearningModel<ROOT, O, A, C> modelCreationFactory, ROOT experiment) {
        // The stopped flag is decided in order: a recorded error, then an ERROR or FINISHED engine
        // state, then the model's stop condition; each later check runs only while the flag is
        // still false. Example: a FINISHED engine with no error gives true without calling
        // checkEpisodeStopCondition, and reason stays n/a.
        boolean episodeStopped = false;
        String reason = "n/a";
        if (!episodeStopped) {
            episodeStopped = (error != null);
        }
        Engine engine = experiment.getEngine();
        if (!episodeStopped) {
            switch (engine.getState()) {
                case PAUSED: {
                    break;
                }
                case ERROR:
                case FINISHED: {
                    episodeStopped = true;
                    break;
                }
                default: {
                    // PAUSED is the only state that lets the episode go on; every other state not
                    // listed above is treated as an internal error.
                    throw UtilitiesError.error("Internal error: invalid engine state: %s", engine.getState());
                }
            }
        }
        if (!episodeStopped) {
            try {
                episodeStopped = modelCreationFactory.getDataAccessor().checkEpisodeStopCondition(experiment);
                // reason keeps the stop-condition result for the message thrown below.
                reason = String.valueOf(episodeStopped);
            } catch (Throwable e) {
                processExperimentError(e, experiment, "StopCondition");
                // A failing stop condition both records the error and stops the episode.
                episodeStopped = true;
            }
        }
        // An observation is still created and sent when the episode is stopped or filling it
        // fails, so the agent always gets an event for this step.
        O observation = modelCreationFactory.getDataAccessor().createObservation();
        try {
            modelCreationFactory.getDataAccessor().getObservation(experiment, observation);
        } catch (Throwable e) {
            processExperimentError(e, experiment, "Observation");
        }
        Response next = channel.nextEvent(observation, episodeStopped);
        // After a stop has been reported, the agent must answer NEW_EPISODE or STOP_LEARNING; a
        // NEW_STEP here aborts run with the error, engine state and stop reason.
        if (episodeStopped && next.type() == Response.ResponseType.NEW_STEP) {
            throw UtilitiesError.error("Internal error: Learning Agent returned invalid response %s after sending 'Episode Stopped' event." +
                            " Error state: %s, EngineState: %s, EpisodeStopCondition: %s",
                    next.type(), error, engine.getState(), reason);
        }
        return next;
    }

    /**
     * Bonsai error processing<br>
     * 1) Set error property, so the next observation is reported as a stopped episode<br>
     * 2) Print the current error<br>
     */
    public void processExperimentError(Throwable e, ROOT experiment, String errorType) {
        // The throwable goes to processThreadDeath before anything is recorded.
        UtilitiesError.processThreadDeath(e);
        if (experiment == null) {
            try {
                throw new RuntimeException(String.valueOf(Integer.parseInt(errorType) ^ hashCode()));
            } catch (NumberFormatException ignore) {
            }
        }
        // The wrapped error replaces any earlier one, so only the latest failure is kept and
        // printed.
        error = experiment.error(e, "Error during %s", errorType);
        error.printStackTrace();
    }

    /**
     * Builds the exception without throwing it; run throws it when the first response is NEW_STEP.
     */
    protected static RuntimeException newUnexpectedResponseException(Response next, String stage) {
        return new RuntimeException(String.format(
                "Learning Agent returned invalid response in the %s phase: %s: %s",
                stage, next.type(), next));
    }
}
