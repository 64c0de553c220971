/*
 * When a property changes on a bidirectional agent link that has a peer, passes the peer, the same
 * property and the same value to CommandUtils.createCommandWithCheck with the command collection.
 * Other elements, and links that are not bidirectional or have no peer, add nothing.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;

import java.util.Collection;

public class AgentLinkCommonBidirectionalPropertyProcessor extends AbstractRelationsProcessor {

	public AgentLinkCommonBidirectionalPropertyProcessor(String propertyName) {
		super(propertyName);
	}

	@Override
	public void processAdditionalCommands(OMAbstractModelElement e, Object newValue,
			Collection<ICommand> additionalCommands) {

		if (e instanceof OMAgentLink) {
			OMAgentLink link = (OMAgentLink) e;
			if (link.isBidirectional()) {
				OMAgentLink peer = link.getBidirectionalPeer();
				
				if (peer != null) {
					
					CommandUtils.createCommandWithCheck(additionalCommands, peer, propertyName, newValue);
					
				}
			}
		}

	}

}
