package com.miremex.engine;

import com.miremex.engine.gui.IExperimentHost;

/**
 * Configuration of a run
 *
 * @param <T> root agent type
 */
@MireMexInternalAPI
public interface IRunConfiguration<T extends Agent>
{

/**
 * Sets up the experiment
 *
 * @param host
 *     reference to the experiment host
 */
@MireMexInternalCodegenAPI
public void setup(IExperimentHost host);


/**
 * Sets up the given engine
 */
@MireMexInternalAPI
public void setupEngine(Engine engine);


/**
 * Creates a root agent
 */
@MireMexInternalAPI
public T createRootAgent(Engine engine);


/**
 * Sets up the parameters of the created root agent
 * @param root agent
 * @param isNewReplication <code>true</code> if a new replication is about to start
 * @param fetcher accessor of the values passed to the run
 */
@MireMexInternalAPI
public void setupRootParameters(T root, boolean isNewReplication, IRunValueAccessor fetcher);


/**
 * Get the values of the declared output parameters and pass them to the specified consumer
 * @param root agent
 * @param consumer consumer of the output values
 */
@MireMexInternalAPI
public void getOutputValues(T root, IRunOutputsConsumer consumer);
}
