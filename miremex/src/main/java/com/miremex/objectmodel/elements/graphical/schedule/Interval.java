package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An interval of a schedule: its start, end and value.
 */
public class Interval implements OMInterval {

	private long end;

	private long start;

	private Object value;

	public Interval(long start, long end, Object value) {
		super();
		this.start = start;
		this.end = end;
		this.value = value;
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
