package com.miremex;

/**
 * A {@link ChangesMediatorListener} that does nothing; subclasses override what they hear.
 */
public class ChangesMediatorAdapter implements ChangesMediatorListener {
	@Override
	public void commitChangesToModel() {
	}
}
