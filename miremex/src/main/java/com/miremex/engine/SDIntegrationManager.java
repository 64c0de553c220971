/*
 * Advances an agent's ODE and NAE equations from t to tTo with a solver picked from the engine's
 * settings. doStep re-reads the tolerances, selects or reuses a cached solver, copies the agent's
 * state into phase and rightPart, runs integrate, then writes the vectors back into the agent. FEX
 * loads given vectors into the agent, runs its formulas and reads the results back. FEX depends on
 * the agent field, which is set only while doStep runs. Each solver receives this manager in its
 * constructor.
 */
package com.miremex.engine;

import com.miremex.engine.internal.solver.ClassicNewtonSolver;
import com.miremex.engine.internal.solver.EulerNewtonSolver;
import com.miremex.engine.internal.solver.EulerSolver;
import com.miremex.engine.internal.solver.FastNewtonSolver;
import com.miremex.engine.internal.solver.ModifiedNewtonSolver;
import com.miremex.engine.internal.solver.RK45NewtonSolver;
import com.miremex.engine.internal.solver.RK4Solver;
import com.miremex.engine.internal.solver.Solver;
import com.miremex.engine.internal.solver.SolverException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Integrates the equations of an agent with the solver selected in the engine.
 */
@MireMexInternalCodegenAPI
public class SDIntegrationManager implements Serializable {
    private static final long serialVersionUID = -6383766105373732014L;

    /**
     * Sizes of the phase and rightPart arrays; together they decide which engine solver setting
     * selectSolver reads.
     */
    private int odeCount = 0;
    private int naeCount = 0;

    private double currentTime = -1.0;
    /**
     * Defaults only; doStep overwrites all three tolerances from the engine before each
     * integration.
     */
    private double absTolerance = 1e-6;
    private double relTolerance = 1e-6;
    private double stepTolerance = 1e-3;

    private double[] phase = null;
    private double[] phaseCopy = null;
    private double[] rightPart = null;
    private double[] rightPartCopy = null;
    private int stepStatus = 1;
    private int stepMode = 1;

    /**
     * Transient, and non-null only during doStep, which sets it before integrating and clears it
     * in its finally block.
     */
    private transient Agent agent;

    private boolean forInitialConditions;

    /**
     * Solvers created so far, keyed by the engine's solver enum value, so switching a setting back
     * and forth reuses earlier instances.
     */
    private Map<Object, Solver> solverCache = new HashMap<>();
    private Solver solver1 = null;
    /**
     * Starts as the Integer -1, which no enum key equals, so the first call with a key always goes
     * to the cache.
     */
    private Object currentSolverKey = -1;

    @MireMexInternalCodegenAPI
    public SDIntegrationManager(int odeEquationsCount, int naeEquationsCount, int daeEquationsCount) {
        this.odeCount = odeEquationsCount;
        this.naeCount = naeEquationsCount;
        // Arrays exist only for positive counts; for a zero count they stay null and the copy
        // loops in doStep run zero times over them.
        if (odeEquationsCount > 0) {
            phase = new double[odeEquationsCount];
            phaseCopy = new double[odeEquationsCount];
        }
        if (naeEquationsCount > 0) {
            rightPart = new double[naeEquationsCount];
            rightPartCopy = new double[naeEquationsCount];
        }
    }

    /**
     * Chooses the setting from the equation mix: ODE only, NAE only, neither (no solver),
     * otherwise the DAE setting. Keys are compared by identity, which works because each enum
     * constant is a single instance, and the cache is consulted only when the key changes.
     */
    private void selectSolver(Engine engine) {
        Object key = null;

        if(odeCount>0 && naeCount==0){
            key = engine.getSolverODE();
        }
        else if(odeCount==0 && naeCount>0){
            key = engine.getSolverNAE();
        }
        else if(odeCount==0 && naeCount==0){
            key = null;
        }
        else{
            key = engine.getSolverDAE();
        }
        
        if (key != null) {
            if(key != currentSolverKey){
                Solver new_solver = solverCache.get(key);
                if (new_solver == null) {
                    new_solver = createSolver(key);
                    solverCache.put(key, new_solver);
                }
                this.solver1 = new_solver;
                currentSolverKey = key;
            }
        } else {
            // With no key the solver is cleared and the sentinel restored, so the next key is seen
            // as a change.
            this.solver1 = null;
            currentSolverKey = -1;
        }
    }

