package com.miremex.engine.internal.presentation;

/**
 * Marks one animation frame: each frame gets a new object, so a component that cached its
 * visibility for a frame compares the object it saw with the current one.
 */
public final class FrameFlag {
}
