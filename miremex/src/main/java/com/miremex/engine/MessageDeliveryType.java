package com.miremex.engine;

/**
 * A model can send messages to several receivers by specifying one of these message types:
 * <ul>
 * <li>all agents can receive a message (ALL);</li>
 * <li>all connected agents (ALL_CONNECTED);</li>
 * <li>all neighbor agents (ALL_NEIGHBORS);</li>
 * <li>a random agent (RANDOM);</li>
 * <li>a random connected agent (RANDOM_CONNECTED);</li>
 * <li>a random neighbor agent (RANDOM_NEIGHBOR).</li>
 * </ul>
 */
public enum MessageDeliveryType {
    /**
     * Three scopes, each in an all and a random form: population, connected agents, neighbors.
     */
    ALL,
    ALL_CONNECTED,
    ALL_NEIGHBORS,
    RANDOM,
    RANDOM_CONNECTED,
    RANDOM_NEIGHBOR
}
