package com.miremex.engine;

import java.io.Serializable;

/**
 * The internal interface that designates some route data type belonging to IRouteProvider
 */
@MireMexInternalAPI
public interface IPathData extends Serializable
{
}
