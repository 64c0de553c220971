/*
 * Enumerates four node kinds: hub, transit, leaf and hanging.
 */
package com.miremex.engine.markup;

public enum NodeType {
    HUB,
    TRANSIT,
    LEAF,
    HANGING
}
