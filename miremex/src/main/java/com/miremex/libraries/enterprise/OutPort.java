package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;

/**
 * The OutPort class is a base class for output ports through which Entity objects
 * are moved along to connected InPorts.
 */

public abstract class  OutPort extends EnterpriseLibraryPort{

	
	public OutPort(Agent agent) {
		super(agent);
	}

	/**
	 * Marks this port as ready and informs all connected InPorts
	 * that an Entity is ready to enter.
	 *
	 */
	public void entityIsReady(){
		// ready is set before the null check, so it becomes true even when no InPort is connected.
		ready = true;
		if(connectedports==null) return;
		// The cast relies on receive() reporting any sender that is not an InPort.
		for(EnterpriseLibraryPort p:connectedports){
			((InPort)p).entityIsReady();
		}
	}
	
	/**
	 * Returns the next Entity pulled from this OutPort.
	 * Inside OutPortPush it returns the next Entity from the queue.
	 * 
	 * @return Entity object or null, if no entity is available
	 */
	protected abstract Entity getEntity();
	
	/**
	 * Returns the total amount of Entity objects that passed through this port 
	 * and entered the connected InPort from the start of the simulation
	 *
	 * @return the total amount of Entity objects that passed through this port
	 */
	public int count(){
		return count;
	}
	
	@Override
	public String toString(){
		String s=Utilities.format(count);
		if(ready){
			s+=Messages.get(Messages.INPORT_TOSTR_READY);
		}
		return s;
	}
	
	
	/**
	 * Receives signals exclusively from InPort objects.
	 *
	 * @param something object sent by another port
	 */
	@Override
	public void receive(Object something){
		if(!(something instanceof InPort)){
			error(Messages.get(Messages.ERROR_OUT_PORT_CAN_BE_CONNECTED_WITH_IN_PORT_ONLY));
		}
		super.receive(something);
	}

	private static final long serialVersionUID = -7495872568956561574L;

	/**
	 * Determines whether an Entity is ready to leave this port
	 * for the connected InPort.
	 */
	public boolean ready=false;
	
	/**
	 * Subclasses increment this once per entity that leaves. OutPortPush does it in getEntity()
	 * after the removal.
	 */
	protected int count;
}
