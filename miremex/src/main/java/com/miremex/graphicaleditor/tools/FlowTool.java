/*
 * Interactive tool that draws a flow from a fixed source variable to the element under the
 * pointer, or to an empty point. A preview feedback reads the tool's source, target, point and
 * reversed fields live through PreviewDependency. mouseMove updates those fields and decides
 * whether the connection is allowed. mouseDown runs a FlowStockCommand when it is allowed, then
 * always hands control back to the default tool. Holding the MOD3 key swaps the flow's direction
 * in both the preview and the command.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.FlowStockCommand;
import com.miremex.graphicaleditor.editable.model.dependencies.EditableFlowStockDependency;
import com.miremex.graphicaleditor.feedbacks.model.dependencies.FlowStockDependencyFeedback;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.ui.hf;
import com.miremex.ui.ih;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class FlowTool extends AbstractTool {
	
	/**
	 * Hit tolerance passed to findElementAt when looking for a target under the pointer.
	 */
	private static final int HIT_TOLERANCE = 5;
	
	/**
	 * Holds one FlowAuxVariable, passed with the viewer's container to ih.a in mouseDown when the
	 * target is empty or a stock.
	 */
	private static final Collection<AbstractModelElement> SAMPLE_ELEMENTS = new ArrayList<AbstractModelElement>(1);
	
	static {
		SAMPLE_ELEMENTS.add(new FlowAuxVariable());
	}
	
	private DynamicVariable source;
	/**
	 * Null while the pointer is over anything other than a DynamicVariable.
	 */
	private DynamicVariable target;
	/**
	 * Pointer position in model coordinates, snapped when snapping is enabled.
	 */
	private PrecisionPoint point;
	private FlowStockDependencyFeedback feedback;
	/**
	 * Accumulates the old and new feedback bounds, so one repaint clears the old preview and draws
	 * the new one.
	 */
	private Rectangle dirtyBounds = new Rectangle();
	private boolean reversed = false;
	/**
	 * Starts true, so a click before any mouse move creates nothing.
	 */
	private boolean operationWrong = true;
	private PanningTool panningTool;
	
	public FlowTool(DynamicVariable source) {
		this.source = source;
		panningTool = new PanningTool(this);
	}
	
	@Override
	public void activate(ToolManager tool) {
		super.activate(tool);
		
		// The preview starts collapsed onto the source until the first mouse move.
		point = new PrecisionPoint(source.getX(), source.getY());
		
		feedback = new FlowStockDependencyFeedback(new PreviewDependency());
		feedback.setVisible(true);
		feedback.setScale(tool.getViewer().getZoomManager().getZoom());
		
		getViewer().getFeedbackLayer().add(feedback);		
		getViewer().setSelectionEmpty(true);
	}
	
	
	@Override
	public void deactivate() {
		getViewer().getFeedbackLayer().remove(feedback);
		super.deactivate();
	}
	
	@Override
	public boolean mouseMove(MouseEvent e) {
		// While a context-menu drag pans the view, the preview is left unchanged.
		if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(e)) {
			return true;
		}
		// The old bounds are captured before point changes so the repaint also erases the previous
		// line.
		dirtyBounds.setBounds(feedback.getBounds());
		point.x = e.x;
		point.y = e.y;
		translateEventToModel(point);
		// The hit test runs on the unsnapped point, so the target is whatever is really under the
		// pointer.
		AbstractModelElement updated = (AbstractModelElement) getViewer().getFigureManager().findElementAt(point, HIT_TOLERANCE, false, false);
		
		if(getViewer().getSnapManager().isEnabled()) {
			getViewer().getSnapManager().snap(point);
		}
		
		target = updated == null || !(updated instanceof DynamicVariable) ? null : (DynamicVariable)updated;
		// A flow is rejected if it loops to the source itself, or if it starts at a
		// FlowAuxVariable and does not end on a stock. It is also rejected if only one end is an
		// array, or if arrays differ in dimension count or in dimension references. A flow that
		// already exists between the pair in either direction is rejected too.
		operationWrong = source == target;
		if(!operationWrong && source instanceof FlowAuxVariable) {
			operationWrong = target == null || !(target instanceof StockVariable);
		}
		
		if(!operationWrong && target != null) {
			if(target.isArray() ^ source.isArray()) {
				operationWrong = true;
			}
			else {
				if(source.isArray()) {
					operationWrong |= source.getDimensions().size() != target.getDimensions().size() || !source.getDimensionReferences().containsAll(target.getDimensionReferences()); 
				}
				if(!operationWrong) {
					// Requires the source's parent to be an ActiveObjectClass, otherwise the cast
					// throws.
					ActiveObjectClass parent = (ActiveObjectClass)source.getParent();
					for(IConnection c : parent.getFlows()) {
						if((target == c.getTarget() && source == c.getSource()) || (source == c.getTarget() && target == c.getSource())) {
							operationWrong = true;
							break;
						}
					}
				}						
			}
		}

		feedback.setOperationIsWrong(operationWrong);			
		dirtyBounds.union(feedback.getBounds());
		
		getViewer().getFeedbackLayer().repaint(dirtyBounds);
		feedback.setVisible(true);
		
		return super.mouseMove(e);
	}
	
	@Override
	public boolean mouseDown(MouseEvent e) {
		// A right click never creates a flow. With CONTEXT_MENU_TYPE set it only records where
		// panning may start.
		if (e.button == 3) {
			if (CONTEXT_MENU_TYPE) {
				panningTool.rememberPressPoint(e);
			}
			return true;
		}
		super.mouseDown(e);
		// A move-time valid result is still vetoed when the target is empty or a stock and ih.a
		// returns false for the container and SAMPLE_ELEMENTS.
		operationWrong |= (target == null || target instanceof StockVariable) && !ih.a(getViewer().getContainerElement(), SAMPLE_ELEMENTS);
		if(!operationWrong) {
			FlowStockCommand command = new FlowStockCommand((AbstractContainerElement) getViewer().getContainerElement(), reversed ? target : source, reversed ? source : target);
			// With no target element, the command gets the released point as its location.
			if(target == null) {
				command.setLocation(point);
			}
			command.executeInStack(hf.nm);
		}

		// One-shot tool: any left click, successful or not, returns to the default tool.
		if(isActivated()) {
			getToolManager().setDefaultTool();
		}

		return true;
	}
	
	@Override
	public boolean keyDown(KeyEvent e) {
		if(e.keyCode == SWT.MOD3) {
			// Setting doit to false consumes the key event once reversed is set and the preview is
			// redrawn.
			reversed = true;
			feedback.repaint();
			e.doit = false;
		}
		if(e.character == SWT.ESC) {
			getToolManager().setDefaultTool();
		}
		
		return super.keyDown(e);
	}
	
	@Override
	public boolean focusLost(FocusEvent event) {
		// Losing focus cancels the pending flow.
		getToolManager().setDefaultTool();
		return true;
	}
	
	@Override
	public boolean keyUp(KeyEvent event) {
		if(event.keyCode == SWT.MOD3) {
			reversed = false;
			feedback.repaint();
			event.doit = false;
		}
		return super.keyUp(event);
	}
	
	@Override
	public boolean zoomChanged(double zoom) {
		// Keeps the feedback's scale equal to the viewer zoom set in activate.
		feedback.setScale(zoom);
		feedback.repaint();
		return super.zoomChanged(zoom);
	}
	
	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_CROSS;
	}
	
	/**
	 * Preview model with no backing element whose endpoints come from the tool's current state.
	 * When reversed, the free end (target or pointer) becomes the source and the tool's source
	 * becomes the target.
	 */
	private class PreviewDependency extends EditableFlowStockDependency {

		PreviewDependency() {
			super(null);
		}

		@Override
		public double getSourceX() {
			return reversed ? (target == null ? point.x : target.getX()) : source.getX();
		}

		@Override
		public double getSourceY() {
			return reversed ? (target == null ? point.y : target.getY()) : source.getY();
		}

		@Override
		public double getTargetX() {
			return reversed ? source.getX() : (target == null ? point.x : target.getX());
		}

		@Override
		public double getTargetY() {
			return reversed ? source.getY() : (target == null ? point.y : target.getY());
		}
	}
}
