package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

/**
 * Each constant carries a display label from ErrorMessages, and formatName returns that label
 * unchanged.
 */
public enum LayoutType
{
/**
 * Scripted layout - placed by a user in the animation
 */
LAYOUT_USER_DEFINED(ErrorMessages.LAYOUT_USER_DEFINED_LABEL),

/**
 * Layout nodes in random places
 */
LAYOUT_RANDOM(ErrorMessages.LAYOUT_RANDOM_LABEL),

/**
 * Layout nodes in grid
 */
LAYOUT_ARRANGED(ErrorMessages.LAYOUT_ARRANGED_LABEL),

/**
 * Layout nodes around virtual ring
 */
LAYOUT_RING(ErrorMessages.LAYOUT_RING_LABEL),

/**
 * Layout simulating nodes repulsion and connectivity
 */
LAYOUT_SPRING_MASS(ErrorMessages.LAYOUT_SPRING_MASS_LABEL);

private final String label;

private LayoutType(String label)
    {
    this.label = label;
    }


public String formatName()
    {  return label;  }
}