    /**
     * Builds the solver for a key, handing it this manager and both counts; Euler, RK4 and
     * Euler-Newton also take the current step tolerance. A key matching no case yields null, and
     * doStep then only recomputes formulas.
     */
    private Solver createSolver(Object key) {
        if (key instanceof Engine.SolverODEType) {
            switch ((Engine.SolverODEType) key) {
                case SOLVER_ODE_EULER:
                    return new EulerSolver(this,
                            odeCount, naeCount, stepTolerance);
                case SOLVER_ODE_RK4:
                    return new RK4Solver(this,
                            odeCount, naeCount, stepTolerance);
            }
        } else if (key instanceof Engine.SolverNAEType) {
            switch ((Engine.SolverNAEType) key) {
                case SOLVER_NAE_MODIFIED_NEWTON:
                    return new ModifiedNewtonSolver(this,
                            odeCount, naeCount);
                case SOLVER_NAE_FAST_NEWTON:
                    return new FastNewtonSolver(this,
                            odeCount, naeCount);
                case SOLVER_NAE_CLASSIC_NEWTON:
                    return new ClassicNewtonSolver(this,
                            odeCount, naeCount);
            }
        } else if (key instanceof Engine.SolverDAEType) {
            switch ((Engine.SolverDAEType) key) {
                case SOLVER_DAE_RK45_NEWTON:
                    return new RK45NewtonSolver(this,
                            odeCount, naeCount);
                case SOLVER_DAE_EULER_NEWTON:
                    return new EulerNewtonSolver(this,
                            odeCount, naeCount, stepTolerance);
            }
        }
        return null;
    }

    @MireMexInternalAPI
    public int FEX(double t, double[] y, double[] yp, double[] yve, double[] ypve) {
        // Always returns 0. Any RuntimeException from the agent is rethrown as SolverException,
        // including the NullPointerException raised when this runs outside doStep while agent is
        // null.
        try {
            // Initial-condition mode loads only yp, reassigns initial conditions and fills ypve;
            // otherwise it loads y and yp, runs the formulas and fills yve and ypve.
            if (forInitialConditions) {
                agent.putPhaseVectorForInitialConditions_xjal(yp, 0);
                agent.assignInitialConditions_xjal();
                agent.getRightPartForInitialConditions_xjal(ypve, 0);
            } else {
                agent.putPhaseVector_xjal(y, 0, yp, 0);
                agent.formulasExecute_xjal();
                agent.getRightPart_xjal(yve, 0, ypve, 0);
            }
        } catch (RuntimeException e) {
            throw new SolverException(e);
        }
        return 0;
    }

    @MireMexInternalAPI
    public int SOLOUT(double t, double[] y, double[] yp) {
        // Ignores its arguments and always returns 1.
        return 1;
    }

    @MireMexInternalCodegenAPI
    public synchronized int doStep(Agent agent, double t, double tTo, boolean forInitialConditions) {
        currentTime = t;

        Engine engine = agent.getEngine();
        absTolerance = engine.getATOL();
        relTolerance = engine.getRTOL();
        stepTolerance = engine.getHTOL();

        // Selection runs on every call, so a solver setting changed in the engine takes effect on
        // the next step.
        selectSolver(engine);
        // Euler, RK4 and Euler-Newton solvers are cached, so the current step tolerance is pushed
        // into them on each step.
        if (solver1 instanceof EulerSolver) {
            ((EulerSolver) solver1).setStepTolerance(stepTolerance);
        }
        if (solver1 instanceof RK4Solver) {
            ((RK4Solver) solver1).setStepTolerance(stepTolerance);
        }
        if (solver1 instanceof EulerNewtonSolver) {
            ((EulerNewtonSolver) solver1).setStepTolerance(stepTolerance);
        }

        // Set before the try so FEX can reach the agent during integrate; the finally clears it on
        // every exit path.
        this.agent = agent;

        try {
            // Without a solver (no equations, or a key with no matching case) only the formulas
            // are recomputed and the state vectors are left alone.
            if (solver1 == null) {
                agent.formulasExecute_xjal();
                return 0;
            }

            this.forInitialConditions = forInitialConditions;

            // In initial-condition mode only the algebraic part is read; phase keeps whatever an
            // earlier step left in it.
            if (forInitialConditions) {
                agent.getPhaseVectorForInitialConditions_xjal(rightPart, 0);
            } else {
                agent.getPhaseVector_xjal(phase, 0, rightPart, 0);
            }

            for (int i = 0; i < odeCount; i++)
                phaseCopy[i] = phase[i];

            for (int i = 0; i < naeCount; i++)
                rightPartCopy[i] = rightPart[i];

            solver1.startTime = currentTime;
            t = currentTime;
            // Both ints are passed to integrate by value, so it cannot change these fields.
            // stepStatus becomes 0 only after integrate and the write-back return normally.
            stepStatus = 1;
            stepMode = 1;
            solver1.integrate(t, tTo, phase, rightPart,
                        stepStatus, stepMode, relTolerance, absTolerance);

            // Vectors are written back in the same mode they were read in; in initial-condition
            // mode the initial conditions are then derived again from them.
            if (forInitialConditions) {
                this.agent.putPhaseVectorForInitialConditions_xjal(rightPart, 0);
                this.agent.assignInitialConditions_xjal();
            } else {
                this.agent.putPhaseVector_xjal(phase, 0, rightPart, 0);
            }

            stepStatus = 0;
        } finally {
            this.agent = null;
        }
        return 0;
    }
}
