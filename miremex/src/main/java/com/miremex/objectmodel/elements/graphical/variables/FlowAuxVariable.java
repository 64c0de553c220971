package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A formula variable of a system dynamics diagram of an earlier version that may stand for a flow:
 * its flow-stock connections name the stocks it fills and drains. Reading such a model turns it
 * into a {@link com.miremex.objectmodel.elements.graphical.connections.Flow} or an auxiliary variable.
 */
public class FlowAuxVariable extends AbstractFormulaVariable {

	private boolean flow;

	public FlowAuxVariable() {
		super();
	}

	public boolean isFlow() {
		return flow;
	}

	public void setFlow(boolean flow) {
		boolean old = this.flow;
		this.flow = flow;
		firePropertyChange("Flow", old, flow);
	}
}
