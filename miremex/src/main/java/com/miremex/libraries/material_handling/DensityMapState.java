package com.miremex.libraries.material_handling;

import java.io.Serializable;

/**
 * The number of transporters in each cell of a density map's grid at its last update.
 */
class DensityMapState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int[][] counts;

	DensityMapState(int xCount, int yCount) {
		counts = new int[xCount][yCount];
	}

	int getXCount() {
		return counts.length;
	}

	int getYCount() {
		return counts.length == 0 ? 0 : counts[0].length;
	}

	int getCount(int i, int j) {
		return counts[i][j];
	}

	void clear() {
		for (int[] column : counts) {
			java.util.Arrays.fill(column, 0);
		}
	}

	void add(int i, int j) {
		counts[i][j]++;
	}
}
