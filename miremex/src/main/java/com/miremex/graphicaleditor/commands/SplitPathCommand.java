/*
 * Splits an existing segment path at the point where the end of a newly drawn or edited path lands
 * on it, inserts a node there and attaches the drawn path's end to that node. The constructor
 * finds which path is hit and the exact point. execute runs doIt inside a workspace transaction:
 * it trims the hit path, creates the node and, for a hit in the middle, adds a clone that carries
 * the remaining points. Follow-up edits such as end offsets, stoplines, lane connectors and z
 * changes are queued in extraCommands and run after the main edit. redo and undo replay the fields
 * that doIt fills, so execute must run before either.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.HasExtraCommandImpl;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GStraight;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.SegmentOffsetUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ConnectionGeometry;
import com.miremex.util.EclipseGeometry;

import java.util.List;

/**
 * The intersection bound lets the hit path, the drawn path and the clone each be used as markup,
 * polyline, connection and segment model without further checks.
 */
public class SplitPathCommand<T extends OMAbstractMarkup & IPolylineModel<?> & IConnection & ISegmentModel> extends AbstractCommand implements IHasExtraCommand {
	
	/**
	 * Queue of follow-up commands filled by doIt, updateAdjacentGeometry and addExtraCommand; they
	 * execute last in doIt, undo before the model changes are reverted, and redo after those
	 * changes are reapplied.
	 */
	protected HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();
	
	/**
	 * The existing path whose point list is cut; null when the drawn path's end is not attached to
	 * a segment model, and then doIt only runs the extra commands.
	 */
	protected T pathToSplit;
	/**
	 * The drawn path whose end is reattached to the new node; it comes from createCommand's
	 * created instance when there is one, else from editablePath's origin.
	 */
	protected T originPath;
	/**
	 * Second half of the split path, holding the points from the split point onward; stays null
	 * when the split falls on the first or last point.
	 */
	private T clonedPath;
	protected IContainer container;
	/**
	 * Set to container in the constructor and used only by redo to re-add the node.
	 */
	protected IContainer nodeParent;
	protected OMAbstractGraphicalElement newNode;
	protected ConnectionGeometry.ConnectionEnd type;
	/**
	 * Location of the drawn path's end, used for both the vertex search and the segment search on
	 * pathToSplit.
	 */
	protected GPrecisionPoint connectionPoint = new GPrecisionPoint();
	protected CreateCommand createCommand;
	protected EditableConnectableSegments<? extends IConnectable> editablePath;
	
	/**
	 * Point list of pathToSplit before the split, restored by undo together with initialSource and
	 * initialTarget.
	 */
	private GPointList originalPoints;
	protected IConnectable initialTarget;
	protected IConnectable initialSource;
	/**
	 * Points left on pathToSplit after trimming; non-null only if a split index was found, and
	 * redo uses that as its sign that the split happened.
	 */
	private GPointList keptPoints;
	/**
	 * Ends of pathToSplit right after doIt, which redo reapplies.
	 */
	private IConnectable savedTarget;
	private IConnectable savedSource;
	
	public SplitPathCommand(
		OMAbstractContainerElement parent, 
		EditableConnectableSegments<? extends IConnectable> path, 
		ConnectionGeometry.ConnectionEnd type) 
	{
		super(parent);
		container = ObjModelUtils.getContainer(parent, path.getModel());
		nodeParent = container;
		editablePath = path;
		this.type = type;
		if (type == null)
		{
			throw new IllegalArgumentException("Unknown type");
		}
		// The element attached at the chosen end of the drawn path; only a segment model can be
		// split, so any other end leaves pathToSplit null.
		IConnectable createNodeAt = type.getEnd((IConnection)path.getModel());
		pathToSplit = createNodeAt instanceof ISegmentModel ? (T)createNodeAt : null;
		
		connectionPoint.setLocation(EclipseGeometry.toPoint(path.getSpecificEndPoint(type)));
	}

