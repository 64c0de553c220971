package com.miremex.engine;

/**
 * Common part of the links to agents: the animation settings of the link and the notifications
 * that keep a bidirectional peer link in step and hand messages on to the recipient.
 */
public abstract class AbstractLinkToAgentImpl<T extends Agent, A extends Agent> implements AbstractLinkToAgent<T, A> {

	private static final long serialVersionUID = 6046120390436318734L;

	private final LinkToAgentAnimationSettings commonSettings;

	/**
	 * The link's own settings, starting as a copy of the common ones.
	 */
	final LinkToAgentAnimationSettings animationSettings;

	AbstractLinkToAgentImpl(LinkToAgentAnimationSettings commonSettings) {
		this.commonSettings = commonSettings;
		this.animationSettings = new LinkToAgentAnimationSettingsImpl(commonSettings);
	}

	@Override
	public LinkToAgentAnimationSettings getLinkToAgentMyAnimationSettings() {
		return animationSettings;
	}

	@Override
	public LinkToAgentAnimationSettings getLinkToAgentCommonAnimationSettings() {
		return commonSettings;
	}

	/**
	 * Whether a message that reaches this link is also handed to the recipient agent's onReceive.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isDeliverToAgent_xjal() {
		return true;
	}

	/**
	 * The connected agent's peer link (if the link is bidirectional) connects back to the owner.
	 */
	void notifyConnected(T agent) {
		AbstractLinkToAgent<A, T> peer = getBidirectionalPeer_xjal(agent);
		if (peer != null) {
			peer.doConnect_xjal(getOwner());
		}
		refreshConnection(agent);
	}

	/**
	 * The disconnected agent's peer link (if any) lets go of the owner.
	 */
	void notifyDisconnected(T agent) {
		AbstractLinkToAgent<A, T> peer = getBidirectionalPeer_xjal(agent);
		if (peer != null) {
			peer.doDisconnect_xjal(getOwner());
		}
	}

	/**
	 * Hands a message from the owner to the recipient: to the recipient's peer link, and to the
	 * recipient agent itself when there is no peer or the link delivers to agents.
	 */
	void notifyReceived(Object message, T recipient) {
		AbstractLinkToAgent<A, T> peer = getBidirectionalPeer_xjal(recipient);
		if (peer != null) {
			peer.onReceive(message, getOwner());
		}
		if (peer == null || isDeliverToAgent_xjal()) {
			recipient.notifyReceived(message, getOwner());
		}
	}

	/**
	 * The peer link of a connected agent shows the connection with this link's settings.
	 */
	void refreshConnection(T agent) {
		AbstractLinkToAgent<A, T> peer = getBidirectionalPeer_xjal(agent);
		if (peer != null) {
			peer.getLinkToAgentMyAnimationSettings().copyFrom_xjal(animationSettings);
		}
	}

	/**
	 * Brings the animation of all the link's connections up to date.
	 */
	abstract void refreshAnimation();

	/**
	 * Called when a connected agent is destroyed.
	 */
	@MireMexInternalAPI
	public void onDestroy(Agent connectedAgent) {
	}
}
