package com.miremex.ui;

/**
 * A row of the Monte Carlo experiment's table: a collection and its basic class, the first and second groups'
 * count, start and end (the counts whole numbers).
 */
public class TableEntry {

	private final String collection;
	private final String basicClass;
	private final int firstCount;
	private final String firstStart;
	private final String firstEnd;
	private final int secondCount;
	private final String secondStart;
	private final String secondEnd;

	public TableEntry(String collection, String basicClass, int firstCount, String firstStart, String firstEnd,
			int secondCount, String secondStart, String secondEnd) {
		this.collection = collection;
		this.basicClass = basicClass;
		this.firstCount = firstCount;
		this.firstStart = firstStart;
		this.firstEnd = firstEnd;
		this.secondCount = secondCount;
		this.secondStart = secondStart;
		this.secondEnd = secondEnd;
	}

	public String getCollection() {
		return collection;
	}

	public String getBasicClass() {
		return basicClass;
	}

	public int getFirstCount() {
		return firstCount;
	}

	public String getFirstStart() {
		return firstStart;
	}

	public String getFirstEnd() {
		return firstEnd;
	}

	public int getSecondCount() {
		return secondCount;
	}

	public String getSecondStart() {
		return secondStart;
	}

	public String getSecondEnd() {
		return secondEnd;
	}
}
