/*
 * Routes messages between agents and the statecharts inside them. A call to send goes through the
 * owner's on-send hook, then to every up-linked port's send and every flat-linked peer's receive.
 * A call to receive goes through the owner's on-receive hook, then into down-linked ports and
 * linked statecharts. Flat and port-to-port vertical links are stored on both ends so either end
 * can undo them. All link lists are created lazily and are transient, so deserialization leaves
 * the port with no links and no owner until restoreOwner runs.
 */
package com.miremex.engine;

import com.miremex.engine.internal.OwnerRestorable;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Flat peers are typed with the message parameters swapped, because one side's outgoing messages
 * are the other side's incoming ones.
 */
public class Port <InMessageType , OutMessageType > implements OwnerRestorable, Serializable
{
	private static final long serialVersionUID = 6949707144945160129L;

	public String getName(){
		return owner.getNameOf( this );
	}

	public String getFullName(){
		return owner.getFullName() + '.' + getName();
	}

	@Override
	public String toString()
	{
		return getFullName();
	}

	public Agent getAgent(){
		return owner;
	}

	@Deprecated
	public Agent getActiveObject(){
		return owner;
	}

	//*********
	// Flat links
	//*********

	@MireMexCustomProposalPriority(-100)
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void connect(Port < ? , ? > port)
	{
		// A block's outer port of Object messages links to the typed ports of the blocks inside.
		Port < OutMessageType , InMessageType > otherPort = (Port) port;
		// The duplicate check runs only when the list already exists. Adding this port to the
		// peer's list as well lets either end later remove the link in both directions.
		if (flatLinks == null)
			initFlatLinks();
		else if (flatLinks.contains( otherPort ))
			return;

		if (otherPort.flatLinks == null)
			otherPort.initFlatLinks();
		flatLinks.add( otherPort );
		otherPort.flatLinks.add( this );
	}

	@MireMexCustomProposalPriority(-100)
	public void disconnect(Port < OutMessageType , InMessageType > otherPort)
	{
		// Both lists are dereferenced without null checks, so this must only be called for ports
		// whose flat links have been set up.
		flatLinks.remove( otherPort );
		otherPort.flatLinks.remove( this );
	}

	//*********
	//Vertical links
	//*********

	@MireMexCustomProposalPriority(-100)
	public void map(Port<InMessageType , OutMessageType> outerPort)
	{
		// Messages received here are forwarded to outerPort's receive, and outerPort's send
		// forwards through this port. There is no duplicate check, so mapping the same port twice
		// doubles delivery.
		if (downLinks == null)
			initDownLinks();
		if (outerPort.upLinks == null)
			outerPort.initUpLinks();
		downLinks.add( outerPort );
		outerPort.upLinks.add( this );
	}
	
	@MireMexCustomProposalPriority(-100)
	public void unmap(Port<InMessageType , OutMessageType> outerPort)
	{
		downLinks.remove( outerPort );
		outerPort.upLinks.remove( this );
	}

	@MireMexCustomProposalPriority(-100)
	public void map(Statechart outerSc)
	{
		// Statechart links are one-directional; the statechart keeps no reference back to this
		// port.
		if (statechartLinks == null)
			initStatechartLinks();
		statechartLinks.add( outerSc );
	}
	
	@MireMexCustomProposalPriority(-100)
	public void unmap(Statechart outerSc)
	{
		statechartLinks.remove( outerSc );
	}


	@MireMexCustomProposalPriority(-100)
	public void disconnectAndUnmapAll()
	{
		// Each peer drops its reference to this port before this port's own list is cleared, so no
		// peer keeps forwarding to a destroyed port.
		if (flatLinks != null) {
			for (Port < OutMessageType , InMessageType > otherPort : flatLinks)
				otherPort.flatLinks.remove( this );
			flatLinks.clear();
		}

		if (upLinks != null) {
			for (Port upPort : upLinks)
				upPort.downLinks.remove( this );
			upLinks.clear();
		}

		if (downLinks != null) {
			for (Port downPort : downLinks)
				downPort.upLinks.remove( this );
			downLinks.clear();
		}

		// There are no back-references to remove for statecharts, so clearing the local list is
		// enough.
		if (statechartLinks != null) {
			statechartLinks.clear();
		}
	}


