/*
 * Recomputes the lane connectors inside road junctions so that their geometry follows the roads'
 * current ends. createCommands collects the affected junctions from a selection, reaching into
 * road networks and the junctions at either end of roads, and returns one command per junction.
 * For each connector joining two roads, execute calls updateLaneConnector, which builds a fresh
 * default connector and either fits the old custom shape onto its new end points or turns custom
 * points off. The resulting property commands all go into one compound, which is executed, undone
 * and redone as a unit.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.CommandGeometry;
import com.miremex.ui.SegmentedPointLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Updates all lane connectors connected with the given junction to them in order to maintain their (and therefore road position) consistency.
 *
 */
public class UpdateLaneConnectorsCommand implements ICommand {
	
	private OMRoadJunction junction;
	/**
	 * Collects every connector update for this junction so that undo and redo treat them together.
	 */
	private CompoundCommand compound = new CompoundCommand();
	
	public UpdateLaneConnectorsCommand(OMRoadJunction junction) {
		this.junction = junction;
	}
	
	@Override
	public void redo() {
		compound.redo();
	}
	
	@Override
	public void undo() {
		compound.undo();
	}
	

	@Override
	public void execute() {
		for (OMLaneConnector c: junction.getLaneConnectors()) {
			Object lane1 = c.getSource();
			Object lane2 = c.getTarget();
			// Connectors whose source or target is not a road are left unchanged.
			if (!(lane1 instanceof OMRoad) || !(lane2 instanceof OMRoad))	continue;
			OMRoad road1 = (OMRoad) lane1;
			OMRoad road2 = (OMRoad) lane2;
			RoadEnd rEnd1 = new RoadEnd(road1, junction);
			RoadEnd rEnd2 = new RoadEnd(road2, junction);
			// Adds this connector's commands to the compound now, but none of them run until
			// compound.execute below.
			updateLaneConnector(junction, rEnd1, rEnd2, c).forEach(compound::addCommand);
		}
		compound.execute();
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(junction);
	}

	public static List<ICommand> createCommands(Collection<? extends OMAbstractModelElement> eList) {
		List<ICommand> commands = new ArrayList<>();
		// A set, so a junction reached through several roads or listed directly still gets only
		// one command.
		Set<OMRoadJunction> junctions = new HashSet<>();
		collectJunctions(eList, junctions);
		for (OMRoadJunction junction: junctions) {
			commands.add(new UpdateLaneConnectorsCommand(junction));
		}
		return commands;
	}
	
	private static void collectJunctions(Collection<? extends OMAbstractModelElement> elements, Set<OMRoadJunction> junctions) {
		for (OMAbstractModelElement e: elements) {
			if (e instanceof OMRoadNetwork) {
				OMRoadNetwork roadNetwork = (OMRoadNetwork) e;
				// Road networks are searched recursively through their animation layer elements,
				// so nested networks are covered.
				collectJunctions(roadNetwork.getAnimationLayerElements(), junctions);
			} else if (e instanceof OMRoadJunction){
				OMRoadJunction junction = (OMRoadJunction) e;
				junctions.add(junction);
			}
			else if (e instanceof OMRoad){
				OMRoad r = (OMRoad) e;
				// A road adds the junctions at both its source end and its target end, when those
				// ends are junctions.
				if (r.getSource() instanceof OMRoadJunction) {
					junctions.add((OMRoadJunction) r.getSource());
				}
				if (r.getTarget() instanceof OMRoadJunction) {
					junctions.add((OMRoadJunction) r.getTarget());
				}
			} 
		}
	}
	
