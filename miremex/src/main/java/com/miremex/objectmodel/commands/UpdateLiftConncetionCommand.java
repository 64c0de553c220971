/*
 * Moves the ends of a connection that starts or ends on a lift onto connection points on that
 * lift. On the first execute, each lift-attached end is recomputed and written into a copy of the
 * point list. The copy is then turned into property commands, which go into an extra-command
 * holder. Later execute, undo and redo calls run that holder, and further commands can be added to
 * it from outside.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.ui.SegmentMarkupUtilities;
import com.miremex.ui.ConnectionEndCommands;
import com.miremex.ui.CommandGeometry;

import java.util.List;
import java.util.Set;

import org.javatuples.Pair;

public class UpdateLiftConncetionCommand implements ICommand, IHasExtraCommand {
	
	private HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();
	
	/**
	 * Makes the geometry run only once; later execute calls only rerun the commands already
	 * collected.
	 */
	private boolean executed = false;
	private OMAbstractGraphicalElement element;

	public UpdateLiftConncetionCommand(OMAbstractGraphicalElement element) {
		this.element = element;
	}

	@Override
	public void redo() {
		extraCommands.redo();
	}

	@Override
	public void undo() {
		extraCommands.undo();
	}

	@Override
	public void execute() {
		if (!executed) {
			executed = true;
			
			// only a connection has end points to move onto the lift
			if(element instanceof IConnection) {
				IConnection con = (IConnection) element;
	        	GPointList pointList = (GPointList) ((IPolylineModel) element).getPointList();
	        	
	        	// New end points are written into this copy while the original list stays
	        	// unchanged for reading, so computing the target end never sees the new source
	        	// point.
	        	GPointList oldPointList = pointList.getCopy();
	        	if(con.getSource() instanceof Lift) {
	        		Lift lift = (Lift) con.getSource();
	        		updateEndPoint(pointList, oldPointList, lift, true);
	        	}
	        	if(con.getTarget() instanceof Lift) {
	        		Lift lift = (Lift) con.getTarget();	
	        		updateEndPoint(pointList, oldPointList, lift, false);
	        	}
	        	
	        	// The copy with the new ends becomes property pairs, one command each, applied to
	        	// the element.
	        	List<Pair<String, Object>> propertyPairs = ConnectionEndCommands.pointListValues(element, oldPointList);
	    		propertyPairs.stream()
	    			.map(pair -> ConnectionEndCommands.createCommand(pair, element))
	    			.forEach(cmd -> extraCommands.addExtraCommand(cmd));
			}
			
		}
		extraCommands.execute();
	}

	/**
	 * Finds the connection point on the lift for the source or target end and writes it into oldPointList
	 */
	private void updateEndPoint(GPointList pointList, GPointList oldPointList, Lift lift, boolean setSource) {
		GPrecisionPoint newSourcePoint = new GPrecisionPoint();
		GPrecisionPoint newSource = new GPrecisionPoint();
		
		// The source end is read at index 0 and the target end at size-3, counted on the original
		// list.
		int insertIndex = (setSource ? 0 : pointList.size() - 3);
		
		LiftConnectionHelper helper = new LiftConnectionHelper(lift);
		pointList.getPoint(newSourcePoint, insertIndex);
		// The end point is converted into container coordinates so it can be compared with the
		// lift's geometry.
		CommandGeometry.toContainer(newSourcePoint, element);
		
		helper.findConnectionPoint(newSource, newSourcePoint);
		// The found lift point is shifted by the element's position with a factor of -1.0 before
		// it is stored in the point list.
		CommandGeometry.translateByPosition(newSource, element, -1.0);
		
		SegmentMarkupUtilities.setSegmentPoint(insertIndex, newSource, oldPointList);
	}

	@Override
	public String getCommandName() {
		return extraCommands.getCommandName();
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(element);
	}

	@Override
	public void addExtraCommand(ICommand command) {
		extraCommands.addExtraCommand(command);		
	}

}
