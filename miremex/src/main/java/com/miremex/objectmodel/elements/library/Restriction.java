package com.miremex.objectmodel.elements.library;

/**
 * A limit of a library policy: at most so many elements whose names match a pattern.
 */
public class Restriction implements OMRestriction {

	private final String regex;

	private final int maxCount;

	public Restriction(String regex, int maxCount) {
		this.regex = regex;
		this.maxCount = maxCount;
	}

	@Override
	public String getRegex() {
		return regex;
	}

	@Override
	public int getMaxCount() {
		return maxCount;
	}
}
