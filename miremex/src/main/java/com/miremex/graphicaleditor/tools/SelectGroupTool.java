/*
 * Lets the user pick a group on the canvas by dimming the diagram and drawing a circled cross
 * marker at the position of each eligible group. activate reads the zoom and walks the container's
 * children recursively. For each group it creates a marker feedback, plus a label feedback when
 * the group has a label, and records which group the marker stands for. mouseMove hit-tests the
 * markers to remember the hovered group, a left click hands that group to the Selectable and
 * returns to the default tool, and deactivate removes the feedbacks and the dim layer. Escape and
 * focus loss also return to the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Selectable;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.GroupFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class SelectGroupTool extends AbstractTool {
	
	/**
	 * Declared as a HashMap but built as a LinkedHashMap, so iteration follows insertion order. A
	 * parent group is put before its nested groups, so mouseMove picks the outer group when
	 * markers overlap.
	 */
	private HashMap<AbstractFeedback, Group> groupByFeedback = new LinkedHashMap<AbstractFeedback, Group>();
	private ArrayList<AbstractFeedback> labelFeedbacks = new ArrayList<AbstractFeedback>();
	/**
	 * Groups in this collection get no marker, and their nested groups are not visited either.
	 */
	private Collection<OMAbstractModelElement> excludedElements;
	private Point mousePoint = new Point();
	private Group hoveredGroup;
	private Selectable selectable;
	/**
	 * Read by the markers' painting and bounds, so it must hold the current zoom before any
	 * feedback is created or hit-tested.
	 */
	private double zoom;
	private PanningTool panningTool;
	
	public SelectGroupTool(Collection<OMAbstractModelElement> excludedElements, Selectable selectable) {
		this.selectable = selectable;
		this.excludedElements = excludedElements;
		this.panningTool = new PanningTool(this);
	}
	
	public Cursor getCursor() {
		return MireMexCursors.GE_ADD_TO_GROUP;
	}
	
	public void activate(ToolManager manager) {
		super.activate(manager);
		
		getViewer().showDimLayer(true);
		// Read before addGroupFeedbacks, which scales each new label feedback with this value.
		zoom = getViewer().getZoomManager().getZoom();
		
		// Add group feedbacks
		addGroupFeedbacks(ObjModelUtils.getChildElements(getViewer().getContainerElement()));
	}
	
	private void addGroupFeedbacks(Collection<? extends OMAbstractModelElement> elements) {
		for(OMAbstractModelElement element : elements) {
			if(element instanceof Group && !excludedElements.contains(element)) {
				AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(element);
				// A group without a GroupFigure gets no marker, but its nested groups are still
				// visited below.
				if(figure != null && figure instanceof GroupFigure) {
					Group group = (Group)element;
					EditableGroup presentationGroup = new EditableGroup(group);
					GroupMarkerFeedback feedback = new GroupMarkerFeedback(presentationGroup);
					groupByFeedback.put(feedback, group);
					getViewer().getFeedbackLayer().add(feedback);
					
					// Label feedback
					if(group.getLabel() != null) {
						// Overriding isVisible keeps the label feedback shown whatever the label's
						// own visibility is.
						EditableLabel labelHost = new EditableLabel(group.getLabel(), presentationGroup) {
							public boolean isVisible() {
								return true;
							}
						};
						AbstractFeedback labelFeedback = new LabelFeedback(labelHost);
						getViewer().getFeedbackLayer().add(labelFeedback);
						labelFeedback.setVisible(true);
						labelFeedback.setScale(zoom);
						labelFeedbacks.add(labelFeedback);
					}
				}
				
				addGroupFeedbacks(((Group)element).getGraphicalChildren());
			}
		}
	}
	
	public boolean mouseDown(MouseEvent e) {
		// A right press only records the press point for possible panning when CONTEXT_MENU_TYPE
		// is set, then falls through to the superclass.
		if(e.button == 3) {
			if( CONTEXT_MENU_TYPE ) {
				panningTool.rememberPressPoint(e);
			}
		}
		else if(e.button == 1) {
			// hoveredGroup is whatever the last mouseMove found, and null if the pointer was over
			// no marker.
			selectable.select(hoveredGroup);
			if(isActivated())
				getToolManager().setDefaultTool();
			return true;
		}
		return super.mouseDown(e);
	}
	
	public boolean mouseMove(MouseEvent e) {
		if (CONTEXT_MENU_TYPE) {
			if ( panningTool.tryStartPanning(e)) {
				return true;
			}
		}

		// Retrieve mouse point
		mousePoint.x = e.x;
		mousePoint.y = e.y;
		// Marker bounds are in absolute, zoom-scaled coordinates, so the event point is translated
		// before comparing.
		getViewer().translateToAbsolute(mousePoint);
		
		// The first marker in insertion order whose bounds contain the point decides the hovered
		// group, and the search stops there.
		for(AbstractFeedback feedback : groupByFeedback.keySet()) {
			if(feedback.getBounds().contains(mousePoint)) {
				// Set cursor
				if(getViewer().getCursor() != MireMexCursors.GE_ADD_TO_GROUP)
					getViewer().setCursor(MireMexCursors.GE_ADD_TO_GROUP);
				// Remember hovered element
				hoveredGroup = groupByFeedback.get(feedback);
				return super.mouseMove(e);
			}
		}
		
		// Set default cursor
		if(getViewer().getCursor() != MireMexCursors.GE_OVER) {
		}
		getViewer().setCursor(MireMexCursors.GE_OVER);
		// Reset hovered element
		hoveredGroup = null;
		return super.mouseMove(e);
	}
	
	public boolean keyDown(KeyEvent e) {
		if (e.character == SWT.ESC) {
			getToolManager().setDefaultTool();
		}
		return super.keyDown(e);
	}
	
	public boolean focusLost(FocusEvent e) {
		getToolManager().setDefaultTool();
		return true;
	}
	
	public void deactivate() {
		// No dim layer
		getViewer().showDimLayer(false);
		
		// Remove all group feedbacks
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		for(AbstractFeedback feedback : groupByFeedback.keySet())
			feedbackLayer.remove(feedback);
		for (AbstractFeedback feedback : labelFeedbacks) {
			feedbackLayer.remove(feedback);
		}
		groupByFeedback.clear();
		
		super.deactivate();
	}
	
	public boolean zoomChanged(double newZoom) {
		// Stored so later paints and bounds use the new zoom; the existing marker and label
		// feedbacks are rescaled as well.
		zoom = newZoom;
		
		for(AbstractFeedback feedback : groupByFeedback.keySet()) {
			feedback.setScale(newZoom);
		}
		for(AbstractFeedback feedback : labelFeedbacks) {
			feedback.setScale(newZoom);
		}
		return super.zoomChanged(newZoom);
	}
	
	private class GroupMarkerFeedback extends AbstractFeedback {
		
		EditableGroup group;
		
		public GroupMarkerFeedback(EditableGroup group) {
			this.group = group;
			satellite = true;
		}
		
		protected void paintFigure(Graphics g) {
			// Moves the origin to the group's scaled position and rotates there, so the cross and
			// circle below are drawn around that point in the group's orientation.
			g.translate(
					Utilities.getScaled(group.getX(), zoom),
					Utilities.getScaled(group.getY(), zoom)
					);
			g.rotate(group.getRotation());
			
			// Cross mark
			g.drawLine( 0,  3, 0,  5);
			g.drawLine( 3,  0, 5,  0);
			g.drawLine( 0, -5, 0, -3);
			g.drawLine(-5,  0, -3, 0);
			// Circle around it
			g.drawOval(-7, -7, 14, 14);
		}
		
		public Rectangle getBounds() {
			// The hit box is a 32 by 32 square centred on the scaled group position. For example,
			// a scaled X of 200 gives bounds.x 184, so the box spans 184 to 216 and encloses the
			// radius-7 circle with margin.
			int shift = 16;
			bounds.x = Utilities.getScaled(group.getX(), zoom) - shift;
			bounds.y = Utilities.getScaled(group.getY(), zoom) - shift;
			bounds.width = 2 * shift;
			bounds.height = 2 * shift;
			return super.getBounds();
		}
		
	}
	
}
