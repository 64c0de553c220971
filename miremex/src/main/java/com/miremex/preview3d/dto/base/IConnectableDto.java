/*
 * Reports an element's incoming and outgoing connections, each as a list of Long values.
 */
package com.miremex.preview3d.dto.base;

import java.util.List;

public interface IConnectableDto {

	List<Long> getIncomingConnections();
	List<Long> getOutgoingConnections();
}
