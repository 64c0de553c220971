package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A model element shown in the presentation (a parameter, variable, event, statechart ...), as
 * the code generator stores it in the element descriptors of a class: its type, name, whether
 * its label shows, its static data ("key:value|key:value"), whether it is public, and its index.
 */
@MireMexInternalAPI
public class ModelElementDescriptor implements Serializable {

	private static final long serialVersionUID = 2290573880617096404L;

	public final ModelElementType type;
	public final String name;
	public final boolean showLabel;
	public final String staticData;
	public final boolean isPublic;
	public final int index;

	public ModelElementDescriptor(ModelElementType type, String name, boolean showLabel, String staticData, boolean isPublic, int index) {
		this.type = type;
		this.name = name;
		this.showLabel = showLabel;
		this.staticData = staticData;
		this.isPublic = isPublic;
		this.index = index;
	}
}
