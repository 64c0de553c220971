/*
 * Base for basic commands that carry a name fixed at construction and whose redo simply reruns
 * execute.
 */
package com.miremex.objectmodel.commands;

abstract public class AbstractBasicCommand implements IBasicCommand {

	private final String name;
	
	public AbstractBasicCommand(String name) {
		this.name = name;
	}
	
	@Override
	public void redo() {
		execute();
	}

	public String getCommandName(){
		return name;
	}

}
