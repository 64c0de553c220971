/*
 * Describes a run value by its name, type and units.
 */
package com.miremex.engine;

@MireMexInternalAPI
public interface IRunValueDescriptor<T>
{
String getName();

Class<T> getType();

IUnits<?> getUnits();
}
