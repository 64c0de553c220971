/*
 * Location on a network that exposes its agent space, position, level, network and markup element.
 * It is Serializable, and PathRouteLocation implements it for offsets along a path.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.io.Serializable;

/**
 * Describes a location on a {@link INetwork}.
 * 
 */
@MireMexInternalAPI
public interface IRouteLocation extends Serializable {
	
	public Agent getSpace();	
	public Position getPosition();
	public Level getLevel();
	
	public INetwork<?, ?> getNetwork();
	
	public INetworkMarkupElement getNetworkElement();	
	
}
