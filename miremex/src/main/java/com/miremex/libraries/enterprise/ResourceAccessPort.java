package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;

/**
 * The ResourceAccessPort class is used to connect the Seize 
 * or Release Block with the ResourcePool Block (see also ResourcePoolPort).
 * Only one connection to one ResourcePool is allowed.
 * 
 * @see ResourcePool
 * @see Seize
 * @see Release
 */
public class ResourceAccessPort extends EnterpriseLibraryPort {

	ResourceAccessPort(Agent a){
		super(a);
		// The owner type can only be checked after super(a), because the superclass constructor
		// call must come first.
		if(!((a instanceof Seize)||(a instanceof Release)))
			error(Messages.get(Messages.ERROR_RESACCESSPORT_CAN_BELONG_TO_SEIZE_OR_RELEASE_ONLY));
	}
	
	/**
	 * Collects the ResourcePoolPort connected here directly and returns the ResourcePool
	 * it belongs to.
	 * 
	 * @return the ResourcePool this port is connected to, null if it is not connected (e.g. still unused)
	 */
	public ResourcePool<?> getResourcePool(){
		if(connectedports==null) return null;
		// Only the first connection is read. receive() reports an error when more than one
		// ResourcePoolPort is connected.
		return ((ResourcePoolPort)connectedports[0]).getResourcePool();
	}
	
	/**
	 * Receives signals exclusively from ResourcePoolPort objects.
	 *
	 * @param something object sent by another port
	 */
	@Override
	public void receive(Object something){
		if(!(something instanceof ResourcePoolPort)){
			error(Messages.get(Messages.ERROR_RAP_CAN_ONLY_BE_CONNECTED_TO_RPP));
		}
		super.receive(something);
		// This runs after super.receive, so the count already includes the port just received.
		if(connectedports.length>1)
			error(Messages.get(Messages.ERROR_RESACCESSPORT_CAN_BE_CONNECTED_TO_RESPOOL_ONLY));
	}

	
	private static final long serialVersionUID = -7392829297696502317L;
}
