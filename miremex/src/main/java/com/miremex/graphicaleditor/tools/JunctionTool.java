/*
 * Edits the lane connectors of one road junction. Activation fills elementToState. With a chosen
 * road end and lane, it holds every connector from or to that lane, and pairs that are missing
 * from the junction are created and marked fake. Without a chosen road end, it holds only the
 * existing connectors. The real connector figures are hidden behind feedback while the tool is
 * active, and one handle per lane of each connected road is placed on the feedback layer. Clicks
 * change a connector's state or switch to a new tool for another lane, and commit turns the add
 * and remove states into one compound command.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback.OMState;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.markup.road.LaneConnectorFigure;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.ElementNamePrefixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.events.MouseEvent;

public class JunctionTool extends AbstractElementSelectionTool<OMLaneConnector> {
	/**
	 * Filled by createHandles during activate and removed from the feedback layer in deactivate.
	 */
	private List<RoadJunctionHandle> handles = new ArrayList<>();
	private RoadJunction junction;

	private boolean rightLane;
	/**
	 * Stays null with the one-argument constructor, which makes activate load only existing
	 * connectors and leaves every handle inactive.
	 */
	private RoadEnd roadEnd;
	private int index;

	public JunctionTool(RoadJunction junction) {
		super(junction);
		this.junction = junction;
	}

	public JunctionTool(RoadJunction junction, RoadEnd roadEnd, int index, boolean rightLane) {
		this(junction);
		this.roadEnd = roadEnd;
		this.rightLane = rightLane;
		this.index = index;
	}

	public JunctionTool(RoadJunction junction, RoadJunctionHandle handle) {
		this(junction);
		this.roadEnd = handle.getRoadEnd();
		this.rightLane = handle.isRightLane();
		this.index = handle.getIndex();
	}

	/**
	 * The match is directional and uses identity: a connector from A lane 0 to B lane 1 does not
	 * match a query from B lane 1 to A lane 0. Returns null when nothing matches.
	 */
	private OMLaneConnector findLaneConnector(OMRoad source, OMRoad target, int sourceLane, int targetLane) {
		List<OMLaneConnector> laneConnectors = (List<OMLaneConnector>) (List) junction.getLaneConnectors();
		for (OMLaneConnector l : laneConnectors) {
			if (l.getSource() == source && l.getTarget() == target && sourceLane == l.getSourceLane()
					&& targetLane == l.getTargetLane()) {
				return l;
			}
		}
		return null;
	}

	@Override
	public void activate(ToolManager manager) {
		// The predicate returns true for every element except this junction.
		disabler = e -> e != junction;

		if (roadEnd != null) {
			List<RoadEnd> roadEnds = new ArrayList<>();

			// Incoming roads get road ends built with false and outgoing roads with true, the same
			// as in createHandles.
			for (IConnection connection : (Collection<IConnection>) (Collection) junction.getIncomingConnections()) {
				if (connection instanceof OMRoad) {
					roadEnds.add(new RoadEnd((OMRoad) connection, junction, false));
				}
			}

			for (IConnection connection : (Collection<IConnection>) (Collection) junction.getOutgoingConnections()) {
				if (connection instanceof OMRoad) {
					roadEnds.add(new RoadEnd((OMRoad) connection, junction, true));
				}
			}

			for (RoadEnd re : roadEnds) {
				// A right lane acts as the source and is paired with each backward lane of every
				// road end; for example, index 1 against an end with two backward lanes looks up
				// lanes (1,0) and (1,1). Otherwise the lane is the target of each forward lane.
				if (rightLane) {
					for (int i = 0; i < re.getBackwardLanesCount(); i++) {
						OMLaneConnector l = findLaneConnector(roadEnd.getElement(), re.getElement(),
								index, i);
						OMState st = OMState.exist;
						if (l == null) {
							// A missing pair is created but marked fake, and commit only creates
							// connectors whose state has become add.
							l = RoadUtilities.createLaneConnector(junction, roadEnd, re, index, i);
							st = OMState.fake;
						}
						elementToState.put(l, st);
					}
				} else {
					for (int i = 0; i < re.getForwardLanesCount(); i++) {
						OMLaneConnector l = findLaneConnector(re.getElement(), roadEnd.getElement(), i,
								index);
						OMState st = OMState.exist;
						if (l == null) {
							l = RoadUtilities.createLaneConnector(junction, re, roadEnd, i, index);
							st = OMState.fake;
						}
						elementToState.put(l, st);
					}
				}
			}

		} else
			for (OMLaneConnector e : (List<OMLaneConnector>) (List) junction.getLaneConnectors()) {
				elementToState.put(e, OMState.exist);
			}

		super.activate(manager);

		for (OMAbstractModelElement element : elementToState.keySet()) {
			createFeedback(element);
			changeFeedbackState(element, elementToState.get(element));
		}

		// Existing connectors reuse the viewer's figure, while fake ones get a fresh
		// LaneConnectorFigure because they have no figure in the map.
		for (OMLaneConnector l : elementToState.keySet()) {
			AbstractFigure fig = getViewer().getFigureManager().getFigureMap().get(l);
			if (elementToState.get(l) == OMState.exist) {
				figures.put(l, fig);
			} else {
				fig = new LaneConnectorFigure((LaneConnector) l);
				fig.update();
				figures.put(l, fig);
			}
		}

		// Real connector figures stay hidden while the tool is active, and deactivate makes them
		// visible again.
		setConnectorsVisible(false);

		createHandles();
		// Applies the current zoom to the new handles and to every figure, including the fresh
		// ones.
		zoomChanged(zoom);
	}

	private void setConnectorsVisible(boolean value) {
		for (OMLaneConnector l : (List<OMLaneConnector>) (List) junction.getLaneConnectors()) {
			IFigure f = getViewer().getFigureManager().getFigureByModelElement(l);
			if (f != null) {
				f.setVisible(value);
			}
		}
	}

	protected void createHandles() {
		EditableRoadJunction j = new EditableRoadJunction(junction);
		RoadJunction RoadJunction = junction;
		for (IConnection c : (Collection<IConnection>) (Collection) RoadJunction.getIncomingConnections()) {
			if (c instanceof OMRoad) {
				RoadEnd re = new RoadEnd((OMRoad) c, RoadJunction, false);
				addHandles(re, j);
			}
		}

		for (IConnection c : (Collection<IConnection>) (Collection) RoadJunction.getOutgoingConnections()) {
			if (c instanceof OMRoad) {
				RoadEnd re = new RoadEnd((OMRoad) c, RoadJunction, true);
				addHandles(re, j);
			}
		}

		for (RoadJunctionHandle h : handles) {
			// Only the handle for the chosen road, side and lane index is active, and none is
			// active when no road end was given.
			h.setActive(roadEnd != null && h.getRoadEnd().getElement() == roadEnd.getElement()
					&& h.isRightLane() == rightLane && h.getIndex() == index);
			h.setScale(zoom);
			getViewer().getFeedbackLayer().add(h);
		}
	}

	private void addHandles(RoadEnd re, EditableRoadJunction j) {
		// Forward lanes give handles flagged true, which isRightLane reports later, and backward
		// lanes give handles flagged false; an end with two forward lanes and one backward lane
		// yields three handles.
		for (int i = 0; i < re.getForwardLanesCount(); i++) {
			RoadJunctionHandle h = new RoadJunctionHandle(j, re, i, true);
			handles.add(h);
		}

		for (int i = 0; i < re.getBackwardLanesCount(); i++) {
			RoadJunctionHandle h = new RoadJunctionHandle(j, re, i, false);
			handles.add(h);
		}
	}

	@Override
	public void deactivate() {
		setConnectorsVisible(true);
		for (IFigure f : handles) {
			getViewer().getFeedbackLayer().remove(f);
		}
		super.deactivate();
	}

	private RoadJunctionHandle findHandle(Point location) {
		for (RoadJunctionHandle h : handles) {
			// Returns the first visible hit in list order: incoming roads come before outgoing
			// ones, and forward lanes before backward ones.
			if (h.isVisible() && h.containsPoint(location.x, location.y, 1)) {
				return h;
			}
		}

		return null;
	}

	@Override
	public boolean mouseDown(MouseEvent e) {
		if (e.button == MOUSE_RIGHT_BUTTON) {
			// The right-button press point is recorded only in context-menu mode, so that
			// mouseMove can start panning from it.
			if (CONTEXT_MENU_TYPE)
				panningTool.rememberPressPoint(e);
		} else if (e.button == MOUSE_LEFT_BUTTON) {
			translateEvent(e);
			RoadJunctionHandle h = findHandle(pointAbsolute);

			if (h != null) {
				// Pending changes are committed before this tool is replaced by one focused on the
				// clicked handle's lane.
				commit();
				JunctionTool tool = new JunctionTool(junction, h);
				getViewer().getToolManager().setActiveTool(tool);
				return false;
			}

			// Handles are hit-tested with pointAbsolute and elements with point, and a click on
			// anything other than a lane connector commits the changes and exits.
			OMAbstractModelElement element = findElement(point);
			if (!(element instanceof OMLaneConnector)) {
				finish();
				return false;
			}

			OMLaneConnector laneConnector = (OMLaneConnector) element;

			OMState state = elementToState.get(laneConnector);
			// The state is advanced by clicked(), and commit later acts only on the add and remove
			// states.
			elementToState.put(laneConnector, state.clicked());
			setCurrentElement(laneConnector, true);
		}
		return false;
	}

	@Override
	public boolean mouseDoubleClick(MouseEvent e) {
		finish();
		return super.mouseDoubleClick(e);
	}

	@Override
	public void finish() {
		commit();
		exit();
	}

	private void commit() {
		CompoundCommand command = new CompoundCommand();

		OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(junction);
		// The connectors in the add state are counted so that one call reserves exactly that many
		// free names, which the loop takes in order through i.
		int countAdd = (int) elementToState.keySet().stream().filter(t -> elementToState.get(t) == OMState.add).count();
		List<String> freeElementNames = parent.getFreeElementNames(ElementNamePrefixes.LANE_CONNECTOR, countAdd);

		int i = 0;
		for (OMLaneConnector element : elementToState.keySet()) {
			switch (elementToState.get(element)) {
			case add:
				element.setName(freeElementNames.get(i++));
				command.addCommand(PropertyChangeCommandFactory.createCreateCommand(junction, element));
				break;
			case remove:
				command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(element));
				break;
			default:
				// do nothing
				break;
			}
		}
		// All creations and deletions run as a single compound command on the workspace stack.
		MireMexWorkspace.getCommandStack().execute(command);
	}

	@Override
	public boolean zoomChanged(double factor) {
		for (RoadJunctionHandle h : handles) {
			h.setScale(factor);
		}

		// Only figures that implement ZoomListener are told about the new zoom.
		for (OMAbstractModelElement e : figures.keySet()) {
			if (figures.get(e) instanceof ZoomListener) {
				((ZoomListener) figures.get(e)).zoomChanged(factor);
			}
		}

		return super.zoomChanged(factor);
	}

	@Override
	public boolean mouseMove(MouseEvent e) {
		// Once panning starts, the move is consumed before any handle hit test is made.
		if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(e)) {
			return true;
		} else {
			translateEvent(e);

			RoadJunctionHandle h = findHandle(pointAbsolute);

			if (h != null) {
				// Over a handle, the handle cursor is shown and both performMouseMove and the
				// superclass handling are skipped.
				setCursor(MireMexCursors.GE_HANDLE);
				return false;
			} else {
				performMouseMove(point);
			}
			return super.mouseMove(e);
		}
	}
}
