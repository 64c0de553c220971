/*
 * Reverses the direction of a graphical element as one undoable step. run only queues property
 * changes into a compound command: reversed points or a negated offset vector, swapped connection
 * ends, mirrored offsets for children along tracks, conveyors and roads, and stop line and lane
 * connector updates for roads. A proxy command wraps the compound, reselects the element after
 * execute, undo and redo, and runs in the command stack.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.PathReversalUtilities;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.views.modeltree.commands.DeleteCommand;

@SuppressWarnings("restriction")
public class ChangeDirectionAction extends AbstractViewerAction {
	private OMAbstractGraphicalElement element;
	
	public ChangeDirectionAction(FigureCanvasViewer viewer, OMAbstractGraphicalElement element) {
		super(viewer);
		this.element = element;
		setText(UiStrings.CHANGE_DIRECTION);
	}
	
	@Override
	public void run() {
		OMAbstractContainerElement container = getViewer().getContainerElement();
		CompoundCommand cmd = new CompoundCommand();
		IDifference diff = null;
		OMAbstractGraphicalElement el = element;
		// Point-list elements and offset-vector elements are handled exclusively. The connection,
		// track and road steps below are independent of that choice, so one element can receive
		// several of them.
		if (element instanceof IPolylineModel) {
			GPointList newList = null;
			GPointList oldList = (GPointList) ((IPolylineModel) element).getPointList();
			if (ContextMenuHelper.hasTangents(element)) {
				newList = PathReversalUtilities.reversePoints(oldList);
			}
			else {
				newList = oldList.getCopy();
				newList.reverse();
			}
			// If the tangent-aware reversal yields no list, the points stay as they are while the
			// later steps still run.
			if (newList != null) {
				// Move the element origin to the new first point and shift the points back,
				// so the reversed path stays at the same visual position.
				OMPoint first = newList.getFirstPoint();
				// An element at (10,20) whose reversed first point is (30,5) moves to (40,25), and
				// every point shifts by (-30,-5), so the new first point sits at (0,0). A first
				// point already at (0,0) needs no move.
				if (first.preciseX() != 0 || first.preciseY() != 0) {
					double x = el.getX() + first.preciseX();
					double y = el.getY() + first.preciseY();
					cmd.addCommand(new PropertyCommand(container, el, "x", x)); 
					cmd.addCommand(new PropertyCommand(container, el, "y", y));
					PointDistanceUtilities.translate(newList, new GPrecisionPoint(-first.preciseX(), -first.preciseY()));
				}
				cmd.addCommand(new PropertyCommand(container, el, "pointlist changed", newList));
			}
		}
		else if (element instanceof IDifference) {
			// Moving the origin to the far end and negating the vector swaps the ends in place. An
			// element at (10,10) with vector (5,-3) becomes (15,7) with (-5,3) and still ends at
			// (10,10).
			diff = (IDifference) element;
			double x = element.getX() + diff.getDX();
			double y = element.getY() + diff.getDY();
			double dx = -diff.getDX();
			double dy = -diff.getDY();
			cmd.addCommand(new PropertyCommand(container, el, "x", x)); 
			cmd.addCommand(new PropertyCommand(container, el, "y", y));
			cmd.addCommand(new PropertyCommand(container, el, "dX", dx));
			cmd.addCommand(new PropertyCommand(container, el, "dY", dy));
		}
		if (element instanceof IConnection) {
			IConnection con = (IConnection) element;
			IConnectable source = con.getSource();
			IConnectable target = con.getTarget();
			// Source and target are both read before either command is queued and are then written
			// crosswise.
			cmd.addCommand(new PropertyCommand(container, el, "Connection Source", target));
			cmd.addCommand(new PropertyCommand(container, el, "Connection Target", source));
		}
		
		if (element instanceof OMRailTrack || element instanceof OMConveyor) {
			IOrderableContainer container2 = (IOrderableContainer) element;
			double length = RoadSegmentUtilities.getLength((ISegmentModel)container2);
			for (OMAbstractModelElement child : container2.getGraphicalChildren()) {
				// Stations are tested before the general IOffset case, so a station that also has
				// an offset uses this formula. With length 100, station offset 20 and station
				// length 10, the new offset is 90; it never goes below 0.
				if (child instanceof ConveyorSimpleStation) {
					ConveyorSimpleStation station = (ConveyorSimpleStation) child;
					double offset = Math.max(0., length - station.getOffset() + MaterialUtilities.getStationLength(station));
					cmd.addCommand(new PropertyCommand(container, child, "Offset", offset));
				}
				else if (child instanceof IOffset) {
					IOffset shape = (IOffset) child;
					// Other offset children are mirrored about the length, so offset 30 on length
					// 100 becomes 70.
					double offset = Math.abs(length - shape.getOffset());
					cmd.addCommand(new PropertyCommand(container, child, "Offset", offset));
				}
			}
		}
		
		if (element instanceof Road) {
			Road road = (Road) element;
			int backWard = RoadUtilities.getBackwardLanesCount(road);
			int forward = road.getForwardLanesCount();
			for (OMAbstractGraphicalElement child : road.getGraphicalChildren()) {
				if (child instanceof AbstractRoadMarkup) {
					AbstractRoadMarkup marking = (AbstractRoadMarkup) child;
					double length = RoadSegmentUtilities.getLength(road);
					// Every marking moves to the opposite side, so onForward is the side it ends
					// up on.
					boolean onForward = !marking.isOnForwardSide();
					// On a two-way road a bus stop skips this branch and falls to the last one,
					// which flips its side and mirrors its offset. Here, length 200, offset 50 and
					// stop length 20 give 130.
					if (child instanceof BusStop && backWard == 0) {
						BusStop busStop = (BusStop) child;
						double offset = Math.max(0., length - busStop.getOffset() - RoadUtilities.getBusStopLength(busStop, busStop));
						cmd.addCommand(new PropertyCommand(container, child, "Offset", offset));
					}
					else if (child instanceof OMRoadStopline) {
						OMRoadStopline line = (OMRoadStopline) child;
						cmd.addCommand(new PropertyCommand(container, child, "Offset", length - marking.getOffset()));
						// On a one-way road a stop line keeps its side and lanes, and only its
						// offset is mirrored.
						if (backWard != 0) {
							// Lanes are limited by the count on the side the line moves to. With 3
							// forward and 2 backward lanes, a stop line moving off the forward
							// side gets border 2, so left lane 3 becomes 2 and right lane 2
							// becomes 0.
							int border = onForward ? forward : backWard;
							if (line.getLeftLane() > border) {
								cmd.addCommand(new PropertyCommand(container, child, "Left Lane", border));
							}
							if (line.getRightLane() >= border) {
								cmd.addCommand(new PropertyCommand(container, child, "Right Lane", 0));
							}
							cmd.addCommand(new PropertyCommand(container, child, "On Forward Side", onForward));
						}
					}
					else {
						cmd.addCommand(new PropertyCommand(container, child, "On Forward Side", onForward));
						cmd.addCommand(new PropertyCommand(container, child, "Offset", length - marking.getOffset()));
					}
				}
			}
			// On a one-way road, stop lines tied to a junction are deleted, and new ones are
			// created when the road's current source is a junction.
			if (backWard == 0) {
				for (OMRoadStopline stop : road.getStopLines()) {
					if (stop.getJunction() != null) {
						cmd.addCommand(new DeleteCommand(stop));
					}
				}
				if (road.getSource() instanceof RoadJunction) {
					cmd.addCommand(new CreateStoplinesCommand((RoadJunction)road.getSource(), road));
				}
			}
			// Lane connectors are reset at each junction end only when the forward and backward
			// counts differ; with equal counts they are left as they are.
			if (backWard != forward) {
				if (road.getSource() instanceof RoadJunction) {
					cmd.addCommand(new ResetLaneConnectorsCommand((RoadJunction)road.getSource(), road));
				}
				if (road.getTarget() instanceof RoadJunction) {
					cmd.addCommand(new ResetLaneConnectorsCommand((RoadJunction)road.getTarget(), road));
				}
			}
		}

		AbstractProxyCommand changeDirectionCommand = new AbstractProxyCommand(getViewer().getContainerElement(),
				cmd) {
			@Override
			public void execute() {
				super.execute();
				// reset selection in viewer after refresh its content in undo/redo stack
        getOpenedEditor().getViewer().setForcedSelectionNotification(true);
        getOpenedEditor().getViewer().setSelectionToElement(ChangeDirectionAction.this.element, true);
			}
			     
      @Override
			protected void redoEpilogue() {
        super.redoEpilogue();
				// reset selection in viewer after refresh its content in undo/redo stack
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setForcedSelectionNotification(true);
            editor.getViewer().setSelectionToElement(ChangeDirectionAction.this.element, true);
        }
			}
			
      @Override
			protected void undoEpilogue() {
				super.undoEpilogue();
				// reset selection in viewer after refresh its content in undo/redo stack
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setForcedSelectionNotification(true);
            editor.getViewer().setSelectionToElement(ChangeDirectionAction.this.element, true);
        }
			}
		};
	
		// Every change above is only queued until this call runs the proxy, which labels the step
		// with the change-direction text.
		changeDirectionCommand.executeInStack(UiStrings.CHANGE_DIRECTION);
	}
}
