package com.miremex.engine.optimization;

/**
 * Public interface for optimization postconstraint.
 */
public interface IPostConstraint {
}
