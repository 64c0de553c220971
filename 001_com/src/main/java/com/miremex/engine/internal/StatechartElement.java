package com.miremex.engine.internal;

/**
 * An element of a statechart (a transition)
 */
public interface StatechartElement {
}
