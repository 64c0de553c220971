package com.miremex.codegen;

import com.miremex.engine.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;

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

	/**
	 * @return the names of the drawing's visible layers, in the drawing's order
	 */
	public static String[] getVisibleCADLayers(OMCADDrawing drawing) {
		return drawing.getLayers().stream().filter(l -> l.isVisible()).map(l -> l.getName()).toArray(String[]::new);
	}

	/**
	 * @return the colors of the drawing's visible layers (null where a layer keeps the file's
	 *         colors), in the order of {@link #getVisibleCADLayers(OMCADDrawing)}
	 */
	public static Integer[] getCADLayerColors(OMCADDrawing drawing) {
		return drawing.getLayers().stream().filter(l -> l.isVisible()).map(l -> l.getColor()).toArray(Integer[]::new);
	}

	/**
	 * @return the name of the class nested in an agent type's generated class that holds the code of
	 *         a replicated embedded object's statistics (one method per statistics item):
	 *         "_name_Population"
	 */
	public static String getGeneratedReplicatedEOCustomClassName(OMEmbeddedObject embeddedObject) {
		return "_" + embeddedObject.getName() + "_Population";
	}
}
