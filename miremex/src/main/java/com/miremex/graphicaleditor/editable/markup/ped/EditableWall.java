/*
 * Edits a wall as segments that can be normalised, snapping points onto other walls when asked.
 * Validation checks only the six-point case and fails when the first and fourth points coincide.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableSegments;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;

import java.util.Collection;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableWall extends EditableSegments<Wall> implements INormalizablePolylineModel, IValidateable {
  
	/**
	 * The walls used for snapping. It stays null until setWalls is called, so setWalls must come
	 * before snap.
	 */
	private Collection<OMAbstractWall> walls;
  
  public EditableWall(Wall model) {
	  super(model);
  }
	
	public void setWalls(Collection<OMAbstractWall> walls) {
		this.walls = walls;
	}
	
	public void snap(PrecisionPoint point) {
	  // Hands the origin element, the point and the wall collection to the path helper; the point
	  // passed in is the one that gets adjusted.
	  PathHelper.snapToWall(getOrigin(), point, walls);
	}
	
	@Override
	public boolean validate(Set<OMAbstractModelElement> allElements){
		// With six points, a wall whose first and fourth points are equal is rejected; every other
		// size passes.
		if (model.getPointList().size() == 6) {
      return !getPoint(0).equals(getPoint(3));
		}
		return true;
	}
}
