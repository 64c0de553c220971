/*
 * Wraps a PlainDependenceConnection the same way the flow-stock adapter does: setSource and
 * setTarget forward to the model, and the coordinate getters cast each endpoint to Variable and
 * read its x or y. Coordinates can be read only once both endpoints are set to Variables;
 * otherwise a null endpoint or the cast throws.
 */
package com.miremex.graphicaleditor.editable.model.dependencies;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.util.Set;

/**
 * Adapts PlainDependenceConnection model
 */

@Deprecated
public class EditablePlainDependency implements IEditable{
	
	private PlainDependenceConnection model;
	
	public EditablePlainDependency(PlainDependenceConnection connection){
		model = connection;
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	@Override
	public PlainDependenceConnection getModel() {
		return model;
	}

	@Override
	public void setModel(OMAbstractModelElement model) {
		// Replacing the model with another element type fails with a RuntimeException, so the
		// wrapped connection is never swapped for an element of the wrong type.
		if(model instanceof PlainDependenceConnection){
			this.model = (PlainDependenceConnection)model;
		}else{
			throw new RuntimeException("Model should be instance of PlainDependenceConnection");
		}
	}
	
	public void setDistance(int dist){
	}
	
	public int getDistance(){
		return 0;
	}

	public void setSource(Variable source){
		model.setSource(source);
	}
	
	public void setTarget(Variable target){
		model.setTarget(target);
	}
	
	public double getSourceX(){
		return ((Variable)model.getSource()).getX();
	}
	
	public double getSourceY(){
		return ((Variable)model.getSource()).getY();
	}
	
	public double getTargetX(){
		return ((Variable)model.getTarget()).getX();
	}
	
	public double getTargetY(){
		return ((Variable)model.getTarget()).getY();
	}
	
}
