package com.miremex.libraries.material_handling;

import java.util.LinkedHashMap;
import java.util.Map;

class CollectionHelper {
	/**
	 * Size of the LRU cache used for {@link CircleTable}s
	 */
	private static final int CACHE_SIZE = 100;

	/**
	 * Stores relation between circle radius and its rasterized representation
	 */
	private static final transient Map<Integer, CircleTable> cache = new LinkedHashMap<Integer, CircleTable>(CACHE_SIZE + 1, 1f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, CircleTable> eldest) {

			return super.size() > CACHE_SIZE;
		}
	};

	/**
	 * Gets {@link CircleTable} for the specified radius.
	 */
	static CircleTable getTable(int radius) {
		return cache.computeIfAbsent(radius, r -> {
			CircleTable table = new CircleTable(r);
			return table;
		});
	}

	static class CircleTable {
		// Half-widths of the rasterized circle rows, indexed from 0 to radius * 2;
		// the second half mirrors the first one
		final int[] offsets;
		// Number of pixels covered by the filled circle
		int pointCount;

		/**
		 * Midpoint circle rasterization over one octant. p is the decision value; delta and minus
		 * are its increments for a step along x and for a diagonal step.
		 */
		CircleTable(int radius) {
			int x;
			int y;
			int p;
			int delta = 3;
			int minus = 1;
			int fill = 0;

			y = radius;
			p = 1 - radius;
			minus = -2 * radius + 5;
			fill = 0;
			offsets = new int[radius * 2 + 1];
			for (x = 0; y > x; ) {
				offsets[radius - x] = y;
				if (p < 0) {
					p = p + delta;
					delta += 2;
					minus += 2;
				} else {
					p = p + minus;
					delta = delta + 2;
					minus = minus + 4;
					offsets[fill++] = x;
					y--;
				}
				x++;
			}
			offsets[radius - x] = y;

			// Counts the middle row, then each mirrored pair of rows. For radius 1 the offsets are
			// {0, 1, 0}, which gives 3 + 1*2 = 5 pixels.
			pointCount = offsets[radius] * 2 + 1;
			for (int i = radius * 2, j = 0; i > radius; i--, j++) {
				offsets[i] = offsets[j];
				pointCount += (2 * offsets[i] + 1) * 2;
			}
		}
	}


}
