/*
 * Selection tool that hit-tests model elements under the mouse, highlights the one hovered and
 * shows one feedback figure per element on the viewer's feedback layer. Subclasses fill figures
 * and feedbacks. Mouse moves pass through translateEvent, then performMouseMove, findElement and
 * setCurrentElement, which swaps highlight states. Feedbacks follow the zoom and are taken off the
 * layer on deactivation.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback.OMState;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.events.MouseEvent;

public abstract class AbstractElementSelectionTool<T extends OMAbstractModelElement> extends AbstractSelectionTool {
	
	protected PrecisionPoint pointAbsolute = new PrecisionPoint();
		
	/**
	 * This map hides the inherited Integer-keyed feedbacks, which the parent's zoomChanged and
	 * deactivate handle, so both overrides here process this map themselves.
	 */
	protected Map<OMAbstractModelElement, AbstractFeedback> feedbacks = new HashMap<OMAbstractModelElement, AbstractFeedback>();
	protected Map<OMAbstractModelElement, AbstractFigure> figures = new HashMap<OMAbstractModelElement, AbstractFigure>();
	
	protected OMAbstractModelElement currentElement;
	/**
	 * Holds the state an element goes back to when it stops being the hovered one.
	 */
	protected Map<T, OMState> elementToState = new HashMap<T, OMState>(); 
		
	public AbstractElementSelectionTool() {
		super();
	}

	public AbstractElementSelectionTool(OMAbstractGraphicalElement element) {
		super(element);
	}
	
	/**
	 * Searches in two passes: the first returns any figure within the tight tolerance; if there is
	 * none but some figure lies within the wide one, a second pass returns the first such figure.
	 * At zoom 2 the tolerances are 0.5 and 5.5, so a precise hit beats a near miss. With several
	 * hits, the winner depends on HashMap order.
	 */
	protected OMAbstractModelElement findElement(Point point) {
		boolean wideSearch = false;
		double wideTolerance = 0.5 + 10d / zoom, normalTolerance = 1d / zoom;
		for (OMAbstractModelElement key : figures.keySet()) {
			if (figures.get(key).containsPoint(point, normalTolerance)) {
				return key;
			} else if (!wideSearch && figures.get(key).containsPoint(point, wideTolerance)) {
				wideSearch = true;
			}
		}
		if (wideSearch) {
			for (OMAbstractModelElement key : figures.keySet()) {
				if (figures.get(key).containsPoint(point, wideTolerance)) {
					return key;
				}
			}
		}
		return null;
	}
	
	protected AbstractFeedback createFeedback(OMAbstractModelElement element) {
		// The feedback is scaled to the current zoom, put on the feedback layer and recorded, so
		// deactivate can remove it later.
		AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory.createEditable(element));
		feedback.setScale(zoom);
		getViewer().getFeedbackLayer().add(feedback);
		feedbacks.put(element, feedback);
		return feedback;
	}
	
	protected void setCurrentElement(OMAbstractModelElement element, boolean forceUpdate) {
		// Nothing changes when the same element is hovered again, unless forceUpdate asks for a
		// redraw.
		boolean updateOld = forceUpdate || currentElement != element; 
		if (element != null && updateOld) {
			changeFeedbackState(element, OMState.higlight);
		}
		if (currentElement != null && updateOld) {
			changeFeedbackState(currentElement, elementToState.get(currentElement));
		}
		currentElement = element;
	}
	
	protected void changeFeedbackState(OMAbstractModelElement element, OMState state) {
		// Only feedbacks that carry a state are changed; other or missing feedbacks are skipped.
		AbstractFeedback f = feedbacks.get(element);
		if (f instanceof AbstractStateFeedback) {
			((AbstractStateFeedback) f).setState(state);
			f.repaint();
		}
	}
	
	@Override
	public boolean zoomChanged(double zoom) {
		Collection<AbstractFeedback> values = feedbacks.values();
		for (AbstractFeedback value : values) {
			value.setScale(zoom);
		}
		return super.zoomChanged(zoom);
	}
	
	protected void translateEvent(MouseEvent event) {
		point.x = event.x;
		point.y = event.y;
		// pointAbsolute keeps the scrolled canvas position, while point is also divided by the
		// zoom to give model coordinates.
		pointAbsolute.setLocation(point);
		translateEventToModel(point);
		translateEventToAbsolute(pointAbsolute);
	}
	
	protected void performMouseMove(Point p) {
		OMAbstractModelElement element = findElement(p);
		if (element != null) {
			setCurrentElement(element, false);
			setCursor(MireMexCursors.GE_ADD_TO_GROUP);
		} else {
			setCurrentElement(null, false);
			setCursor(MireMexCursors.GE_OVER);
		}
	}
	
	@Override
	public void deactivate() {
		for (AbstractFeedback value : feedbacks.values()) {
			getViewer().getFeedbackLayer().remove(value);
		}
		super.deactivate();
	}

}
