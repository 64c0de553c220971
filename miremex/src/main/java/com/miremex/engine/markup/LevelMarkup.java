package com.miremex.engine.markup;

/**
 * Represents a markup element placed on a level
 */
public interface LevelMarkup extends LevelElement
{
    
}
