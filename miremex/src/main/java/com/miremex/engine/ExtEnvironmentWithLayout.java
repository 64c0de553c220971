package com.miremex.engine;

/**
 * Extended API interface for agent environment which arranges agent using different layouts
 *
 * To avoid confusions, please use this properties introducing new methods and try preserving the structure of this interface.
 */
public interface ExtEnvironmentWithLayout extends ExtEnvironmentInteractive {
    void        setLayoutType( LayoutType type );

    LayoutType  getLayoutType();

    /**
     * Separate from setLayoutType: setting the type and arranging the agents are distinct calls.
     */
    void        applyLayout();
}
