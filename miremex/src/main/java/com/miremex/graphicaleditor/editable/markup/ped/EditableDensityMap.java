/*
 * Lets the editor resize a pedestrian density map. Width and height are read and written on the
 * model as given, with no conversion between pixels and units. The map serves as its own origin,
 * which is set once in the constructor.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableDensityMap extends AbstractGraphicalEditable<DensityMap>
	implements IOriginable, IResizable {

	/**
	 * Holds the model itself after construction, unless setOrigin replaces it.
	 */
	private OMAbstractModelElement origin;	
	
	public EditableDensityMap(DensityMap model) {
		super(model);
		setOrigin(model);
	}
		
	@Override
	public OMAbstractModelElement getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement origin) {
		this.origin = origin;		
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setSize(size.preciseWidth(), size.preciseHeight());				
	}

	@Override
	public void setSize(double width, double height) {
		model.setWidth(width);
		model.setHeight(height);		
	}

	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double height) {
		model.setHeight(height);		
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(width);		
	}

	/**
	 * There is one array per instance, refilled and returned on every call, so a caller holding an
	 * earlier result sees it change. A 40 by 20 map gives {20, 10}.
	 */
	private double[] centerDelta = {0.0, 0.0};
	@Override
	public double[] getCenterDelta() {				
		centerDelta[0] = model.getWidth() / 2.0; 
		centerDelta[1] = model.getHeight() / 2.0;
		return centerDelta;
	}
	


}
