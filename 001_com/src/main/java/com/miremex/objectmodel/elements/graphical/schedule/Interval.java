package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An interval of a schedule: its start, end and value.
 */
public class Interval implements OMInterval {

	private long end;

	private long start;

	private Object value;

	public Interval() {
		super();
	}

	@Override
	public long getEnd() {
		return end;
	}

	@Override
	public long getStart() {
		return start;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
