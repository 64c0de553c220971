/*
 * Empty interface that declares no members of its own.
 */
package com.miremex.engine.optimization;

public interface ISolution {
}
