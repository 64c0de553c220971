package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

/**
 * A port of a markup element that can be paired with another port.
 */
public interface MarkupPort{

    /**
     * Pairs or unpairs this port with the other port.
     * @param pairedPort pairs this port with another instance or resets pairing in case of
     *                   {@code null}
     */
    void setPairedPort(MarkupPort pairedPort);

    /**
     * Returns the paired port. If port is not paired return {@code null}.
     *
     * @see #setPairedPort(MarkupPort)
     * @return the paired port.
     */
    MarkupPort getPairedPort();    /**
     * Returns the name of the markup port.
     *
     * @return name of the markup port
     */
    @MireMexInternalAPI
    String getName();

    /**
     * Returns the full name of the markup port.
     *
     * @return the full name of markup port.
     */
    @MireMexInternalAPI
    String getFullName();

    /**
     * Returns the coordinates point of the {@link MarkupPort} object.
     * @return the coordinates point of the object.
     */
    @MireMexInternalAPI
    Point getXYZ();

    /**
     * Returns the level of the port. LiftPortImpl reports its lift's level, or null with no lift,
     * and places its default gate on that same level.
     */
    @MireMexInternalAPI
    Level getLevel();
}