	public SplitPathCommand(
		OMAbstractContainerElement parent, 
		EditableConnectableSegments<? extends IConnectable> path,
		ConnectionGeometry.ConnectionEnd type, 
		CreateCommand createCommand) 
	{
		this(parent, path, type);
		this.createCommand = createCommand;
	}

	@Override
	public void redo() {
		// Only the call that actually opened the transaction ends it, so a command running inside
		// an outer transaction leaves that transaction open.
		boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			// Reapplies in the reverse order of undo's removals: node first, then the clone, then
			// the stored ends and point list.
			if (newNode != null && nodeParent != null) {
				nodeParent.addModelElement(newNode);
			}
			if (clonedPath != null) {
				container.addModelElement(clonedPath);
			}
			if (keptPoints != null) {
				type.setEnd((IConnection) originPath, (IConnectable) newNode);
				editablePath.setSpecificEnd(type, (IConnectable) newNode);
				// doIt trims the point list only when a clone takes the rest, so a split at an end
				// point leaves the points unchanged.
				if (clonedPath != null) {
					pathToSplit.setPointList(keptPoints);
				}
				pathToSplit.setTarget(savedTarget);
				pathToSplit.setSource(savedSource);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (transaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
		// Extra commands are redone after the model edits, so they act on the reconnected
		// elements.
		extraCommands.redo();
	}

	/**
	 * Removes the element from the container that actually holds it and then from this command's
	 * container too, so it is gone from both even when they differ.
	 */
	private void removeElement(OMAbstractModelElement element) {
		if (element != null) {
			if(element.getParent() instanceof IContainer)
			{
				((IContainer)element.getParent()).removeModelElement(element);
			}
			container.removeModelElement(element);
		}
	}

	@Override
	public void undo() {
		// Extra commands are undone first, while the split geometry they were created against is
		// still in place.
		extraCommands.undo();
		boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			removeElement(newNode);
			removeElement(clonedPath);
			
			// originalPoints is set only when pathToSplit existed, so after an execute that split
			// nothing there is nothing to restore here.
			if (originalPoints != null){
				pathToSplit.setPointList(originalPoints);
				pathToSplit.setSource(initialSource);
				pathToSplit.setTarget(initialTarget);
			}
		}
		finally {
			if (transaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
		super.undo();
	}

	@Override
	public void execute() {
		boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			doIt();
		} finally {
			if (transaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	/**
	 * Performs the split inside execute's transaction and records every value that redo and undo
	 * later replay.
	 */
	protected void doIt() {
		if(pathToSplit != null)
		{
			initialSource = pathToSplit.getSource();
			initialTarget = pathToSplit.getTarget();
			originalPoints = (GPointList)pathToSplit.getPointList();
			if (createCommand != null && createCommand.getCreatedInstance() != null) {
				originPath = ((T)createCommand.getCreatedInstance());
			} else {
				originPath = (T)editablePath.getOrigin();
			}
			// The drawn path's end is detached before the point search and reattached to the new
			// node once that node exists.
			type.setEnd((IConnection) originPath, (IConnectable) null);
			editablePath.setSpecificEnd(type, null);
			GPointList newList = (GPointList)pathToSplit.getPointList().getCopy();
			int indexSplitter = RoadSegmentUtilities.indexOfPoint(pathToSplit, connectionPoint);
			// Three list entries make one point, so size()/3 - 1 is the last point index; 12
			// entries give points 0 to 3 and a maxIndex of 3.
			int maxIndex = newList.size()/3 - 1;
			// Only an exact hit on the first or last vertex counts as an end split; this is
			// decided before the segment fallback, which never changes it.
			final boolean splitAtStartOrEndPoint = indexSplitter == 0 || indexSplitter == maxIndex;
			// A result below -1 means no vertex matched, so the index of the segment containing
			// the point is used instead; -1 itself is accepted as an index.
			if (indexSplitter < -1) {
				indexSplitter = RoadSegmentUtilities.indexOfSegment(connectionPoint, pathToSplit, newList);
			}
			if (indexSplitter >= -1){
				// keptPoints keeps points 0 to indexSplitter and newPathPointList keeps
				// indexSplitter onward, so both share the split point; with four points and index
				// 1, the hit path keeps points 0–1 and the clone gets points 1–3.
				keptPoints = newList.getCopy();
				for(int i = (indexSplitter + 1) * 3; i < newList.size(); i++)
				{
					keptPoints.removePoint(keptPoints.size() - 1);
				}
				GPointList newPathPointList = newList.getCopy();
				for(int i = 0; i < indexSplitter*3; i++)
				{
					newPathPointList.removePoint(0);
				}
				// The node is placed exactly at the drawn end and added to the container before
				// any path is connected to it.
				newNode = createSplitNode(splitAtStartOrEndPoint);
				newNode.setX(connectionPoint.preciseX());
				newNode.setY(connectionPoint.preciseY());
				if (newNode instanceof PointNode) {
					((PointNode)newNode).setFakeNode(true);
				}
				newNode.setShowLabel(false);
				container.addModelElement(newNode);
				if (!splitAtStartOrEndPoint)
				{
					// Stored points are relative to the path position, so the clone starts at the
					// hit path's origin plus the first remaining point, and toRelativePoints
					// rebases the points to that start.
					clonedPath = SplitCommand.createClone(pathToSplit);
					GVector3D fp = ((GPointList3D) newPathPointList).getPoint3D(0);
					clonedPath.setX(pathToSplit.getX() + fp.getX());
					clonedPath.setY(pathToSplit.getY() + fp.getY());
					clonedPath.setZ(pathToSplit.getZ() + fp.getZ());
					clonedPath.setPointList(ConnectionGeometry.toRelativePoints(newPathPointList));
					// The clone runs from the new node to the hit path's old target, while the hit
					// path is cut back so that it ends at the node.
					clonedPath.setSource((IConnectable) newNode);
					clonedPath.setTarget(initialTarget);
					clonedPath.setName(generateCloneName());
					container.addModelElement(clonedPath);
					pathToSplit.setPointList(keptPoints);
					pathToSplit.setTarget((IConnectable) newNode);
				}
				else {
					// Index 0 means the first point was hit, so the node becomes the source;
					// otherwise the last point was hit and the node becomes the target.
					if (indexSplitter == 0) {
						pathToSplit.setSource((IConnectable) newNode);
					}
					else {
						pathToSplit.setTarget((IConnectable) newNode);
					}
				}
				type.setEnd((IConnection) originPath, (IConnectable) newNode);
				editablePath.setSpecificEnd(type, (IConnectable) newNode);
			}
			// Read after all reconnections, so redo restores exactly these ends.
			savedTarget = pathToSplit.getTarget();
			savedSource = pathToSplit.getSource();
			SplitCommand.addChildrenUpdateCommands(pathToSplit, clonedPath, this);
			updateAdjacentGeometry();
			// When the drawn path's height differs, a queued property change sets it to the hit
			// path's z, so the change is undone and redone with the other extras.
			if (originPath.getZ() != pathToSplit.getZ()) {
				addExtraCommand(PropertyChangeCommandFactory.createCommand(originPath, "z", pathToSplit.getZ()));
			}
		}
		// Runs outside the pathToSplit check, so commands added through addExtraCommand also run
		// when nothing was split.
		extraCommands.execute();
	}

	/**
	 * Offsets the ends of the clone, the hit path and the drawn path at the new node by a distance
	 * that depends on the node kind; each offsetEnd call receives extraCommands, so its changes
	 * join the queued follow-up commands.
	 */
	private void updateAdjacentGeometry() {
		if(pathToSplit instanceof OMConveyor) {
			double toSplitAt = MaterialUtilities.getConnectionOffset((OMConveyor)pathToSplit, (AbstractConveyorNode)newNode);
			double newPathAt = MaterialUtilities.getConnectionOffset((OMConveyor)originPath, (AbstractConveyorNode)newNode);
			
			if (clonedPath != null) {
				SegmentOffsetUtilities.offsetEnd((ISegmentModel)clonedPath, newPathAt, ConnectionGeometry.ConnectionEnd.SOURCE, extraCommands);
			}
			
			SegmentOffsetUtilities.offsetEnd((ISegmentModel)pathToSplit, newPathAt, ConnectionGeometry.ConnectionEnd.endOf(pathToSplit, newNode), extraCommands);
			SegmentOffsetUtilities.offsetEnd((ISegmentModel)originPath, toSplitAt, type, extraCommands);
		}
		if(pathToSplit instanceof Path && newNode instanceof PointNode) {
			// For a plain path meeting a point node, the node's radius is the distance used for
			// every path.
			double offset = ((PointNode)newNode).getRadius();
			
			if (clonedPath != null) {
				SegmentOffsetUtilities.offsetEnd((ISegmentModel)clonedPath, offset, ConnectionGeometry.ConnectionEnd.SOURCE, extraCommands);
			}
			
			SegmentOffsetUtilities.offsetEnd((ISegmentModel)pathToSplit, offset, ConnectionGeometry.ConnectionEnd.endOf(pathToSplit, newNode), extraCommands);
			SegmentOffsetUtilities.offsetEnd((ISegmentModel)originPath, offset, type, extraCommands);
		}
		if (pathToSplit instanceof OMRoad) {
			OMRoad clonedRoad = (OMRoad)clonedPath;
			OMRoad eSplitted = (OMRoad)pathToSplit;
			OMRoad n = (OMRoad)originPath;
			
			OMRoadNetwork eSplittedNetwork = RoadUtilities.getNetwork(eSplitted);
			OMRoadNetwork nNetwork = RoadUtilities.getNetwork(n);
			// Lane width defaults to the hit road's network; when both networks exist, the one
			// with more graphical children wins and a tie takes the larger width, so 4 children
			// against 6 picks the drawn road's network.
			double laneWidth = RoadUtilities.getLaneWidth(eSplittedNetwork);
			if (eSplittedNetwork != null && nNetwork != null) {
				int eSplittedCount = eSplittedNetwork.getGraphicalChildren().size();
				int nCount = nNetwork.getGraphicalChildren().size();
				if (nCount > eSplittedCount) {
					laneWidth = RoadUtilities.getLaneWidth(nNetwork);
				} else if (eSplittedCount == nCount) {
					laneWidth = Math.max(laneWidth, RoadUtilities.getLaneWidth(nNetwork));
				}
			}
			// The widest of the three roads, with a missing clone counted as 0, sets the offset at
			// two thirds of that width: widths 6, 9 and 7.5 give 9 and an offset of 6.
			double maxRoadWidth = Math.max(
				Math.max(clonedRoad != null ? RoadUtilities.getRoadWidth(clonedRoad, laneWidth) : 0.0, 
				RoadUtilities.getRoadWidth(n, laneWidth)),
				RoadUtilities.getRoadWidth(eSplitted, laneWidth)
			); 
			double offset = maxRoadWidth * 2.0/3.0;
			
			RoadJunction junction = null;
			if (newNode instanceof RoadJunction) {
				junction = (RoadJunction) newNode;
			}
			
			if (clonedRoad != null) {
				SegmentOffsetUtilities.offsetEnd((ISegmentModel)clonedPath, offset, ConnectionGeometry.ConnectionEnd.SOURCE, extraCommands);
			
				// When the hit road used to end at a junction, that junction now meets the clone,
				// so the clone's stoplines and the junction's lane connectors to both roads are
				// rebuilt.
				if (initialTarget instanceof RoadJunction)
				{
					RoadJunction e = (RoadJunction)initialTarget;
					extraCommands.addExtraCommand(new UpdateStoplinesCommand(clonedRoad));
					extraCommands.addExtraCommand(new ResetLaneConnectorsCommand(e, (OMRoad)pathToSplit));
					extraCommands.addExtraCommand(new ResetLaneConnectorsCommand(e, clonedRoad));
				}
			} else if (junction != null) {
				junction.setFakeNode(true);
			}
			
			SegmentOffsetUtilities.offsetEnd((ISegmentModel)pathToSplit, offset, ConnectionGeometry.ConnectionEnd.endOf(pathToSplit, newNode), extraCommands);
			SegmentOffsetUtilities.offsetEnd((ISegmentModel)originPath, offset, type, extraCommands);

			// Stoplines of both roads, and the new junction's lane connectors and stoplines, are
			// rebuilt after the end offsets are queued.
			extraCommands.addExtraCommand(new UpdateStoplinesCommand(eSplitted));
			extraCommands.addExtraCommand(new UpdateStoplinesCommand(n));
			extraCommands.addExtraCommand(new ResetLaneConnectorsCommand(junction));
			extraCommands.addExtraCommand(new CreateStoplinesCommand(junction));
		}
	}

	/**
	 * Chooses the node class from the drawn path's model type, not from the hit path's type, and
	 * creates the node in container.
	 */
	private OMAbstractGraphicalElement createSplitNode(boolean splitAtStartOrEndPoint) {
		Class<?> pathType = editablePath.getModel().getClass();
		final Class<?> newNodeType;
		if (OMRailTrack.class.isAssignableFrom(pathType)) {
			newNodeType = RailroadSwitch.class;
		}
		else if (OMRoad.class.isAssignableFrom(pathType)) {
			newNodeType = RoadJunction.class;
		}
		else if (OMConveyor.class.isAssignableFrom(pathType)) {
			// A conveyor ending on another conveyor's end point gets a conveyor point node.
			if (splitAtStartOrEndPoint) {
				newNodeType = ConveyorPointNode.class;
			}
			else {
				List<RoadSegment> pathSegments = ((Conveyor)editablePath.getModel()).getSegments();
				RoadSegment splittedSegment = RoadSegmentUtilities.findSegment((ISegmentModel)pathToSplit, (OMPoint)connectionPoint);
				RoadSegment createSegment = type.getEndSegment(pathSegments);
				GStraight straightSplitted = new GStraight(splittedSegment.getStartPoint(), splittedSegment.getEndPoint());
				GStraight straightCreated = new GStraight(createSegment.getStartPoint(), createSegment.getEndPoint());
				// The angle between the hit segment and the drawn conveyor's end segment decides
				// the node: within 3 degrees of perpendicular gives a transfer table, anything
				// else a turntable; 88.5 gives a deviation of 1.5 and a transfer table, 80 gives
				// 10 and a turntable.
				double angleDegrees = straightSplitted.getAngle(straightCreated);
				double deviation = Math.abs(90.0 - angleDegrees);
				boolean isTransferTableAddedInMiddle = deviation < 3.0;
				if (isTransferTableAddedInMiddle) {
					newNodeType = TransferTable.class;
				}
				else {
					newNodeType = Turntable.class;
				}
			}		
		} else {
			newNodeType = PointNode.class;
		}
		OMAbstractGraphicalElement newNode = (OMAbstractGraphicalElement)ElementCreator.createElement(newNodeType, container);
		return newNode;
	}

	/**
	 * The clone takes the first free name in the container that is derived from the drawn path's
	 * name.
	 */
	private String generateCloneName() {
		String baseName = originPath.getName();
		return container.getFreeElementName(baseName);
	}

	/**
	 * Lets helpers that are handed this command, such as addChildrenUpdateCommands, queue
	 * follow-up commands into extraCommands.
	 */
	@Override
	public void addExtraCommand(ICommand command) {
		extraCommands.addExtraCommand(command);
	}
}
