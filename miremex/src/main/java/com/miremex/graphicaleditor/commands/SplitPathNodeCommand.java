/*
 * Splits a path at a point on its edge and connects the two parts to a node that already exists,
 * instead of creating a new node. execute records the original ends, points and node height, then
 * trims the path so it ends at the node. Unless the point is the path's first or last vertex,
 * execute also adds a clone running from the node to the old target and moves the node to the
 * clone's start height. End offsets and child updates are queued through addExtraCommand and run
 * inside the same transaction. undo and redo replay the recorded state, so execute must run first.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.SegmentOffsetUtilities;
import com.miremex.ui.ConnectionGeometry;

import java.util.ArrayList;
import java.util.List;

public class SplitPathNodeCommand <T extends OMAbstractMarkup & IPolylineModel<? extends OMPoint> & IConnection & ISegmentModel> extends AbstractCommand implements IHasExtraCommand {
	
	/**
	 * Follow-up commands in the order they were added; execute and redo run them forward, undo
	 * runs them in reverse.
	 */
	private List<ICommand> extraCommands = new ArrayList<ICommand>();
	private IContainer container5;
	private GPrecisionPoint connectionPoint;
	private T path;
	private GPointList originalPoints;
	private IConnectable originalTarget;
	private IConnectable originalSource;
	private T clonedPath;
	private IConnectable node;
	private GPointList newPoints;
	/**
	 * originalZ is read from the node at construction and newZ is the clone's z after the split;
	 * both apply only to nodes that have a z coordinate.
	 */
	private double originalZ;
	private double newZ;

	public SplitPathNodeCommand(OMAbstractContainerElement parent, T path, IConnectable node, OMPoint pointOnEdge) {
		super(parent);
		this.container5 = ObjModelUtils.getContainer(parent, path);
		this.path = path;
		this.node = node;
		if (node instanceof IXYZ) {
			originalZ = ((IXYZ)node).getZ();
		}
		// Held as a new precise point that is used for both the vertex search and the segment
		// search.
		this.connectionPoint = new GPrecisionPoint(pointOnEdge);
	}
	
	@Override
	public void undo() {
		// Extra commands are undone newest first, before the model is restored.
		for (int i = extraCommands.size()-1; i > -1; i--) {
			extraCommands.get(i).undo();
		}
		boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			removeElement(clonedPath);
			// Nothing is restored unless execute ran on a non-null path.
			if (originalPoints != null){
				path.setPointList(originalPoints);
				path.setSource(originalSource);
				path.setTarget(originalTarget);
				if (node instanceof IXYZ) {
					((IXYZ)node).setZ(originalZ);
				}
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
	public void redo() {
		boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			if (clonedPath != null) {
				container5.addModelElement(clonedPath);
			}
			// Points and target change only when a clone was made; a split at an end point changes
			// neither in execute.
			if (clonedPath != null && newPoints != null){
				path.setPointList(newPoints);
				path.setTarget(node);
			}
			if (clonedPath != null && node instanceof IXYZ) {
				((IXYZ)node).setZ(newZ);
			}
		}
		finally {
			if (transaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
		for(ICommand c : extraCommands) {
			 c.redo();
		}
		super.redo();
	}

	@Override
	public void execute() {
		boolean transaction =  MireMexWorkspace.getWorkspace().acquireTransaction();
		try 
		{
			if (path != null) {
				originalSource = path.getSource();
				originalTarget = path.getTarget();
				originalPoints = (GPointList)path.getPointList();
				
				GPointList newList = originalPoints.getCopy(); 
				// indexSplitter here holds the last point index, with three list entries per
				// point; the hit index is compared with 0 and with it to detect a split at an end.
				int indexSplitter = newList.size()/3 - 1;
				
				int deletePointsBeforeSplitNode = RoadSegmentUtilities.indexOfPoint(path, connectionPoint);
				boolean splitAtStartOrEndPoint = (deletePointsBeforeSplitNode == 0 || deletePointsBeforeSplitNode == indexSplitter );
				// Below -1 means no vertex matched, so the index of the enclosing segment is used;
				// whether the split is at an end is already fixed by then.
				if(deletePointsBeforeSplitNode < -1)
				{
					deletePointsBeforeSplitNode = RoadSegmentUtilities.indexOfSegment(connectionPoint, path, newList);
				}
				if (deletePointsBeforeSplitNode >= -1) {
					// newPoints keeps points up to the split index and newPathPointList keeps them
					// from it onward, so both share the split point; five points split at 2 give
					// points 0–2 and 2–4.
					newPoints = newList.getCopy(); 
					
					for(int i = (deletePointsBeforeSplitNode + 1)*3; i < newList.size(); i++)
					{
						newPoints.removePoint(newPoints.size() - 1);
					}
					GPointList newPathPointList = newList.getCopy();
					for(int i = 0; i < deletePointsBeforeSplitNode*3; i++)
					{
						newPathPointList.removePoint(0);
					}
								
					// A hit on an end point needs no clone, so the path keeps its points and its
					// ends.
					if (!splitAtStartOrEndPoint) {
						clonedPath = SplitCommand.createClone(path);
						GVector3D fp = ((GPointList3D)newPathPointList).getPoint3D(0);
						clonedPath.setX(path.getX() + fp.getX());
						clonedPath.setY(path.getY() + fp.getY());
						clonedPath.setZ(path.getZ() + fp.getZ());
						clonedPath.setPointList(ConnectionGeometry.toRelativePoints(newPathPointList));
						clonedPath.setSource(node);
						clonedPath.setTarget(originalTarget);
						clonedPath.setName(getCloneName());
						container5.addModelElement(clonedPath);
						path.setPointList(newPoints);
						path.setTarget(node);
						// The node moves to the clone's z, which is the path's z plus the z of the
						// first remaining point.
						if (node instanceof IXYZ) {
							newZ = clonedPath.getZ();
							((IXYZ)node).setZ(newZ);
						}						
					}
				}
				
				// This command is passed as the owner of any updates the helper adds.
				SplitCommand.addChildrenUpdateCommands(path, clonedPath, this);
				
				// offset stays null for any other pairing of node and path, and then no end is
				// offset.
				Double offset = null;
				if (node instanceof AbstractConveyorNode && path instanceof OMConveyor) {
					offset = MaterialUtilities.getConnectionOffset((OMConveyor)path, (AbstractConveyorNode)node);
				} else if (node instanceof PointNode && path instanceof Path) {
					offset = ((PointNode)node).getRadius();
				}
				if (offset != null) {
					// The path's target end and the clone's source end are offset at the node, and
					// the changes are queued through this command.
					SegmentOffsetUtilities.offsetEnd((ISegmentModel)path, offset, ConnectionGeometry.ConnectionEnd.TARGET, this);
					if (clonedPath != null) {
						SegmentOffsetUtilities.offsetEnd((ISegmentModel)clonedPath, offset, ConnectionGeometry.ConnectionEnd.SOURCE, this);
					}
				}
			}
			// Extra commands run inside the same transaction as the split.
			for (ICommand c : extraCommands) {
				c.execute();
			}
		}
		finally {
			if (transaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}
	
	/**
	 * Removes the clone from its actual parent and from container5, so it is gone from both even
	 * when they differ.
	 */
	private void removeElement(OMAbstractModelElement clonedPath2) {
		if (clonedPath2 != null) {
			if(clonedPath2.getParent() instanceof IContainer)
			{
				((IContainer)clonedPath2.getParent()).removeModelElement(clonedPath2);
			}
			container5.removeModelElement(clonedPath2);
		}
	}

	/**
	 * The clone takes a free name in container5 that is derived from the path's own name.
	 */
	private String getCloneName() {
		 String baseName = path.getName();
		 return container5.getFreeElementName(baseName);
	}

	/**
	 * Helpers that are handed this command append their commands here.
	 */
	@Override
	public void addExtraCommand(ICommand command) {
		extraCommands.add(command);
	}
}
