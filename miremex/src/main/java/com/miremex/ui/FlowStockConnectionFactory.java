package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;

/**
 * Creates the flow-stock dependences that diagrams of old model files hold.
 */
public class FlowStockConnectionFactory {

	private FlowStockConnectionFactory() {
	}

	/**
	 * @param direct whether the flow runs into the target (true) or out of it (false)
	 */
	public static FlowStockDependenceConnection createConnection(DynamicVariable source, DynamicVariable target, boolean direct) {
		return new FlowStockDependenceConnection(source, target, direct);
	}
}
