package com.miremex.libraries.enterprise;

/**
 * The NetworkResourcePoolPort port class is used to connect a NetworkResourcePool agent with a network agent through a 
 * {@link NetworkResourceAccessPort}. Only one such connection is allowed (belonging to one network agent).
 * 
 */
public class NetworkResourcePoolPort extends EnterpriseLibraryPort {

	NetworkResourcePoolPort(NetworkResourcePool<?> a){
		super(a);
	}
	
	/**
	 * Returns the host (owner) of this NetworkResourcePoolPort.
	 * 
	 * @return host of this NetworkResourcePoolPort.
	 */
	NetworkResourcePool<?> getNetworkResourcePool(){
		return (NetworkResourcePool<?>)getAgent();
	}
	
	/**
	 * Returns the Network agent connected through this NetworkResourcePoolPort
	 *
	 * @return Network object connected through the NetworkResourcePoolport or
	 * null if no connection exists
	 */
	Network getNetwork(){
		if (connectedports==null) return null;
		// Only index 0 is read. receive() reports an error as soon as a second access port
		// appears, so at most one network is expected.
		return (Network)((NetworkResourceAccessPort)connectedports[0]).getAgent();
	}

	/**
	 * Receives signals exclusively from NetworkResourceAccessPort objects.
	 *
	 * @param something object sent by another port
	 */
	@Override
	public void receive(Object something){
		if(!(something instanceof NetworkResourceAccessPort)){
			error(Messages.get(Messages.ERROR_NRPP_PORT_CAN_BE_CONNECTED_WITH_NRAP_PORT_ONLY));
		}
		super.receive(something);
		// This is checked after super.receive, so the count includes the port just received. A
		// second NetworkResourceAccessPort makes the length 2.
		if(connectedports.length>1)
			error(Messages.get(Messages.ERROR_NETRESPOOL_CAN_ONLY_BE_CONNECTED_TO_ONE_NETWORK));
	}
	
	private static final long serialVersionUID = 5197712835715522517L;
}
