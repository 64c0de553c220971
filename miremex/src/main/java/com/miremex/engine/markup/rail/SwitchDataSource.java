package com.miremex.engine.markup.rail;

import java.io.Serializable;

/**
 * This interface is notified when a {@link com.miremex.engine.markup.RailwaySwitch} is toggled.
 */
public interface SwitchDataSource extends Serializable {

    /**
     * Implementations are Serializable, so any state they keep must be serializable too.
     */
    void onToggle();
}
