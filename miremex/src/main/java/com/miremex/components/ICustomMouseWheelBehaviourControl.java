package com.miremex.components;

/**
 * Marks a control that scrolls itself on the mouse wheel rather than by the default handling.
 */
public interface ICustomMouseWheelBehaviourControl
{
}
