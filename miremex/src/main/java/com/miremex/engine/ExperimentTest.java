package com.miremex.engine;

/**
 * <p>
 * Experiment base class for autotests.
 * <p>
 * <b>Internal MireMex class that is not supposed to be used by models or libraries.</b>
 */
@MireMexInternalAPI
public abstract class ExperimentTest<ROOT extends Agent> extends ExperimentCustom {

  private static final long serialVersionUID = 1L;

  private ExperimentSimulation<ROOT> simulation;

  protected ExperimentTest() {
    super(null);
  }

  /**
   * <p>
   * <b>Internal MireMex class that is not supposed to be used by models or libraries.</b>
   * <p>
   * Returns instance from the codegenerated simulation package, in which the model being
   * tested resides.
   */
  public ExperimentSimulation<ROOT> getSimulation() {
    return simulation;
  }

  @Override
  public void run() {
    // Each run() makes a new simulation instance and drives a new engine directly, without
    // initQueues or the command queues.
    simulation = instantiateSimulation();
    Engine engine = createEngine();
    Agent root = simulation.createRoot(engine);
    // Defaults are set first so that setupRootParameters overrides them.
    root.setParametersToDefaultValues();
    simulation.setup(engine.getExperimentHost());
    simulation.setupRootParameters((ROOT) root, simulation.isLoadRootFromSnapshot());

    beforeRun(engine, (ROOT) root);
    engine.start(root);
    engine.runFast();
    // afterRun sees the state left by runFast, before the engine is stopped.
    afterRun(engine, (ROOT) root);
    engine.stop();
  }

  @Override
  public void setupEngine_xjal(Engine engine)
  {
    super.setupEngine_xjal(engine);
    // simulation is set only in run(), so this must not be called before run().
    simulation.setupEngine(engine);
  }

  private ExperimentSimulation<ROOT> instantiateSimulation() {
    String simulationClassName = getSimulationClassName();
    try {
      // The named class needs a public no-argument constructor; any reflection failure is rethrown
      // wrapped in a RuntimeException.
      return (ExperimentSimulation<ROOT>) Class.forName(simulationClassName)
          .getConstructor()
          .newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * <p>
   * <b>Internal MireMex class that is not supposed to be used by models or libraries.</b>
   * <p>
   * Get the related simulation class name. The simulation will be instantiated and used
   * for the experiment to run.
   *
   * @return the related simulation class
   */
  protected abstract String getSimulationClassName();

  /**
   * <p>
   * <b>Internal MireMex class that is not supposed to be used by models or libraries.</b>
   * <p>
   * Method that is called before run.
   *
   * @param engine the engine used for running
   * @param root   the root agent
   */
  protected abstract void beforeRun(Engine engine, ROOT root);


  /**
   * <p>
   * <b>Internal MireMex class that is not supposed to be used by models or libraries.</b>
   * <p>
   * Method that is called after run. The method should compare the results of model run with the expected values.
   *
   * @param engine the engine used for running
   * @param root   the root agent
   */
  protected abstract void afterRun(Engine engine, ROOT root);
}
