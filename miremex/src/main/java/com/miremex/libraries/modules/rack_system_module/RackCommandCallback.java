package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;

/**
 * Rack command thar does nothing but execution of callback
 *
 */
public class RackCommandCallback extends RackCommand implements Serializable{


	/**
	 * Tells which kind of callback the command carries: REMOVE or PUT.
	 */
	enum CallbackType{
		REMOVE, PUT
	}

	CallbackType type;

	/**
	 * Creates a callback command of the given type
	 */
	public RackCommandCallback(Agent owner, CallbackType type) {
		super(owner);
		// The command holds only its type. The callback work is carried out by whatever processes
		// the command.
		this.type = type;
	}

	private static final long serialVersionUID = 1L;
}
