package com.miremex.engine;

/**
 * Connects to at most one agent at a time. disconnect reports failure through its return value.
 */
public interface LinkToAgent<T extends Agent, A extends Agent> extends AbstractLinkToAgent<T, A>
{
/**
 * Get an agent this link is connected to
 *
 * @return a reference to the agent this link is connected to or null
 */
public T getConnectedAgent();


/**
 * Checks whether this link is connected to some agent
 *
 * @return true if the link is connected to some agent
 */
public boolean isConnected();


/**
 * Connects this link to the specified agent by user request
 *
 * @param agent
 *            an agent to connect with
 */
public void connectTo(T agent);


/**
 * Disconnects the link
 *
 * @return false if disconnection failed
 */
public boolean disconnect();


/**
 * Sends the specified message to the connected agent (if any)
 *
 * @param message
 *            the message to send
 */
public void send(Object message);


/**
 * Deprecated. send is the documented way to pass a message to the connected agent.
 */
@Deprecated
public void deliver(Object message);
}
