/*
 * An edit operation that adds no members to AbstractEditOperation.
 */
package com.miremex.graphicaleditor.operations;

public class GISEditOperation extends AbstractEditOperation {
}
