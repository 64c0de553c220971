package com.miremex.objectmodel.commands;

/**
 * A relations processor as the processor lists declare their fields;
 * {@link AbstractRelationsProcessor} is the program's one.
 */
public interface k extends RelationsProcessor {
}
