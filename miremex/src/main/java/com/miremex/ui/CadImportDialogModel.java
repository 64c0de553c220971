package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The CAD drawing that the CAD import dialog converts, with the settings chosen in it.
 */
public class CadImportDialogModel {

	private final OMCADDrawing drawing;
	private final CadImportSettings settings = new CadImportSettings();

	public CadImportDialogModel(OMCADDrawing drawing) {
		this.drawing = drawing;
	}

	/**
	 * The names of the drawing's layers, in its order.
	 */
	public List<String> getLayerNames() {
		List<String> names = new ArrayList<>();
		for (OMCADLayer layer : drawing.getLayers()) {
			names.add(layer.getName());
		}
		return names;
	}

	public CadImportSettings getSettings() {
		return settings;
	}
}
