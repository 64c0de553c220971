package com.miremex.libraries.enterprise;

/**
 * The ResourcePoolPort class is used to connect a ResourcePool
 * with Seize or Release blocks of the process modeling library.
 * Seize or Release can be connected to ResourcePool only through ResourcePoolPort,
 * which accepts connections from ResourceAccessPort objects only.
 * Many Seize-s or Release-s can be connected to the same ResourcePoolPort.
 * 
 * @see ResourcePool
 * @see ResourceAccessPort
 * @see Seize
 * @see Release
 */
public class ResourcePoolPort extends EnterpriseLibraryPort {

	ResourcePoolPort(ResourcePool<?> a){
		super(a);
	}
	
	/**
	 * Returns the ResourcePool this port belongs to.
	 * @return the owning ResourcePool
	 */
	ResourcePool<?> getResourcePool(){
		// The cast holds because the constructor only accepts a ResourcePool owner.
		return (ResourcePool<?>)getAgent();
	}

	/**
	 * Receives signals exclusively from ResourceAccessPort objects.
	 *
	 * @param something object sent by another port
	 */
	@Override
	public void receive(Object something){
		// There is no count limit here, so many access ports may connect. The error is raised on
		// the owning agent and names this port.
		if(!(something instanceof ResourceAccessPort))
			getAgent().error(Messages.format(Messages.ERROR_RESPOOLPORT_CAN_BE_CONNECTED_TO_RESOURCEACCESSPORT,getFullName()));
		super.receive(something);
    }

	private static final long serialVersionUID = -8598498346881588480L;
}
