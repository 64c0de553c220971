package com.miremex.ui;

/**
 * Marker interface.
 */
public interface WizardMarker
{

}
