/*
 * Point editor for GIS drops that can also show a places layer. With hasPlaces set, a helper adds
 * a figure over the agent type's GIS map, scaled to the current zoom. activate attaches the helper
 * to the viewer and hides the viewer's own dim layer before activating the base editor. deactivate
 * shuts the helper down before the base editor. Without hasPlaces the helper stays null and only
 * the base behaviour runs.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.GISPointEditor;
import com.miremex.graphicaleditor.edit.PlacesHelper;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.tools.DimFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;

import java.util.List;

import org.eclipse.draw2d.IFigure;

public class GISDropEditor extends GISPointEditor {

	PlacesHelper placesHelper;

	public GISDropEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
	}

	public GISDropEditor(OMAbstractModelElement element, IEditable editable, boolean hasPlaces) {
		super(element, editable);
		if (hasPlaces) {
			placesHelper = new PlacesHelper() {

				@Override
				public void createPlaces(List<IFigure> figures) {
					OMAbstractContainerElement containerElement = getViewer().getContainerElement();
					// Places are drawn only for an agent-type container that has a GIS map;
					// otherwise the figure list is left unchanged.
					if (containerElement instanceof OMActiveObjectClass) {
						OMActiveObjectClass agentType = (OMActiveObjectClass) containerElement;
						OMGISMap map = ObjModelUtils.findGISMap(agentType);
						if (null != map) {
							DimFigure placesFigure = new DimFigure(map);
							figures.add(placesFigure);
							// Applies the current zoom at once so the new figure matches the
							// view's scale.
							placesFigure.zoomChanged(getViewer().getZoomManager().getZoom());
						}
					}
				}

			};
		}
	}

	@Override
	public void activate() {
		if (null != placesHelper) {
			placesHelper.setViewer(getViewer());
			placesHelper.activate();
			// The viewer's dim layer is hidden only when the places helper is present.
			getViewer().showDimLayer(false);
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (null != placesHelper) {
			placesHelper.deactivate();
		}
		super.deactivate();
	}

}
