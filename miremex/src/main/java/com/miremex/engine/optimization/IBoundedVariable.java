/*
 * Common supertype of the continuous and discrete variables, which take min and max.
 */
package com.miremex.engine.optimization;

public interface IBoundedVariable extends IVariable {
}
