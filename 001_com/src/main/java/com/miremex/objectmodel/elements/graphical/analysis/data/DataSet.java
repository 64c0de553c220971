package com.miremex.objectmodel.elements.graphical.analysis.data;

/**
 * A data set: (x, y) pairs collected from two expressions, keeping the latest samples.
 */
public class DataSet extends AxisDataElement implements OMDataSet {

	private long samplesToKeep;

	public DataSet() {
		super();
	}

	@Override
	public long getSamplesToKeep() {
		return samplesToKeep;
	}

	@Override
	public void setSamplesToKeep(long samplesToKeep) {
		long old = this.samplesToKeep;
		this.samplesToKeep = samplesToKeep;
		firePropertyChange("Samples To Keep", old, samplesToKeep);
	}
}
