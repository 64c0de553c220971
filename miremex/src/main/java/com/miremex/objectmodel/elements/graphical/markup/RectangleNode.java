package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

/**
 * A rectangular node of a network: paths end at its sides; a library block may control it (the
 * material handling node with access and speed restrictions).
 */
public class RectangleNode<N extends OMNetwork> extends AbstractRectangleMarkup implements OMRectangleNode<N> {

	private OMLibraryElementController libraryController;

	public RectangleNode() {
		super();
	}

	public RectangleNode(String name) {
		super(name);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.NodeDescriptor";
	}

	@Override
	public String getInputGenericParameterName() {
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public N getNetwork() {
		return getParent() instanceof OMNetwork network ? (N) network : null;
	}
}
