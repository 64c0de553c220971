package com.miremex.libraries.processmodeling;

/**
 * Marks a block through which an agent may pass while it holds seized resource units.
 */
public interface ResourceCompatibleBlock {
}
