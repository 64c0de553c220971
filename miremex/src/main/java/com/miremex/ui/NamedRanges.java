/*
 * Named list of half-open index ranges, each given as {start, length} with a label at the same
 * position. Lookups scan the ranges in order and the first one that matches wins.
 */
package com.miremex.ui;

class NamedRanges {
	private String name;
	private int[][] ranges;
	private String[] labels;
	
	public NamedRanges(String name, int[][] ranges, String[] labels) {
		super();
		this.name = name;
		this.ranges = ranges;
		this.labels = labels;
	}
	
	public int[][] getRanges() {
		return ranges;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isInRange(int index) {
		for (int i = 0; i < ranges.length; i++) {
			if (index >= ranges[i][0] && index < ranges[i][0] + ranges[i][1])
				return true;
		}
		return false;
	}

	/**
	 * Example: range {5, 3} covers indices 5, 6 and 7 but not 8. Returns null when no range
	 * contains the index.
	 */
	public String getLabelForIndex(int index) {
		for (int i = 0; i < ranges.length; i++) {
			if (index >= ranges[i][0] && index < ranges[i][0] + ranges[i][1])
				return labels[i];
		}
		return null;
	}
}
