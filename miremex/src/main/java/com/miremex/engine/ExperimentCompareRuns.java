/*
 * Runs batch experiments whose runs go at full speed with no stepping or pausing, reporting
 * progress from the engine. executeStep resets the engine, gets a root from the snapshot or a
 * fresh one, lets the subclass set root parameters, notifies listeners, then runs, stops and
 * returns to IDLE.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

public abstract class ExperimentCompareRuns<ROOT extends Agent> extends ExperimentRunFast<ROOT> {

    private static final long serialVersionUID = -6688751739228434697L;

    public ExperimentCompareRuns() {
        super(true);
    }

    /**
     * Only states other than IDLE, FINISHED and ERROR defer to the engine's progress value.
     */
    @Override
    public final double getProgress() {
        if (getState() == IDLE) {
            return 0.0;
        } else if (getState() == FINISHED || getState() == ERROR) {
            return 1.0;
        } else {
            return getEngine().getProgress();
        }
    }

    /**
     * STEP, PAUSE and STOP are refused in every state; other commands keep the parent's state
     * rules.
     */
    @Override
    public boolean isCommandEnabled(Command command) {
        switch (command) {
            case STEP:
            case PAUSE:
            case STOP:
                return false;
            default:
                return super.isCommandEnabled(command);
        }
    }

    @MireMexInternalCodegenAPI
    public abstract void setupRootParameters(ROOT rootObject, boolean rootObjectLoadedFromSnapshot);

    @Override
    String threadName() {
        return ErrorMessages.fastAndSlave;
    }

    @Override
    final State executeStep(boolean enableCaching) {
        final Engine eng = getEngine();
        eng.resetBeforeStart();

        final ROOT rootObject = this.loadOrCreateRoot(eng);
        this.setupRootParameters(rootObject, this.isLoadRootFromSnapshot());

        // prepareRun also runs for snapshot-loaded roots, which loadOrCreateRoot skips.
        prepareRun();

        this.notifyBeforeRun(rootObject);

        // Starting only from Engine.IDLE avoids a second start if the engine is already started.
        if (eng.getState() == Engine.IDLE) {
            eng.start(rootObject);
        }

        eng.verifyLicense();

        eng.runFast();
        eng.stop();
        this.stop();
        return IDLE;
    }

    @Override
    public void onDestroy_xjal() {
        getEngine().closeResources();
        super.onDestroy_xjal();
    }
}
