/*
 * Base for modal selection tools that take over the viewer while active. Activation turns off key
 * bindings, reads the zoom, moves existing feedback-layer figures aside, lets subclasses add their
 * own feedbacks, registers a disabler and hides the handles. Deactivation undoes each step and
 * puts the saved figures back. Escape, focus loss or a left click return to the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.IDisabler;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractSelectionTool extends AbstractTool {
	
	protected Cursor cursor;
	protected PanningTool panningTool = new PanningTool(this);
	protected double zoom;
	protected Map<Integer, AbstractFeedback> feedbacks = new HashMap<Integer, AbstractFeedback>();
	protected PrecisionPoint point = new PrecisionPoint();
	private List<IFigure> layerFigures = new ArrayList<IFigure>();
	protected OMAbstractGraphicalElement element;
	/**
	 * Reports true for any object other than the tool's element; it stays registered with the
	 * figure manager for as long as the tool is active.
	 */
	protected IDisabler disabler = object -> object != element;
	
	public AbstractSelectionTool() {
		super();
	}
	
	public AbstractSelectionTool(OMAbstractGraphicalElement element) {
		super();
		this.element = element;
	}

	protected void setCursor(Cursor cursor) {
		// Compared by reference, so the viewer is updated only when the cursor actually changes.
		if (this.cursor != cursor) {
			this.cursor = cursor;
			updateCursor();
		}
	}

	@Override
	public Cursor getCursor() {
		return cursor;
	}

	public void finish() {
		
	}
	
	protected void createFeedbacks() {
		
	}

	protected void exit() {
		if (isActivated()) {
			getToolManager().setDefaultTool();
		}
	}

	@Override
	public boolean mouseDown(MouseEvent event) {
		if (event.button == 3){
			if (CONTEXT_MENU_TYPE) {
				panningTool.rememberPressPoint(event);
			}
		} else if (event.button == 1) {
			// A left click ends the tool: the default tool is restored if this one is still
			// active, then finish runs for subclass clean-up.
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
			finish();
		}
		return super.mouseDown(event);
	}

	@Override
	public boolean zoomChanged(double zoom) {
		this.zoom = zoom;
		Collection<AbstractFeedback> values = feedbacks.values();
		for (AbstractFeedback value : values) {
			value.setScale(zoom);
		}
		return super.zoomChanged(zoom);
	}

	@Override
	public boolean keyDown(KeyEvent event) {
		if (event.character == SWT.ESC) {
			getToolManager().setDefaultTool();
		}
		return super.keyDown(event);
	}
	
	@Override
	public boolean focusLost(FocusEvent event) {
		// Losing focus always ends the tool and reports the event as handled.
		getToolManager().setDefaultTool();
		return true;
	}

	@Override
	public void deactivate() {
		ActionUtilities.setKeyBindigsEnabled(true);
		
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		for (AbstractFeedback value : feedbacks.values()) {
			feedbackLayer.remove(value);
		}
		// Figures saved at activation go back only if they are absent, so none is added twice.
		for (IFigure fig : layerFigures) {
			if (!feedbackLayer.getChildren().contains(fig)) {
				feedbackLayer.add(fig);
			}
		}
		feedbacks.clear();
		getViewer().getFigureManager().removeDisabler(disabler);
		
		
		getViewer().repaint(true);
		getViewer().showDimLayer(false);
		getViewer().getHandleLayer().setVisible(true);
		super.deactivate();
	}
	
	@Override
	public void activate(ToolManager toolManager) {
		ActionUtilities.setKeyBindigsEnabled(false);
		super.activate(toolManager);
		zoom = getViewer().getZoomManager().getZoom();
		setCursor(MireMexCursors.GE_NORMAL);
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		// Copying the children before removing them keeps the loop off the layer's own list, which
		// remove changes.
		layerFigures.addAll(feedbackLayer.getChildren());
		
		for (IFigure fig : layerFigures) {
			if (feedbackLayer.getChildren().contains(fig)) {
				feedbackLayer.remove(fig);
			}
		}
		// Subclass feedbacks are added only after the layer was emptied, so they are the only
		// feedbacks shown.
		createFeedbacks();
		getViewer().getFigureManager().addDisabler(disabler);
		
		getViewer().repaint(true);
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().setVisible(false);
	}
	
	protected void updatePoint(MouseEvent e) {
		point.setLocation(e.x, e.y);
		translateEventToModel(point);
	}

}
