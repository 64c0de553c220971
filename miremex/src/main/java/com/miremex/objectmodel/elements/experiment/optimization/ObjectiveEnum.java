package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * The two directions an optimization objective can take: minimize or maximize.
 */
public enum ObjectiveEnum {
	MINIMIZE,
	MAXIMIZE
}
