/*
 * Base for rack commands linked into a tree through parent, child and sibling references, each
 * settable once. finish marks the command finished and runs its registered callbacks; done is a
 * separate flag set only by markDone.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal use only<br><br>
 * Atomic command.
 *
 */
abstract public class RackCommand implements Serializable{
	private Agent owner;
	boolean done = false;
	List<Runnable> callbacks = new ArrayList<Runnable>();


	void markDone(){
		this.done = true;
	}

	void addCallback(Runnable callback){
		this.callbacks.add(callback);
	}

	Agent getOwner(){
		return owner;
	}

	RackCommand parent;
	RackCommand child;
	RackCommand sibling;
	boolean finished;

	void setParent(RackCommand command){
		// Each link may be set only once; a second call reports an error through the owner.
		if(parent != null)
			owner.error("Internal error: invalid state");
		parent = command;
	}

	RackCommand getParent(){
		return parent;
	}

	void setChild(RackCommand command){
		if(child != null)
			owner.error("Internal error: invalid state");
		child = command;
	}

	void setSibling(RackCommand command){
		if(sibling != null)
			owner.error("Internal error: invalid state");
		sibling = command;
	}

	void finish(){
		// Callbacks run in the order they were added, again on every call to finish.
		finished = true;
		if(!callbacks.isEmpty())
			callbacks.forEach(Runnable::run);
	}

	RackCommand(Agent owner) {
		this.owner = owner;
		this.finished = false;
	}

	RackCommand() {
		this.parent = null;
		this.child = null;
		this.sibling = null;
	}

	private static final long serialVersionUID = 1L;
}
