package com.miremex.graphicaleditor;

public interface Disposable
{
	/**
	 * Disposes all used resources.
	 */
	void dispose();
}
