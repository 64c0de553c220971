/*
 * Chooses whether an OMAgentLink is a collection of links or a single link.
 */
package com.miremex.objectmodel.elements.graphical;

public enum AgentLinkTypeEnum {
	COLLECTION_OF_LINKS,
	SINGLE_LINK
}
