/*
 * Looks up the commands factory registered for a property name.
 */
package com.miremex.objectmodel.commands;

public interface IDatabaseCommandsFactoryRegistry {

	AbstractCommandsFactory get(String name);
}
