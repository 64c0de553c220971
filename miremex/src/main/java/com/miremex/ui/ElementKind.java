/*
 * Element kinds, each carrying a display label; five labels come from WizardMessages and two are
 * fixed English strings.
 */
package com.miremex.ui;

public enum ElementKind {
	PATH(WizardMessages.mh),
	ROAD(WizardMessages.ce),
	CONVEYOR(WizardMessages.da),
	RAIL(WizardMessages.gg),
	WALL(WizardMessages.hc),
	POLYGONAL_NODE("polygonal node"),
	RECTANGULAR_WALL("rectangular wall")
	;
	private String label;
	private ElementKind(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
}
