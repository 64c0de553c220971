package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * Statistics over the values of an expression or over the agents of a population.
 */
public class Statistics extends AbstractDataElement implements OMStatistics {

	private boolean discrete;

	public Statistics() {
		super();
	}

	@Override
	public String getValueCode() {
		return getCode("Value Code");
	}

	@Override
	public void setValueCode(String valueCode) {
		setCode("Value Code", valueCode);
	}

	@Override
	public boolean isDiscrete() {
		return discrete;
	}

	@Override
	public void setDiscrete(boolean discrete) {
		boolean old = this.discrete;
		this.discrete = discrete;
		firePropertyChange("Discrete", old, discrete);
	}
}
