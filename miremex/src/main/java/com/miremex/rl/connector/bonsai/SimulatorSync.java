/*
 * Hands control back and forth between a model thread and a reinforcement-learning thread with two
 * semaphores that both start at zero, so only one side runs at a time. The model thread calls
 * nextEvent to publish an observation and a stopped flag, then blocks until the learning side
 * answers. The learning side stores a start, step or stop response and releases the model, and for
 * start and step it then blocks until the next nextEvent publishes the resulting observation.
 * onSessionStart must run first, since it waits for the model's first nextEvent call.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.engine.UtilitiesError;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;

import java.util.concurrent.Semaphore;

class SimulatorSync<O extends Observation, A extends Action, C extends Configuration> implements ISimulator<O, A, C> {

    /**
     * waitForRL is released only after currentResponse is set, and waitForModel only after
     * currentObservation and episodeStopped are set.
     */
    private final Semaphore waitForRL = new Semaphore(0);
    private final Semaphore waitForModel = new Semaphore(0);

    private volatile O currentObservation;
    private volatile O emptyObservation;
    private volatile boolean episodeStopped;
    private volatile Response currentResponse;

    public SimulatorSync() {
    }

    /* MireMex engine methods */
    @Override
    public void onSessionStart() {
        waitForModel();
        // The observation from the model's first nextEvent call becomes the value that
        // episodeFinish restores.
        emptyObservation = currentObservation;
    }

    @Override
    public void onSessionStop() {
        // Unlike start and step, this does not wait for the model afterwards, so the pending
        // nextEvent returns STOP_LEARNING and the handshake ends.
        currentResponse = new ResponseBasic(Response.ResponseType.STOP_LEARNING);
        waitForRL.release();
    }

    @Override
    public void onRegister() {
    }

    @Override
    public boolean halted() {
        return episodeStopped;
    }

    @Override
    public O getObservable() {
        return currentObservation;
    }

    @Override
    public void episodeStart(C config) {
        sendResponseToModel(new ResponseEpisodeStart(config));
    }

    @Override
    public void onGetNextEvent() {
    }

    @Override
    public void episodeStep(A action) {
        sendResponseToModel(new ResponseEpisodeStep(action));
    }

    @Override
    public void episodeFinish() {
        // halted reports false from here until the model's next nextEvent call sets the flag
        // again.
        currentObservation = emptyObservation;
        episodeStopped = false;
    }

    @Override
    public void onUnregister() {
    }

    /* code execution cycle synchronization */
    public Response nextEvent(O model, boolean episodeStopped) {

        // Both fields are written before the release below, so the learning side reads the new
        // values once its acquire returns.
        currentObservation = model;
        this.episodeStopped = episodeStopped;

        // wait for response from RL
        waitForModel.release();
        try {
            waitForRL.acquire();
        } catch (InterruptedException e) {
            throw UtilitiesError.getRuntimeException(e);
        }

        return currentResponse;
    }

    public A getAction(Response response) {
        // Any other response, such as the STOP_LEARNING ResponseBasic, raises an error here.
        if (response instanceof ResponseEpisodeStep) {
            return (A) ((ResponseEpisodeStep) response).action;
        } else {
            throw UtilitiesError.error("Invalid response class: %s", UtilitiesError.getClassSafe(response));
        }
    }

    public C getConfiguration(Response response) {
        if (response instanceof ResponseEpisodeStart) {
            return (C) ((ResponseEpisodeStart) response).config;
        } else {
            throw UtilitiesError.error("Invalid response class: %s", UtilitiesError.getClassSafe(response));
        }
    }

    private void sendResponseToModel(Response response) {
        // The response must be stored before the release, or the model could wake and read the
        // previous response.
        currentResponse = response;

        // send control flag to model
        waitForRL.release();

        // Blocks until the model's next nextEvent, so getObservable afterwards returns the
        // observation that follows this response.
        waitForModel();
    }

    private void waitForModel() {
        // wait for control flag from model
        try {
            // An interrupt while waiting is rethrown as a runtime exception rather than ignored.
            waitForModel.acquire();
        } catch (InterruptedException e) {
            throw UtilitiesError.getRuntimeException(e);
        }
    }

    static class ResponseBasic implements Response {
        private final ResponseType responseType;

        public ResponseBasic(ResponseType responseType) {
            this.responseType = responseType;
        }

        @Override
        public ResponseType type() {
            return responseType;
        }
    }

    static class ResponseEpisodeStart extends ResponseBasic {
        private final Object config;

        public ResponseEpisodeStart(Object config) {
            super(Response.ResponseType.NEW_EPISODE);
            this.config = config;
        }
    }

    static class ResponseEpisodeStep extends ResponseBasic {
        private final Object action;

        public ResponseEpisodeStep(Object action) {
            super(Response.ResponseType.NEW_STEP);
            this.action = action;
        }
    }
}
