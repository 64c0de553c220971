package com.miremex.rl.connector.bonsai;

import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

/**
 * API-class which is implemented by user side 
 * 
 */
public interface ISimulator<O extends Observation, A extends Action, C extends Configuration> {

    /**
     * Must return current model data in auto-serializable form
     * 
     * @return current simulated model data
     */
    O getObservable();

    /**
     * Episode begin
     *         
     * @param config configuraton to apply on model
     */
    void episodeStart(C config);

    /**
     * Episode step
     * @param action model's control data in auto-serializable form
     */
    void episodeStep(A action);

    /**
     * Episode finish
     */
    void episodeFinish();

    /**
     * Shows if the model state (and the episode following it) should be finished
     *
     * @return episode finished flag
     */
    boolean halted();

    /**
     * Called when the next event is requested.
     */
    default void onGetNextEvent() { }

    /**
     * Called when the simulation session is stopped
     */
    default void onSessionStop() {
    }
    /**
     * Called when the simulation session is started
     */
    default void onSessionStart() { }

    /**
     * Called right before registering<br>
     */
    default void onBeforeRegister(){
    }

    /**
     * Called after registering<br>
     */
    default void onRegister() { }

    /**
     * Called on unregistering; by default terminates the JVM
     */
    default void onUnregister() {System.exit(0);}

}
