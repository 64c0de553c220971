package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A ground: the name a level had in models before 8.4.9 (the model converter renames grounds to
 * levels). It holds the markup placed on it as a level does.
 */
public class Ground extends Level {

	public Ground() {
		super();
	}

	public Ground(String name) {
		super(name);
	}
}
