package com.miremex.views.problem;

/**
 * Problems filter type for problem view
 */
public enum ProblemsFilterTypeEnum {
	/**
	 * Only all lets the view hide itself when no problems remain.
	 */
	all, //show the problems for whole workspace
	bySelection, //show the problems for selected elements
	byModel //show the problems for the model corresponding to selected elements
}
