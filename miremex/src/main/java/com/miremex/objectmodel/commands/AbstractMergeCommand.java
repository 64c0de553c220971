/*
 * Merges one connection path (outPath) into another (inPath) as an undoable command. execute
 * captures inPath's position, point list and endpoints, outPath's endpoints and outPath's
 * container. It then has the subclass compute newPointList, newX, newY and the reversed flags.
 * mergePaths applies them: inPath takes the new geometry and one of outPath's endpoints, and
 * outPath is disconnected and removed from its container. undo restores the captured values and
 * re-adds outPath, while redo reruns mergePaths with the values already computed.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

public abstract class AbstractMergeCommand <T extends OMAbstractGraphicalElement &IPolylineModel & IConnection> implements ICommand {

	//Positioning
	protected IContainer pathParent; //reference to the path's parent
	/**
	 * Subclasses must set inPath and outPath before execute, since setInitialValues reads both.
	 */
	protected T inPath; //the reference to the main path
	protected T outPath; //reference to the path merged into the main path
	protected double inPathX; //original X position of the inPath
	protected double inPathY; //original Y position of the inPath
	protected double newX;
	protected double newY;
	//Connections
	protected IConnectable inPathSource;
	protected IConnectable inPathTarget;
	protected IConnectable outPuathSource;
	protected IConnectable outPathTarget;
	//Points:
	protected GPointList pointList;
	protected GPointList newPointList;
	//Reversed points:
	protected boolean inReversed;
	protected boolean outReversed;

	
	protected void setInitialValues(){
		inPathX = inPath.getX();
		inPathY = inPath.getY();
		pointList = (GPointList) inPath.getPointList();
		inPathSource = inPath.getSource();
		inPathTarget = inPath.getTarget();
		outPuathSource = outPath.getSource();
		outPathTarget = outPath.getTarget();
		// The container is captured before mergePaths removes outPath, so undo knows where to add
		// it back; it is null when outPath's parent is not a container.
		pathParent = getContainer(outPath);
	}
	
	public void undo() {
		// endTransaction is called only when acquireTransaction returned true for this call, so a
		// transaction already open elsewhere is left running.
		boolean tLocked = MireMexWorkspace.getWorkspace().acquireTransaction();
		try{
			//Positioning
			inPath.setPointList(pointList);
			inPath.setX(inPathX);
			inPath.setY(inPathY);
			//Connections
			inPath.setSource(inPathSource);
			inPath.setTarget(inPathTarget);
			outPath.setSource(outPuathSource);
			outPath.setTarget(outPathTarget);
			if(null != pathParent)
				pathParent.addModelElement(outPath);
		} finally {
			if (tLocked){
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}


	public void redo() {
		boolean tLocked = MireMexWorkspace.getWorkspace().acquireTransaction();
		try{
			mergePaths();
		} finally {
			if (tLocked){
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}
	
	protected abstract void calculateNewValues();
	
	protected void mergePaths(){
		//update points
		inPath.setPointList(newPointList);

		//update position
		inPath.setX(newX);
		inPath.setY(newY);

		//update connections
		IConnectable newSource = null;
		// The endpoint taken from outPath is its source when outReversed is set and its target
		// otherwise. It replaces inPath's source when inReversed is set and its target otherwise.
		// With neither flag set, inPath's target becomes outPath's target.
		if (outReversed)
			newSource = outPath.getSource();
		else
			newSource = outPath.getTarget();
		if (inReversed)
			inPath.setSource(newSource);
		else
			inPath.setTarget(newSource);

		//delete out path element
		outPath.setTarget(null);
		outPath.setSource(null);
		if(null != pathParent)
		    pathParent.removeModelElement(outPath);
	}

	public void execute() {
		boolean tLocked = MireMexWorkspace.getWorkspace().acquireTransaction();
		try{
			setInitialValues();
			calculateNewValues();
			mergePaths();
		} finally {
			if (tLocked){
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	public String getCommandName() {
		return "";
	}
	
	/**
	 * Returns null when the parent is missing or is not an IContainer, since instanceof is false
	 * for null.
	 */
	public static IContainer getContainer(OMAbstractModelElement path){
		IContainer result = null;
		OMAbstractModelElement parent = path.getParent();
		if (parent instanceof IContainer){
			result = (IContainer)parent;
		}
		return result;
	}
	
	@Override
	public final Set<OMModel> getModels() {
		// Uses the container captured by execute, so the result depends on execute having run.
		return ModelUtilities.getAMEModels((OMAbstractModelElement) pathParent);
	}

}
