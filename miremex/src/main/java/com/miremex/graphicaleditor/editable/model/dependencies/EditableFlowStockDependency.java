/*
 * Wraps a FlowStockDependenceConnection so the editor can read and rewire it: setSource and
 * setTarget pass straight to the model, and the four coordinate getters read the x or y of the
 * connection's endpoints. Each getter casts its endpoint to Variable, so both endpoints must be
 * set to Variables before coordinates are read, or the call throws a null or cast exception.
 */
package com.miremex.graphicaleditor.editable.model.dependencies;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import java.util.Set;

/**
 * Adapts FlowStockDependenceConnection model
 */

public class EditableFlowStockDependency implements IEditable, INotClonable{
	
	private FlowStockDependenceConnection model;
	
	public EditableFlowStockDependency(FlowStockDependenceConnection connection){
		model = connection;
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}

	@Override
	public FlowStockDependenceConnection getModel() {
		return model;
	}

	@Override
	public void setModel(OMAbstractModelElement model) {
		// A model of any other type is ignored and the current connection is kept, whereas
		// EditablePlainDependency throws in the same case.
		if(model instanceof FlowStockDependenceConnection){
			this.model = (FlowStockDependenceConnection)model;
		}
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
