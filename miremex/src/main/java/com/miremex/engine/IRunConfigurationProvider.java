package com.miremex.engine;

/**
 * Provider of a run configuration.
 */
@MireMexInternalAPI
public interface IRunConfigurationProvider
{
/**
 * Provide a run configuration.
 */
@MireMexInternalAPI
IRunConfiguration<?> getRunConfiguration_xjal();

}
