package com.miremex.util.ui;

/**
 * An enum (or other value) that gives its own text for the user interface.
 */
public interface IHumanReadable {
	String getText();
}
