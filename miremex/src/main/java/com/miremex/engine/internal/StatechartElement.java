package com.miremex.engine.internal;

/**
 * An element of a statechart (a transition); its agent is set again after deserialization
 */
public interface StatechartElement extends OwnerRestorable {
}
