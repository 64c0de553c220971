/*
 * Railyard variant of the network conversion, built from a map that pairs each BaseLine and an
 * Integer with a shape. It only changes which path type is created.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;

import java.util.Map;

import org.javatuples.Pair;

public class ConvertToRailyardCommand extends ConvertToNetworkCommand {

	public ConvertToRailyardCommand(OMAbstractContainerElement container, Map<Pair<BaseLine, Integer>, OMAbstractShape> shapes) {
		super(container, shapes);
	}
	
	@Override
	protected Path createPath(BaseLine e, Integer aligned, Integer arrowType, OMAbstractShape srcShape, OMAbstractShape trgShape) {
		// All arguments are forwarded unchanged; only the path class is set to RailTrack.
		return createPath(RailTrack.class, e, aligned, arrowType, srcShape, trgShape);
	}
}
