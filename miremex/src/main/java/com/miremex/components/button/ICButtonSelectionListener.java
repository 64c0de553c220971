package com.miremex.components.button;

/**
 * Told when a {@link WizardButton} is clicked.
 */
public interface ICButtonSelectionListener {

	void cButtonSelected();
}
