package com.miremex.objectmodel.elements;

/**
 * Marks an element in whose context agent instances are created (an embedded object, an
 * experiment, a run configuration).
 */
public interface IAgentInstanceContext {
}
