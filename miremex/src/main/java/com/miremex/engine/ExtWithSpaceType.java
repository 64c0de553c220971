package com.miremex.engine;

/**
 * Ancestor of the
 * {@link ExtEnvironmentDiscrete}, {@link ExtEnvironmentContinuous},
 * {@link ExtEnvironmentGIS} interfaces
 */
@MireMexInternalAPI
public interface ExtWithSpaceType {
}
