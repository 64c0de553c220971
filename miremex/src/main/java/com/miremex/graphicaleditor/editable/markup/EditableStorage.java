/*
 * Adapts an OMStorage for editing. Size maps to the storage width and to a total height that
 * depends on the storage type. When cells are defined by width, a new width snaps to a whole
 * number of cells. connect runs connectSource and then connectTarget, and both store in the model
 * the path found at the storage's connection point. The source path is only looked up for
 * twoAisles storages; for other types it is cleared. findPath searches paths and networks on the
 * current level of the active object class that contains the origin.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.PointDistanceUtilities;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableStorage extends AbstractGraphicalEditable<OMStorage>  implements
		Connection, IOriginable, IResizable, IRotatable{
	private OMAbstractModelElement origin;
	/**
	 * Reused array; each getCenterDelta call overwrites the values from the previous call.
	 */
	private double[] centerDelta = new double[]{0, 0};
	
	public EditableStorage(OMStorage storage) {
		super(storage);
		// The origin starts as the storage itself; findPath later uses it to locate the parent
		// active object class.
		setOrigin(storage);
	}

	@Override
	public OMAbstractModelElement getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement aOrigin) {
		origin = aOrigin;
	}	
	
	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getWidth(), getHeight());
	}
	
	@Override
	public void setSize(Dimension newSize) {
		setSize(newSize.preciseWidth(), newSize.preciseHeight());
	}
	
	@Override
	public void setSize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}
	
	@Override
	public double getHeight() {
		double height = 0;
		// oneAisle and twoAisles report only the storage height; any type not listed here yields
		// 0.
		switch(model.getType()){
			case oneAisle:
				height = model.getHeight();
				break;
			case twoAisles:
				height = model.getHeight();
				break;
			case twoStorages:
				// For example, a height of 10, an aisle of -8 and a right height of 12 give 30,
				// because abs counts a negative aisle by its size.
				height = model.getHeight() + Math.abs(model.getAisleHeight())  + model.getRightHeight();
				break;
			default:
				break;
		}
		return height;
	}

	@Override
	public void setHeight(double ah) {
		if(this.model.getType() == StorageTypeEnum.twoStorages){
			// For twoStorages only the aisle absorbs the change, and both storages keep their
			// heights. For example, a new height of 30 with 10 and 12 gives an aisle of 8. Because
			// of the lower bound, a height below 22 yields an aisle of 0.
			double data = Math.max(0, ah - model.getHeight() - model.getRightHeight());
			this.model.setAisleHeight(data);
		}else{
			// For every other type, the whole new height goes to the storage itself.
			this.model.setHeight(ah);
		}
	}

	@Override
	public double getWidth() {
		return this.model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		// With NUMBER_OF_CELLS, the width is stored exactly as given.
		if(model.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS){
			model.getNumberOfCells();
			model.setWidth(width);
		}else if(model.getCellsDefinitionType() == StorageCellsDefinitionTypeEnum.CELL_WIDTH){
			double cellWidth = model.getCellWidth();
			if(cellWidth != 0){
				// The width snaps down to whole cells: 95 with cells of 20 gives 4 cells, so 80.
				// abs makes -95 give 80 too. A width under one cell, or a cell width of 0, leaves
				// the width unchanged, and so do definition types not listed here.
				int cellCount = (int)Math.abs(width/cellWidth);
				if(cellCount != 0){
					double autoWidth = cellCount * cellWidth;
					model.setWidth(autoWidth);
				}
			}
		}
	}
	
	public double getAisleHeght() {
		return model.getAisleHeight();
	}
	
	public double getStorageHeght(){
		return model.getHeight();
	}
	
	public void setStorageHeght(double h){
		model.setHeight(h);
	}
	
	public boolean isAisleBelow(){
		return model.isAisleBelow();
	}
	
	public void setAisleBelow(boolean is){
		model.setAisleBelow(is);
	}

	public void setAisleHeght(double ah) {
		// Only the magnitude is stored, so -5 becomes 5.
		double bdata = Math.abs(ah);
		this.model.setAisleHeight(bdata);
	}
	public double getRightAisleHeight(){
		return model.getRightAisleHeight();
	}
	public void setRihtAisleHeight(double ah){
		model.setRightAisleHeight(ah);
	}

	public double getRightStorageHeight(){
		return model.getRightHeight();
	}

	public void setRightStorgeHeight(double ah){
		model.setRightHeight(ah);
	}
	
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = getWidth()/2;
		centerDelta[1] = getHeight()/2;
		return centerDelta;
	}
	
	@Override
	public float getRotation() {
		return model.getRotation();
	}

	@Override
	public void setRotation(float newAngle) {
		model.setRotation(newAngle);
	}

	@Override
	public void connect(Set<OMAbstractModelElement> affected) {
		// The point argument is null because the path lookup uses the storage's own connection
		// points, not a dropped point.
		connectSource(null, affected);
		connectTarget(null, affected);
	}

	@Override
	public void drop(Set<OMAbstractModelElement> affected) {
		// The target link is cleared unless the target is among the affected elements. The source
		// link is left as it is.
		if(!affected.contains(model.getTarget())){
			model.setTarget(null);
		}
	}

	@Override
	public boolean isSourceConnected() {
		// This always reports no source connection and has no source point, whatever the model
		// holds; the link itself lives in the model's source.
		return false;
	}

	@Override
	public Point getSourcePoint() {
		return null;
	}

	@Override
	public void setSourcePoint(Point point) {
	}

	@Override
	public boolean isTargetConnected() {
		// This always reports no target connection and has no target point; the model's target
		// holds the link.
		return false;
	}

	@Override
	public Point getTargetPoint() {
		return null;
	}

	@Override
	public void setTargetPoint(Point point) {
	}

	@Override
	public IConnectable getSource() {
		return model.getSource();
	}

	@Override
	public IConnectable getTarget() {
		return model.getTarget();
	}

	@Override
	public void connectSource(Point point, Set<OMAbstractModelElement> affected) {
		Path newPath = null;
		// Only twoAisles storages look up a source path. For any other type newPath stays null, so
		// an existing source is cleared.
		if(model.getType() == StorageTypeEnum.twoAisles){
			model.getY();
			Math.abs(getAisleHeght());
			newPath = findPath(model, false);
		}
		// Reference comparison; the model is written only when the path actually changes.
		if (model.getSource() != newPath){
			model.setSource(newPath);
		}
		
	}

	@Override
	public void connectTarget(Point point, Set<OMAbstractModelElement> affected) {
		// The target path is looked up for every storage type, and a miss stores null.
		Path newPath = findPath(model, true);
		if (newPath != model.getTarget()){
			model.setTarget(newPath);
		}
	}

	/**
	 * Finds the first path on the current level of the parent agent type that passes through
	 * the storage's connection point, or null if there is none.
	 */
	private Path findPath(OMStorage storage, boolean toTarget) {
		// toTarget selects which connection point of the storage is used. A null point means no
		// path.
		double[] p = PointDistanceUtilities.getConnectionPoint(storage, toTarget);
		if (p == null) 
			return null;
		
		// With no parent active object class, nothing is searched and the result is null.
		OMActiveObjectClass aoc = ModelUtilities.getParentAoc(getOrigin());
		if(aoc != null){
			for (Object curve : ObjModelUtils.collectElements(aoc.getCurrentLevel(), Path.class, OMNetwork.class)) {
				Path path = (Path) curve;
				// The hit tolerance is half the line width, but never below 1: a width of 6 gives
				// 3, and a width of 1 gives 1. The first match in collection order wins.
				if (RoadSegmentUtilities.containsPoint(path, p[0], p[1], Math.max(path.getLineWidth() / 2, 1))){
					return (Path)curve;
				}
			}
		}
		return null;
	}
}
