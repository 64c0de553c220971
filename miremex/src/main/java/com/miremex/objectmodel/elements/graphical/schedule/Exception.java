package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An exception of a schedule: an interval that replaces the schedule's value, maybe every year.
 */
public class Exception extends Interval implements OMException {

	private boolean annually;

	public Exception(boolean annually, long start, long end, Object value) {
		super(start, end, value);
		this.annually = annually;
	}

	@Override
	public boolean isAnnually() {
		return annually;
	}
}
