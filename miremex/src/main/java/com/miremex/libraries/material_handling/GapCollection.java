package com.miremex.libraries.material_handling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stretches of a conveyor (nanometers) that items take or will take when they merge onto it. A
 * stretch is given by its end, the higher offset, and its width: it covers [end - width, end].
 */
class GapCollection implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Pairs {end, width}. */
	private final List<long[]> gaps = new ArrayList<>();

	void addGap(long end, long width) {
		gaps.add(new long[] { end, width });
	}

	boolean isEmpty() {
		return gaps.isEmpty();
	}

	/** How much of [end - width, end] the stretches cover. */
	long overlapLength(long end, long width) {
		long length = 0;
		for (long[] gap : gaps) {
			long overlap = Math.min(end, gap[0]) - Math.max(end - width, gap[0] - gap[1]);
			if (overlap > 0) {
				length += overlap;
			}
		}
		return length;
	}

	boolean isFree(long end, long width) {
		return overlapLength(end, width) == 0;
	}

	/**
	 * A copy of these stretches with the ones the items on the conveyor take, each with the
	 * conveyor's gap on both sides.
	 */
	GapCollection addItems(ItemList items) {
		GapCollection result = new GapCollection();
		result.gaps.addAll(gaps);
		for (ConveyorItem item : items) {
			long gap = item.getController().gap;
			long high = item.getCurrentOffset();
			result.addGap(high + gap, item.getLengthNm() + 2 * gap);
		}
		return result;
	}

	/**
	 * Takes the first free stretch of the width that ends at or below end and returns its end: a
	 * stretch that cannot go where it was asked for goes behind the ones it meets.
	 */
	long placeGap(long end, long width) {
		boolean moved = true;
		while (moved) {
			moved = false;
			for (long[] gap : gaps) {
				if (Math.min(end, gap[0]) - Math.max(end - width, gap[0] - gap[1]) > 0) {
					end = gap[0] - gap[1];
					moved = true;
				}
			}
		}
		addGap(end, width);
		return end;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("GapCollection [");
		for (long[] gap : gaps) {
			text.append(" (").append(gap[0] - gap[1]).append(" ~ ").append(gap[0]).append(')');
		}
		return text.append(" ]").toString();
	}
}