	public static List<ICommand> updateLaneConnector(OMRoadJunction junction, RoadEnd rEnd1, RoadEnd rEnd2, OMLaneConnector laneConnector) {
		List<ICommand> commands = new ArrayList<>();
		// Builds a default connector for the same lanes and road ends, used as the reference
		// geometry; it is not itself added to the model here.
		OMLaneConnector newLaneConnector = RoadUtilities.createLaneConnector(junction, rEnd1, rEnd2,
				laneConnector.getSourceLane(),
				laneConnector.getTargetLane());
		if (laneConnector.isCustomPoints()) {
			// see if we need to keep custom points shape
			// Check if points can be preserved, and keep them if they can
			GPointList oldPointList = (GPointList) laneConnector.getPointList().getCopy();
			CommandGeometry.translate(oldPointList, CommandGeometry.location(laneConnector));
			GPointList newPointList = (GPointList) newLaneConnector.getPointList().getCopy();;
			CommandGeometry.translate(newPointList, CommandGeometry.location(newLaneConnector));
			
			GPrecisionPoint oldStart = new GPrecisionPoint();
			GPrecisionPoint oldSecondPoint = new GPrecisionPoint();
			GPrecisionPoint oldPreEnd = new GPrecisionPoint();
			GPrecisionPoint oldEnd = new GPrecisionPoint();
			GPrecisionPoint newStart = new GPrecisionPoint();
			GPrecisionPoint newPreEnd = new GPrecisionPoint();
			GPrecisionPoint newSecondPoint = new GPrecisionPoint();
			GPrecisionPoint newEnd = new GPrecisionPoint();
			// Only indices 0, 2, size-3 and size-2 are read, so a list shorter than four points
			// cannot be handled here.
			oldPointList.getPoint(oldStart, 0);
			oldPointList.getPoint(oldSecondPoint, 2);
			oldPointList.getPoint(oldPreEnd, oldPointList.size()-3);
			oldPointList.getPoint(oldEnd, oldPointList.size()-2);
			newPointList.getPoint(newStart, 0);
			newPointList.getPoint(newSecondPoint, 2);
			newPointList.getPoint(newPreEnd, newPointList.size()-3);
			newPointList.getPoint(newEnd,  newPointList.size()-2);
			
			GPrecisionPoint sourceMiddlePoint = CommandGeometry.move(oldStart, newStart);
			GPrecisionPoint targetMiddlePoint = CommandGeometry.move(oldPreEnd, newPreEnd);
			
			double tolerance = 0.01;
			
			
			// The custom shape is kept if the start stayed within 0.01, the pre-end stayed within
			// 0.01, or the start and pre-end moves stayed within 10.0 of each other.
			boolean startIs = CommandGeometry.isNear(oldStart, newStart, tolerance);
			boolean targetIs = CommandGeometry.isNear(oldPreEnd, newPreEnd, tolerance);
			boolean diffIs = CommandGeometry.isNear(sourceMiddlePoint, targetMiddlePoint, 10.0);
			if (startIs || targetIs || diffIs) {
				// Only when both ends moved but in step (diffIs alone) is the whole old shape
				// shifted by the start's move first; for example startIs false, targetIs false and
				// diffIs true shifts the shape and then overwrites its four end points.
				if (diffIs && !startIs && !targetIs) {
					CommandGeometry.translate(oldPointList, sourceMiddlePoint);
				}
				// The four end points always come from the fresh connector, so the kept shape
				// meets the roads exactly.
				oldPointList.setPoint(newStart, 0);
				oldPointList.setPoint(newSecondPoint, 2);
				oldPointList.setPoint(newPreEnd, oldPointList.size()-3);
				oldPointList.setPoint(newEnd, oldPointList.size()-2);
				oldPointList = SegmentedPointLists.normalize(oldPointList);
				newLaneConnector.setX(newStart.preciseX());
				newLaneConnector.setY(newStart.preciseY());
				newLaneConnector.setPointList(oldPointList);
			} else {
				// Both ends moved differently, so the custom shape is dropped rather than bent.
				commands.add(
						PropertyChangeCommandFactory.createCommand( // Go back to default lane connector
								laneConnector, 
								"Custom Points", false));
			}
		}
		// These three commands are always added; in the revert case they put the default geometry
		// in place, and otherwise they carry the preserved shape.
		commands.add(
				PropertyChangeCommandFactory.createCommand( // move connection
						laneConnector, 
						"x", newLaneConnector.getX()));
		commands.add(
				PropertyChangeCommandFactory.createCommand( // move connection
						laneConnector, 
						"y", newLaneConnector.getY()));
		commands.add(
				PropertyChangeCommandFactory.createCommand( // move connection
						laneConnector, 
						"pointlist changed", newLaneConnector.getPointList()));
		return commands;
	}
	
}
