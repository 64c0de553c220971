package com.miremex.libraries.enterprise;

/**
 * The NetworkResourceAccessPort port class is used to connect a network agent with NetworkResourcePool
 * agents through {@link NetworkResourcePoolPort}s.
 */
public class NetworkResourceAccessPort extends EnterpriseLibraryPort {

	NetworkResourceAccessPort(Network a){
		super(a);
	}
	
	/**
	 * Returns the NetworkResourcePools connected to this NetworkResourceAccessPort
	 * 
	 * @return NetworkResourcePools connected to NetworkResourceAccessPort or null if no connection exists
	 */
	public NetworkResourcePool<?>[] collectNetworkResourcePools(){
		// Returns null rather than an empty array when no port is connected, so callers must check
		// for null.
		if (connectedports==null) return null;
		NetworkResourcePool<?>[] networkresourcepools = new NetworkResourcePool[connectedports.length];
		for (int i = 0; i < connectedports.length; i++) {
			// The cast relies on receive() reporting any sender that is not a
			// NetworkResourcePoolPort.
			networkresourcepools[i] = ((NetworkResourcePoolPort)connectedports[i]).getNetworkResourcePool();
		}
		return networkresourcepools;		
	}
	
	/**
	 * Receives signals exclusively from NetworkResourcePoolPort objects.
	 *
	 * @param something object sent by another port
	 */
	@Override
	public void receive(Object something){
		if(!(something instanceof NetworkResourcePoolPort)){
			error(Messages.get(Messages.ERROR_NRAP_PORT_CAN_BE_CONNECTED_WITH_NRPP_PORT_ONLY));
		}
		// The type is checked before delegating to super.receive, so a wrong port is reported
		// first.
		super.receive(something);
	}

	private static final long serialVersionUID = -7197199736359536593L;
}
