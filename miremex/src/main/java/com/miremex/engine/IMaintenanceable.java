/*
 * An empty interface that adds no methods to its implementers and is annotated as internal API.
 */
package com.miremex.engine;

@MireMexInternalAPI
public interface IMaintenanceable
{

}
