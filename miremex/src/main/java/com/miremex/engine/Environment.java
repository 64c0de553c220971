/*
 * Empty abstract base whose subclasses inherit every environment constant as unqualified names.
 */
package com.miremex.engine;

@Deprecated
public abstract class Environment implements EnvironmentConstants
{

}
