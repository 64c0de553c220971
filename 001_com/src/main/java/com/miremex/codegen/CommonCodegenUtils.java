package com.miremex.codegen;

import com.miremex.engine.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers that the code generator and the editor share.
 */
public class CommonCodegenUtils {

	private CommonCodegenUtils() {
	}

	/**
	 * @return the indexes that the range of a range dimension names ("1,3-5,7" gives 1, 3, 4, 5, 7),
	 *         in their order
	 */
	public static Set<Integer> getParsedRange(OMDimension dimension) {
		Set<Integer> members = new LinkedHashSet<>();
		for (int index : Dimension.parseRangeIndexes(dimension.getRange())) {
			members.add(index);
		}
		return members;
	}
}
