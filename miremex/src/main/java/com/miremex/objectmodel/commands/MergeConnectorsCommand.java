/*
 * Joins two connectors into one polyline. calculateNewValues copies both point lists, shifts each
 * into a shared space, and orients them so they meet end to start. It drops the joint when it adds
 * no bend and then concatenates the lists, handing the result to the superclass through
 * newPointList, newX and newY. getAbsolutePointList reruns that calculation and exposes the list
 * before normalization.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.ui.CommandGeometry;
import com.miremex.ui.SegmentedPointLists;

public class MergeConnectorsCommand extends AbstractMergeCommand<OMConnector> {

	private GPointList absolutePointList;
	
	public MergeConnectorsCommand(OMConnector inPath, OMConnector outPath, boolean inReversed, boolean outReversed) {
		this.inPath = inPath;
		this.outPath = outPath;
		this.inReversed = inReversed;
		this.outReversed = outReversed;
	}
	
	@Override
	protected void calculateNewValues() {
		// Shifting each copy by its connector's X and Y puts both lists in one coordinate space
		// before they are joined.
		GPrecisionPoint inTranslatePoint = new GPrecisionPoint(inPath.getX(), inPath.getY());
		GPrecisionPoint outTranslatePoint = new GPrecisionPoint(outPath.getX(), outPath.getY());
		
		GPointList inPointList = (GPointList) inPath.getPointList().getCopy();
		GPointList outPointList = (GPointList) outPath.getPointList().getCopy();
		
		inPointList.translate(inTranslatePoint);
		outPointList.translate(outTranslatePoint);
		
		// The reversals orient the lists so that the in list's last point meets the out list's
		// first point.
		if (inReversed) {
			inPointList.reverse();
		}
		
		if (outReversed) {
			outPointList.reverse();
		}
		
		GPrecisionPoint a = new GPrecisionPoint();
		GPrecisionPoint b = new GPrecisionPoint();
		GPrecisionPoint c = new GPrecisionPoint();
		GPrecisionPoint d = new GPrecisionPoint();
				
		// Both lists need at least two points: a and b are the in list's last two points, and c
		// and d are the out list's first two.
		inPointList.getPoint(a, inPointList.size() - 2);
		inPointList.getPoint(b, inPointList.size() - 1);
		outPointList.getPoint(c, 0);
		outPointList.getPoint(d, 1);
		
		double angle = CommandGeometry.angleAt(b, c, a);
		double angle2 = CommandGeometry.angleAt(b, d, a);
		
		// When both angles count as straight, the joint point is removed from each list, so the
		// merged line has no extra vertex there; otherwise every point is kept.
		if (CommandGeometry.isStraight(angle) && CommandGeometry.isStraight(angle2)) {
			inPointList.removePoint(inPointList.size() - 1);
			outPointList.removePoint(0);
		}
		
		for (int i=0; i<outPointList.size(); i++) {
			inPointList.addPoint(outPointList.getPoint(i));
		}
		
		// Reversing again restores the in connector's original direction for the merged result.
		if (inReversed) {
			inPointList.reverse();
		}
		// Copied before normalization, so it keeps the translated coordinates.
		absolutePointList = inPointList.getCopy();
		
		
		// The merged connector is placed at the first point of the joined list.
		OMPoint firstNodePosition = inPointList.getFirstPoint();
		newPointList = SegmentedPointLists.normalize(inPointList);
		newX = firstNodePosition.preciseX();
		newY = firstNodePosition.preciseY();
	}
	
	/**
	 * Recomputes everything on each call instead of returning a stored list.
	 */
	public GPointList getAbsolutePointList() {
		calculateNewValues();
		return absolutePointList;
	}

}
