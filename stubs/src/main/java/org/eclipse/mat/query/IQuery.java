package org.eclipse.mat.query;

/**
 * Stand-in for the Memory Analyzer's query (the Memory Analyzer is not served by a registry): an
 * analysis that a heap dump can be asked.
 */
public interface IQuery {
}
