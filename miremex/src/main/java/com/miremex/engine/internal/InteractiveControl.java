package com.miremex.engine.internal;

/**
 * Marks a shape that the user operates while the model runs (buttons, sliders, text fields and
 * the other controls).
 */
public interface InteractiveControl {
}
