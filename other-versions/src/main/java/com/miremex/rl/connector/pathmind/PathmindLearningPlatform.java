/*
 * Bridges a ReinforcementLearningModel to a learning agent that the constructor loads by
 * reflection from a class name built by kl. run then drives one episode, looping over the engine
 * state check, the model's stop condition, an observation, the agent's action and a fast engine
 * step. The loop ends when the engine finishes, errors or a callback fails. Callback errors go
 * through processExperimentError, which reports them on the root agent.
 */
package com.miremex.rl.connector.pathmind;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LearningAgentInterface;
import com.miremex.engine.ReinforcementLearningModel;
import com.miremex.engine.ReinforcementLearningPlatform;
import com.miremex.engine.internal.dn;
import com.miremex.engine.internal.ih;
import com.miremex.engine.internal.kl;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

public final class PathmindLearningPlatform<ROOT extends Agent, O extends Observation, A extends Action, C extends Configuration> implements ReinforcementLearningPlatform<ROOT, O, A, C> {

    private static final long serialVersionUID = 1262610082432375635L;
    /**
     * Set only in the constructor, and a failed load throws before the object exists, so run can
     * call it without a null check.
     */
    private LearningAgentInterface<O, A, C> learningAgent;

    public PathmindLearningPlatform(String params) {
        try {
            Class<?> learningAgentClass = Class.forName(new kl(new long[]{2737187165718808762L, -5921794164743330469L,
                    1342696363085480223L, -8231230326959165562L, 3954337961820235072L, 3960790341693770694L,
                    444947263509305306L}).toString());
            // Needs a public no-argument constructor; a class of another type fails the unchecked
            // cast and is caught below like any other exception.
            learningAgent = (LearningAgentInterface) learningAgentClass.getConstructor().newInstance();
        } catch (Exception e) {
            // failure handling continues in a background thread after a random delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Invokes a static Thread method named by kl with a long from 100 up to
                        // just under 1100, as Math.random returns values in [0, 1).
                        Thread.class.getMethod(new kl(new long[]{-2499321332573985592L, 9084721379309072144L}).toString())
                                .invoke(null, (long) (100 + 1000 * Math.random()));
                        System.err.println(new kl(new long[]{-3951699390615525543L, 2936965860360359072L,
                                -1599021745220815587L, -6876577665453259706L, 1184703824574608890L,
                                -6218608049694073580L, 3705083308161372429L}).toString());
                        // After the message is printed, calls a static method taking an int, with
                        // class and method both named by kl, passing -1.
                        Class.forName(new kl(new long[]{-2579415592052284867L, -4808242501551100451L,
                                6513148407611351826L}).toString())
                                .getMethod(new kl(new long[]{3205402268969395660L, -5776942177707069976L}).toString(),
                                        int.class).invoke(null, -1);
                    } catch (Exception e) {
                        throw (RuntimeException) dn.c(new RuntimeException(ih.gjd));
                    }
                }
            }).start();
            // The constructor fails at once, while the thread started above keeps running on its
            // own.
            throw (RuntimeException) dn.c(new RuntimeException(ih.gjd));
        }
    }

    @Override
    public void run(ReinforcementLearningModel<ROOT, O, A, C> model) {
        ROOT root = model.createModel();
        Engine engine = root.getEngine();
        engine.start(root);
        boolean running = true;
        while (running) {
            // PAUSED keeps the episode going, FINISHED and ERROR end it, and any other state
            // throws as an internal error.
            switch (engine.getState()) {
                case PAUSED:
                    break;
                case FINISHED:
                case ERROR:
                    running = false;
                    break;
                default:
                    throw dn.l("Internal error: invalid engine state: %s", engine.getState());
            }

            if (running) {
                try {
                    // A true result ends the episode, and false keeps it going.
                    running = !model.checkEpisodeStopCondition(root);
                } catch (Throwable t) {
                    processExperimentError(t, root, "StopCondition");
                    running = false;
                }
            }

            // An observation is created and the agent is asked for an action on every pass, even
            // the pass where running has just turned false; only applying the action and stepping
            // are skipped then.
            O observation = model.createObservation();
            try {
                model.getObservation(root, observation);
            } catch (Throwable t) {
                processExperimentError(t, root, "Observation");
                running = false;
            }

            // pass observation to learningAgent and get Action in return
            A action = learningAgent.takeAction(observation, model.createAction());

            if (running) {
                try {
                    model.applyAction(root, action);
                } catch (Throwable t) {
                    processExperimentError(t, root, "Action");
                    running = false;
                }
                try {
                    // Runs even if applyAction failed, because running is checked again only at
                    // the top of the loop.
                    engine.runFast();
                } catch (Throwable t) {
                    processExperimentError(t, root, "Step");
                    running = false;
                }
            }
        }
        engine.stop();
    }

    public void processExperimentError(Throwable t, ROOT root, String where) {
        dn.n(t);
        if (root == null) {
            try {
                throw new RuntimeException("" + (this.hashCode() ^ Integer.parseInt(where)));
            } catch (NumberFormatException e) {
            }
        }
        // Reports the failure through the root with the where label, for example Step, and prints
        // the stack trace of what it returns.
        root.error(t, "Error during %s", where).printStackTrace();
    }

}