	//*********
	//Message handling
	//*********
	@MireMexCustomProposalPriority(-90)
	public void send(OutMessageType message){

		// A false result from the owner's hook vetoes the message. For example, after A.map(B),
		// B.send(m) calls A.send(m), whose flat peers then receive m.
		if 	(!owner.executeOnSendActionOf(this, message)) return;

		if (upLinks != null)
			for (Port<InMessageType, OutMessageType> port : upLinks)
				port.send( message);

		if (flatLinks != null)
			for (Port<OutMessageType, InMessageType> port : flatLinks)
				port.receive( message);
	}

	@MireMexCustomProposalPriority(-90)
	public void receive(InMessageType message)
	{
		final boolean execute = owner.executeOnReceiveActionOf(this, message);
		// onChange runs even when the hook vetoes delivery.
		owner.onChange();
		if 	(!execute) return;

		if (downLinks != null)
			for (Port<InMessageType, OutMessageType> port : downLinks)
				port.receive( message);

		if (statechartLinks != null)
			for (Statechart sc : statechartLinks)
				sc.receiveMessage( message );
	}
	
	//*********
	// Getters
	//*********
	
	@MireMexCustomProposalPriority(-90)
	public List<Port < OutMessageType , InMessageType >> getFlatLinks(){ return flatLinks != null ? Collections.unmodifiableList( flatLinks ) : Collections.emptyList(); }

	/**
	 * Like the other getters, this returns a read-only view, or an empty list if the link list was
	 * never created.
	 */
	@MireMexCustomProposalPriority(-90)
	public List<Port < InMessageType , OutMessageType >> getUpLinks(){ return upLinks != null ? Collections.unmodifiableList( upLinks ) : Collections.emptyList(); }

	@MireMexCustomProposalPriority(-90)
	public List<Port < InMessageType , OutMessageType >> getDownLinks(){ return downLinks != null ? Collections.unmodifiableList( downLinks ) : Collections.emptyList(); }

	@MireMexCustomProposalPriority(-90)
	public List<Statechart> getStatechartLinks(){ return statechartLinks != null ? Collections.unmodifiableList( statechartLinks ) : Collections.emptyList(); }

	/**
	 * Transient, so it is null after deserialization until restoreOwner is called; getName and
	 * send depend on it.
	 */
	private transient Agent owner;

	protected transient List<Port<OutMessageType, InMessageType>> flatLinks;

	protected transient List<Port<InMessageType, OutMessageType>> upLinks;

	protected transient List<Port<InMessageType, OutMessageType>> downLinks;

	protected transient List<Statechart> statechartLinks;

	public Port(Agent owner)
	{
		this.owner = owner;
	}

	/**
	 * Breaks every link so that no remaining port can reach this one.
	 */
	@MireMexInternalCodegenAPI
	public void onDestroy(){
		disconnectAndUnmapAll();
	}

	protected void initFlatLinks()
	{
		flatLinks = new LinkedList<Port<OutMessageType, InMessageType>>();
	}

	protected void initUpLinks()
	{
		upLinks = new LinkedList<Port<InMessageType, OutMessageType>>();
	}

	protected void initDownLinks()
	{
		downLinks = new LinkedList<Port<InMessageType, OutMessageType>>();
	}

	protected void initStatechartLinks()
	{
		statechartLinks = new LinkedList<Statechart>();
	}

	@Deprecated
	@Override
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object owner)
	{
		// A non-Agent argument is ignored and the current owner stays unchanged.
		if (owner instanceof Agent)
		{
			this.owner = (Agent) owner;
		}
	}

}
