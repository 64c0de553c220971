/*
 * Temporarily replaces the viewer's feedback and handle figures with place figures from a subclass
 * and dims the view. activate saves and removes the current children, adds the places and shows
 * the dim layer; deactivate reverses this and clears every list. The viewer must be set before
 * activate.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.IFigure;

public abstract class PlacesHelper {
	
	private FigureCanvasViewer viewer;
	
	List<IFigure> places = new ArrayList<IFigure>();
	List<IFigure> feedbackSaved = new ArrayList<IFigure>();
	List<IFigure> handleSaved = new ArrayList<IFigure>();
	boolean active = true;
	
	public abstract void createPlaces(List<IFigure> places); 
	
	public void activate() {
		if (active) {
			saveAndRemoveChildren(getViewer().getFeedbackLayer(), feedbackSaved);
			saveAndRemoveChildren(getViewer().getHandleLayer(), handleSaved);
			createPlaces(places);
			for (IFigure place : places) {
				getViewer().getFeedbackLayer().add(place);
			}
			getViewer().showDimLayer(true);
		}
	}
	
	public void deactivate() {
		if (active) {
			for (IFigure place : places) {
				getViewer().getFeedbackLayer().remove(place);
			}
			restoreChildren(getViewer().getFeedbackLayer(), feedbackSaved);
			restoreChildren(getViewer().getHandleLayer(), handleSaved);
			getViewer().showDimLayer(false);
			places.clear();
			feedbackSaved.clear();
			handleSaved.clear();
		}
		// The flag is cleared even when already inactive, so after the first deactivate both
		// methods do nothing.
		active = false;
	}

	private void saveAndRemoveChildren(IFigure parent, Collection<IFigure> list) {
		// The children are copied into the list first and removal walks that copy, so removing
		// from the parent doesn't disturb the loop.
		list.addAll(parent.getChildren());
		for (IFigure child : list) {
			if (parent.getChildren().contains(child)) {
				parent.remove(child);
			}
		}
	}
	
	private void restoreChildren(IFigure parent, Collection<IFigure> list) {
		for (IFigure child : list) {
			if (!parent.getChildren().contains(child)) {
				parent.add(child);
			}
		}
	}

	public FigureCanvasViewer getViewer() {
		return viewer;
	}

	public void setViewer(FigureCanvasViewer viewer) {
		this.viewer = viewer;
	}	

}
