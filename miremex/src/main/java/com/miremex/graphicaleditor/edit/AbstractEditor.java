/*
 * Base editor that manages satellites: other model elements edited alongside the main one, each
 * paired with an editable copy. activate gives every satellite a feedback figure on the viewer's
 * feedback layer and starts satellitesCommand listening to each editable model. It also registers
 * a zoom listener that rescales the feedbacks and a property listener that copies changes from
 * each satellite element to its editable model. deactivate removes all of these and clears both
 * maps. The union of the feedback bounds can be frozen with useBoundsCache while the satellites
 * change.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.MixedPropertyChangeCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractEditor
implements IEditor
{
	private FigureCanvasViewer viewer;
	/**
	 * Keys are the satellite elements, values their editables; may be null until setSatellites is
	 * called, and deactivation empties the map passed in rather than replacing it.
	 */
	protected Map<OMAbstractModelElement, IEditable> satellitesToEditables;
	/**
	 * Holds only satellites for which FeedbackFactory returned a feedback, so it can have fewer
	 * keys than satellitesToEditables.
	 */
	protected Map<OMAbstractModelElement, IFeedback> satellitesToFeedbacks = new HashMap<OMAbstractModelElement, IFeedback>();
	/**
	 * Listens to the editable models during activation; createSatelletesCommand swaps it for a
	 * fresh instance.
	 */
	protected MixedPropertyChangeCommand satellitesCommand;
	
	private boolean activated;
	
	public abstract EditCommand createCommand();
	
	protected void setSatellites(Map<OMAbstractModelElement, IEditable> map) {
		satellitesToEditables = map;
	}
	
	protected Map<OMAbstractModelElement, IEditable> getSatellites() {
		return satellitesToEditables;
	}
	
	private boolean boundsCacheEnabled = false;
	private Rectangle boundsCache = null;
	
	/**
	 * Makes getSatellitesArea() return the cached value
	 * until called again with <b>false</b>
	 * 
	 * @param value whether the cache is used
	 */
	public void useBoundsCache(boolean value) {
		// The snapshot is taken while the flag is still false, so getSatellitesArea computes it
		// instead of returning the old cache.
		if(value) {
			boundsCache = getSatellitesArea();
		}
		this.boundsCacheEnabled = value;
	}
	
	/**
	 * Returns the union of all feedback bounds, or null when there are no feedbacks. Example:
	 * bounds (0,0,10,10) and (20,5,5,5) give (0,0,25,15).
	 */
	protected Rectangle getSatellitesArea() {		
		if(boundsCacheEnabled) {
			return boundsCache;
		}
		
		// Without this reset an uncached call would keep growing the previous result.
		boundsCache = null;
		Iterator<OMAbstractModelElement> iter = satellitesToFeedbacks.keySet().iterator();
		while (iter.hasNext()) {		
			OMAbstractModelElement el = iter.next();
			if (boundsCache != null) {
				boundsCache.union(satellitesToFeedbacks.get(el).getBounds());
			} else {
				// The first rectangle is copied so later unions do not change the feedback's own
				// bounds.
				boundsCache = satellitesToFeedbacks.get(el).getBounds().getCopy();
			}	
		}
		return boundsCache;
	}
	
	public boolean isActivated() {
		return activated;
	}
	
	public void activate() {
		addSatelliteFeedbacks();
		activated = true;
	}

	protected void addSatelliteFeedbacks() {		
		// Without a viewer no feedback or listener is added and satellitesCommand is left
		// unchanged.
		if (getViewer() == null) {
			return;
		}

		// update other selected models feedbacks
		if (satellitesToEditables != null && satellitesToEditables.size() > 0) {
			satellitesCommand = new MixedPropertyChangeCommand(getContainerElement());
			Iterator<OMAbstractModelElement> iter = satellitesToEditables.keySet().iterator();
			while (iter.hasNext()) {
				OMAbstractModelElement el = iter.next();
				IEditable editable = satellitesToEditables.get(el);
				satellitesCommand.startListen(editable.getModel());
				IFeedback feedback = FeedbackFactory.createFeedback(satellitesToEditables.get(el));
				if (feedback != null) {
					// Set to null here and set again by updateFeedbackOperation below, which also
					// clears the wrong-operation flag.
					feedback.setOperationClass(null, true);
					getViewer().getFeedbackLayer().add(feedback);
					satellitesToFeedbacks.put(el, feedback);
				}
				// The listener goes on the satellite element itself, not on its editable model.
				ModelUtilities.addPropertyChangeListener(el, modelListener);
			}
			getViewer().getZoomManager().addZoomListener(zoomListener);
			// Applies the current zoom at once, since the listener only reacts to later changes.
			zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
			updateFeedbackOperation(null, false);
			getViewer().getFeedbackLayer().repaint();
		}
	}

	public void deactivate() {
		removeSatelliteFeedbacks();
		activated = false;
	}
	
	protected void removeSatelliteFeedbacks() {
		// Nothing is undone if activation never built satellitesCommand, but the relations below
		// are removed in every case.
		if (satellitesCommand != null && getViewer() != null && satellitesToEditables != null && satellitesToEditables.size() > 0) {
			for (Iterator<OMAbstractModelElement> iterator = satellitesToEditables.keySet().iterator(); iterator.hasNext();) {
				OMAbstractModelElement model = iterator.next();
				satellitesCommand.stopListen(satellitesToEditables.get(model).getModel());
				IFeedback feedback = satellitesToFeedbacks.get(model);
				if (feedback != null) {
					getViewer().getFeedbackLayer().remove(feedback);
				}
				ModelUtilities.removePropertyChangeListener(model, modelListener);
			}
			getViewer().getZoomManager().removeZoomListener(zoomListener);
			// A following activate finds no satellites unless setSatellites supplies a new map.
			satellitesToEditables.clear();
			satellitesToFeedbacks.clear();
			getViewer().getFeedbackLayer().repaint();
		}
		
		RelationManager.removeRelations();
	}

	public void reactivate() {
		// An inactive editor stays inactive.
		if (isActivated()) {
			deactivate();
			activate();
		}
	}
	
	public FigureCanvasViewer getViewer() {
		return viewer;
	}

	public void setViewer(FigureCanvasViewer viewer) {
		this.viewer = viewer;
	}
	
	/**
	 * The activate argument is passed on as each feedback's wrong-operation flag, not as an
	 * activation switch.
	 */
	public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean activate) {
		if (satellitesToFeedbacks != null && satellitesToFeedbacks.size() > 0) {
			Iterator<OMAbstractModelElement> iter = satellitesToFeedbacks.keySet().iterator();
			while (iter.hasNext()) {
				OMAbstractModelElement element = iter.next();
				IFeedback feedback = satellitesToFeedbacks.get(element);
				feedback.setOperationClass(operationClass, true);
				feedback.setOperationIsWrong(activate);
			}
		}
	}
	
	/**
	 * Normalizes each satellite editable against the given one, moves listening from the current
	 * satellitesCommand to a fresh command, and tells the old command to replace each editable
	 * model by its satellite element. Returns the old command, or null when there was none or it
	 * recorded nothing. Requires satellitesToEditables to be non-null.
	 */
	protected MixedPropertyChangeCommand createSatelletesCommand(IEditable editable) {		
		if (satellitesToEditables.size() == 0) {
			return null;
		}
		
		OMAbstractContainerElement parent = getContainerElement();
		
		MixedPropertyChangeCommand cmd = new MixedPropertyChangeCommand(parent);
		MixedPropertyChangeCommand old = satellitesCommand;

		Iterator iter = satellitesToEditables.entrySet().iterator();
		while (iter.hasNext()) {
		   Map.Entry entry = (Map.Entry)iter.next();
		   if (entry.getValue() instanceof INormalizable) {		   	   
			   ((INormalizable)entry.getValue()).normalize(editable);		   		
		   }
		   if (old != null) {
			   OMAbstractModelElement element = ((IEditable)entry.getValue()).getModel();
			   // Listening moves to the new command only if the old one was still listening.
			   if (old.isListening()) {
				   old.stopListen(element);
				   cmd.startListen(element);
			   }
			   old.replaceElement(element, (OMAbstractModelElement) entry.getKey());
		   }
		}		
		this.satellitesCommand = cmd;
		
		return old == null || old.isEmpty() ? null : old;
	}
	
	public void activateSimple() {
		activate();
	}
	
	public void setContainer(OMAbstractContainerElement container) {
		
	}
	 
	protected OMAbstractContainerElement getContainerElement() {
		// Requires a viewer to be set.
		return  getViewer().getContainerElement();
	}
	
	/* zoom listener => update feedbacks */
	private ZoomListener zoomListener = new ZoomListener() {
		public void zoomChanged(double zoom) {
			Iterator<OMAbstractModelElement> iter = satellitesToFeedbacks.keySet().iterator();
			while (iter.hasNext()) {
				OMAbstractModelElement element = iter.next();
				// Assumes every feedback from FeedbackFactory is an AbstractFeedback.
				AbstractFeedback f = (AbstractFeedback)satellitesToFeedbacks.get(element);
				f.setScale(zoom);
			}			
		}
	};
	
	/* copy property changes of satellite elements to their editable models */
	private PropertyChangeListener modelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			boolean depricatedProperty = PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName());
			
			// Ignores deprecated property names and events from elements that are not satellites.
			if (!depricatedProperty && satellitesToEditables.containsKey(evt.getSource())) {
					if (!depricatedProperty) {
						IEditable eds = satellitesToEditables.get(evt.getSource());
						try {
							// A value of the wrong type is only reported on standard error; the
							// property is still removed from satellitesCommand below.
							ModelUtilities.setPropertyValue(eds.getModel(), evt.getPropertyName(), evt.getNewValue());
						} catch(ClassCastException ex) {
							System.err.println("AbstractEditor$modelListener.propertyChange() Cannot set property "
									+ evt.getPropertyName() + " with value of type " + evt.getNewValue().getClass().getName());
						}
						satellitesCommand.removeProperty((OMAbstractModelElement)evt.getSource(), evt.getPropertyName());
					}
				}
		}
	};

} /* class */
