package com.miremex.examples;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in of the example models (folders models, basicmodels ... of its bundle). Where no
 * examples bundle has started it, the instance is made on first use and its bundle is the one
 * that holds this class.
 */
public class ExamplesPlugIn extends AbstractUIPlugin {

	private static ExamplesPlugIn instance;

	public ExamplesPlugIn() {
		instance = this;
	}

	public static synchronized ExamplesPlugIn getDefault() {
		if (instance == null) {
			new ExamplesPlugIn();
		}
		return instance;
	}
}
