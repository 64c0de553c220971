package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An exception of a schedule: an interval that replaces the schedule's value, maybe every year.
 */
public class Exception extends Interval implements OMException {

	private boolean annually;

	public Exception() {
		super();
	}

	@Override
	public boolean isAnnually() {
		return annually;
	}
}
