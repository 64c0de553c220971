/*
 * Builds stop lines for every road connected to a junction, or for one given road, and applies
 * them as a single undoable compound of create commands. execute decides for each road which side
 * the stop line sits on and which lanes it spans. It then makes the names of all new stop lines
 * unique within the junction's parent container and runs the compound. redo and undo only replay
 * or reverse that compound, so execute must run first.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.dg;
import com.miremex.ui.ContainerElementFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CreateStoplinesCommand implements ICommand {

	/**
	 * Holds one create command per stop line and is filled only by execute, so redo and undo act
	 * on whatever execute built.
	 */
	private final CompoundCommand compoundCommand = new CompoundCommand();
	private final OMRoad singleRoad;
	private final OMRoadJunction junction;

	public CreateStoplinesCommand(OMRoadJunction junction) {
		this.junction = junction;
		singleRoad = null;
	}

	public CreateStoplinesCommand(OMRoadJunction junction, OMRoad road) {
		this.junction = junction;
		singleRoad = road;
	}

	@Override
	public void redo() {
		compoundCommand.redo();
	}

	@Override
	public void undo() {
		compoundCommand.undo();
	}

	@Override
	public void execute() {
		Collection<OMRoad> roads = singleRoad == null ? junction.getConnections() : Collections.singleton(singleRoad);
		List<OMRoadStopline> stoplines = new ArrayList<OMRoadStopline>();
		for (OMRoad road : roads) {
			// A road whose source is this junction counts as inbound here; its stop line goes on
			// the backward side and spans the backward lanes, while other roads get one on the
			// forward side spanning the forward lanes.
			boolean isInbound = road.getSource() == junction;
			int lanes = RoadUtilities.getBackwardLanesCount(road);
			// An inbound road with no backward lanes is skipped, while roads that are not inbound
			// always get a stop line. Example: an inbound road with 0 backward lanes gets none,
			// and one with 2 gets a stop line from lane 0 to lane 2.
			if (!isInbound || lanes != 0) {
				OMRoadStopline stopline = ContainerElementFactory.create(OMRoadStopline.class, road);
				stopline.setJunction(junction);
				stopline.setOnForwardSide(!isInbound);
				stopline.setRightLane(0);
				stopline.setLeftLane(isInbound ? lanes : road.getForwardLanesCount());
				stopline.setOffset(RoadUtilities.getStopLineOffset(road, isInbound));

				stoplines.add(stopline);
				compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(road, stopline));
			}
		}
		// Names are made unique before the compound executes, so the stop lines enter the model
		// already carrying their final names.
		ObjModelUtils.setUniqueNames(stoplines, dg.fg, ObjModelUtils.getParentContainer(junction));
		compoundCommand.execute();
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(junction);
	}

}
