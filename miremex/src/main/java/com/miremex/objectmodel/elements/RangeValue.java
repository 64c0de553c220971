package com.miremex.objectmodel.elements;

/**
 * One row of a custom distribution given by ranges: the value that the range from start to end
 * stands for.
 */
public class RangeValue implements OMRangeValue {

	private Double start;

	private Double end;

	private Double value;

	public RangeValue() {
	}

	public RangeValue(Double start, Double end, Double value) {
		this.start = start;
		this.end = end;
		this.value = value;
	}

	@Override
	public Double getStart() {
		return start;
	}

	@Override
	public void setStart(Double start) {
		this.start = start;
	}

	@Override
	public Double getEnd() {
		return end;
	}

	@Override
	public void setEnd(Double end) {
		this.end = end;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public void setValue(Double value) {
		this.value = value;
	}
}
