package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

/**
 * A path that makes the ports at its ends
 */
@MireMexInternalAPI
public interface PortFactory {

	/**
	 * Makes the port at the given end of this path
	 */
	@MireMexInternalAPI
	NetworkPort createPortInternal(PathEndType endType);

	/**
	 * Makes the port at the given end of the path
	 */
	default NetworkPort createPort(PortFactory path, PathEndType endType) {
		return path.createPortInternal(endType);
	}

	/**
	 * Makes the port at the given end of the path, paired with the given port
	 */
	default NetworkPort createPort(PortFactory path, PathEndType endType, NetworkPort pairedPort) {
		NetworkPort port = createPort(path, endType);
		port.setPairedPort(pairedPort);
		return port;
	}
}
