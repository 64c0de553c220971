/*
 * Lets the user pick elements from a given candidate collection on the canvas and passes each pick
 * to a callback. On activation it hides the existing feedback layer contents. It registers a
 * disabler that reports as disabled any element that is neither a candidate nor below one within
 * the nearest container. It also builds a hidden hover feedback for each candidate. Mouse moves
 * hit-test the model, highlight the candidate under the pointer and set the cursor; a left click
 * passes that element, possibly null, to the callback. Ending switches to the default tool and
 * installs an editor for the viewer's selection, and deactivate removes this tool's feedbacks and
 * restores the hidden figures.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.IDisabler;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.feedbacks.NestedFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;

public class ElementSelectionTool<T extends OMAbstractModelElement> extends AbstractTool {

	/**
	 * Held without copying, so clicks with allowSameElementSelection off remove picked elements
	 * from the caller's collection.
	 */
	private Collection<T> elements;
	/**
	 * Candidate under the pointer, or null; compared by identity to decide when hover feedback
	 * must switch.
	 */
	private T hoveredElement;
	private final PrecisionPoint mouseLocation = new PrecisionPoint();
	
	private final Consumer<T> selectionCallback;
	private final PanningTool panningTool;
	/**
	 * Built lazily per element, with label feedbacks stored under the label object; each entry is
	 * also a child of the feedback layer until it is removed.
	 */
	private final Map<OMAbstractModelElement, AbstractFeedback> feedbacks = new HashMap<>(); 
	/**
	 * Figures already on the feedback layer at activation; they stay hidden while this tool runs
	 * and are made visible again in deactivate.
	 */
	private final List<IFigure> hiddenFigures = new ArrayList<>();
	/**
	 * Kept in step by zoomChanged and used to place label feedbacks for elements whose label is
	 * not shown.
	 */
	private double zoom;
	private Cursor cursor;
	private final Map<OMAbstractModelElement, AbstractFigure> figures = new HashMap<>();

	private final IDisabler disabler;
	
	/**
	 * When false, the first left click ends the tool; when true, clicks keep picking until one
	 * lands on empty space.
	 */
	private boolean allowMultiselection = false;
	/**
	 * When false, a picked element leaves the candidates and its feedbacks are discarded, so it
	 * cannot be picked twice.
	 */
	private boolean allowSameElementSelection = true;
	
	public ElementSelectionTool(Collection<T> elements, Consumer<T> selectionCallback) {
		this.selectionCallback = selectionCallback;
		this.elements = elements;
		this.panningTool = new PanningTool(this);
		this.disabler = new IDisabler() {

			@Override
			public boolean isDisabled(OMAbstractModelElement element) {
				if (element != null) {
					OMAbstractModelElement parent = element.getParent();
					while (parent != null && !(parent instanceof OMAbstractContainerElement)) {
						if (elements.contains(parent)) {
							return false;
						}
						parent = parent.getParent();
					}
				}
				return !elements.contains(element);
			}
		};
	}

	@Override
	public void activate(ToolManager toolManager) {
		super.activate(toolManager);
		// Activation hides all existing feedback so that only this tool's hover feedback is
		// visible.
		zoom = getViewer().getZoomManager().getZoom();
		updateCursorShape(MireMexCursors.GE_NORMAL);
		hiddenFigures.addAll(getViewer().getFeedbackLayer().getChildren());
		for (IFigure f : hiddenFigures) {
			f.setVisible(false);
		}
		// Called for its side effect: getFeedback builds a hidden feedback for every candidate up
		// front.
		hideFeedbacks(elements);		
		getViewer().getFeedbackLayer().repaint();
		getViewer().getFigureManager().addDisabler(disabler);
		getViewer().repaint(true);
	}

	private void hideFeedbacks(Collection<T> elements) {
		for (OMAbstractModelElement p : elements) {
			
			AbstractFeedback feedback = getFeedback(p);
			if (feedback != null) {
				feedback.setOperationClass(null, true);
				feedback.setVisible(false);					
			}
			
			feedback = getLabelFeedback(p);
			if (feedback != null) {
				feedback.setVisible(false);					
			}
		}
	}
	
	private void setHoveredElement(T nextElement) {
		// Re-hovering the same element leaves its feedback alone; moving to another element hides
		// the old feedback before showing the new one.
		boolean changed = hoveredElement != nextElement;
		
		if (hoveredElement != null && changed) {
			hideFeedback(hoveredElement);
		}
		
		if (nextElement != null && changed) {
			showFeedback(nextElement);
		}
		
		hoveredElement = nextElement;
	}

	private void showFeedback(OMAbstractModelElement element) {
		AbstractFeedback feedback = getFeedback(element); 
		if (feedback != null) {
			feedback.setOperationClass(null, false);
			feedback.setVisible(true);
			feedback.repaint();			
		}

		feedback = getLabelFeedback(element);
		if (feedback != null) {
			feedback.setVisible(true);
		}
	}

	private void hideFeedback(OMAbstractModelElement element) {
		AbstractFeedback feedback = getFeedback(element);
		if (feedback != null) {
			feedback.setOperationClass(null, true);
			feedback.setVisible(false);
			feedback.repaint();
		}

		feedback = getLabelFeedback(element);
		if (feedback != null) {
			feedback.setVisible(false);
		}
	}
	
	/**
	 * Only looks up a label feedback. It is created together with the element's feedback in
	 * getFeedback, so this returns null until getFeedback has run for that element.
	 */
	AbstractFeedback getLabelFeedback(OMAbstractModelElement element) {
		if (element instanceof OMAbstractGraphicalElement && ((OMAbstractGraphicalElement)element).getLabel() != null) {
			OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) element;
			return feedbacks.get(graphicalElement.getLabel());
		}
		return null;
	}
	
	/**
	 * Returns the cached feedback or builds it on first request. Nested containers get a
	 * NestedFeedback and other elements get what FeedbackFactory produces for their editable; the
	 * result is scaled to the current zoom and added to the layer.
	 */
	AbstractFeedback getFeedback(OMAbstractModelElement element) {
		AbstractFeedback feedback = feedbacks.get(element);
		if (feedback == null) {
			IEditable editable = EditableFactory.createEditable(element);
			if (ModelUtilities.isNestedContainer(element)) {
				feedback = new NestedFeedback(editable);
			}
			else {
				feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editable);
			}
			
			feedback.getBounds();
			feedback.setScale(getViewer().getZoomManager().getZoom());
			feedbacks.put(element, feedback);

			// The label feedback is added to the layer before the element's feedback, so in draw2d
			// child order the element feedback paints above it.
			if (element instanceof OMAbstractGraphicalElement && ((OMAbstractGraphicalElement)element).getLabel() != null) {
				final OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement)element;
				LabelFeedback lfg = createLabelFeedback(editable, graphicalElement);
				
				lfg.setScale(getViewer().getZoomManager().getZoom());
				feedbacks.put(graphicalElement.getLabel(), lfg);
				getViewer().getFeedbackLayer().add(lfg);
			}
			
			getViewer().getFeedbackLayer().add(feedback);
		}
		return feedback;
	}

	/**
	 * Builds a label feedback that is always visible. When the label is shown, it follows the
	 * label's own position and scale. Otherwise it sits at the element's scaled position 20 pixels
	 * higher, e.g. an element at (100,50) with zoom 2 puts it at (200,80).
	 */
	private LabelFeedback createLabelFeedback(IEditable editable, final OMAbstractGraphicalElement element) {
		final AbstractGraphicalEditable graphicalEditable = (AbstractGraphicalEditable)editable;
		EditableLabel editableLabel = new EditableLabel((Label)element.getLabel(), graphicalEditable) {
			@Override
			public boolean isVisible() {
				return true;
			}
			
			@Override
			public double getX() {
				double dx = 0;
				if (element.isShowLabel()) {
					dx = super.getX(); 
				} else {
					dx = graphicalEditable.getX()*zoom;
				}
				return dx;
			}

			@Override
			public double getY() {
				double dy = 0;
				if (element.isShowLabel()) {
					dy = super.getY(); 
				} else {
					dy = graphicalEditable.getY()*zoom - 20;
				}
				return dy;
			}
		};
		
		return new LabelFeedback(editableLabel) {
			@Override
			protected Font getLabelFont() {
				return FigureConstants.LABEL_FONT;
			}
			
			@Override
			public void setScale(double scale) {
				// a label shown at the element's own position keeps its scale
				if (element.isShowLabel()) {
					super.setScale(scale);
				}
			}
		};
	}

	@Override
	public boolean mouseDown(MouseEvent me) {
		// Right-click only records the press point for panning, and only when CONTEXT_MENU_TYPE is
		// set; left-click makes the pick.
		if (me.button == 3) {
			if (CONTEXT_MENU_TYPE) {
				panningTool.rememberPressPoint(me);
			}
		} else if (me.button == 1) {
			// Runs before any cleanup and receives null when the click hits no candidate.
			selectionCallback.accept(hoveredElement);
			
			// The picked element leaves the candidate set, its element and label feedbacks are
			// removed from both the layer and the map, and its figure is refreshed now that it is
			// no longer a candidate.
			if (hoveredElement != null && !allowSameElementSelection) {
				elements.remove(hoveredElement);
				
				hideFeedback(hoveredElement);
				AbstractFeedback feedback = getFeedback(hoveredElement);
				if (feedback != null) {
					getViewer().getFeedbackLayer().remove(feedback);
					feedbacks.remove(hoveredElement);
				}
				feedback = getLabelFeedback(hoveredElement);
				if (feedback != null) {
					getViewer().getFeedbackLayer().remove(feedback);
					feedbacks.remove(((OMAbstractGraphicalElement)hoveredElement).getLabel());
				}
				getViewer().getFeedbackLayer().repaint();
				getViewer().getFigureManager().updateFigure(hoveredElement);
				getViewer().repaint(true);
			}
			
			// In single selection any left click ends the tool; in multiselection only a click
			// over empty space does.
			if (!allowMultiselection) {
				finishSelection();
				return true;
			} else if (hoveredElement == null) {
				finishSelection();
				return true;
			}
			if (!allowSameElementSelection) {
				// Clearing the hover stops setHoveredElement from later hiding feedback that was
				// just removed.
				hoveredElement = null;
			}
		}
		return super.mouseDown(me);
	}

	private void finishSelection() {
		// The check lets later calls do nothing once the tool has already been replaced, for
		// example focus loss after a click ended it.
		if (this.isActivated()) {
			getToolManager().setDefaultTool();
			getViewer().setCurrentEditor(
					EditorFactory.createEditor(getViewer().getSelectedElements(), getViewer().getContainerElement()));
		}
	}

	
	@Override
	public boolean mouseMove(MouseEvent me) {
		if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(me)) {
			return true;
		}
		
		mouseLocation.x = me.x;
		mouseLocation.y = me.y;
		translateEventToModel(mouseLocation);
		// A tight hit test with margin 2 comes first. If it finds nothing or a non-candidate, a
		// test with margin 15 runs, and its hit is replaced by the nearest candidate ancestor
		// below a container, the same rule the disabler uses.
		int margin = 2;

		OMAbstractModelElement element = getViewer().getFigureManager().findElementAt(mouseLocation, margin, false, true);
		
		if (element == null || !elements.contains(element)) {
			margin = 15;
			element = getViewer().getFigureManager().findElementAt(mouseLocation, margin, false, true);
			OMAbstractModelElement p = element;
			if (element != null) {
				p = element.getParent();
			}
			while (p != null && !(p instanceof OMAbstractContainerElement)) {
				if (elements.contains(p)) {
					element = p;
					break;
				}
				p = p.getParent();
			}
		}

		// Only candidates can be hovered, and the cursor shows whether a click would pick
		// something.
		boolean hovered = element != null && elements.contains(element);
		
		if (hovered) {
			setHoveredElement((T) element);
			updateCursorShape(MireMexCursors.GE_ADD_TO_GROUP);
		} else {
			setHoveredElement(null);
			updateCursorShape(MireMexCursors.GE_OVER);
		}
		return super.mouseMove(me);
	}

	private void updateCursorShape(Cursor cursor) {
		// Cursors are compared by identity, so updateCursor runs only on an actual change.
		if (this.cursor != cursor) {
			this.cursor = cursor;
			updateCursor();
		}
	}
	
	@Override
	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public boolean keyDown(KeyEvent ke) {
		// Escape or Delete ends the tool without calling the callback.
		if (ke.character == SWT.ESC || ke.character == SWT.DEL) {
			finishSelection();
		}
		return super.keyDown(ke);
	}

	@Override
	public boolean focusLost(FocusEvent fe) {
		// Losing focus ends the tool without a pick.
		finishSelection();
		return true;
	}
	
	@Override
	public void deactivate() {
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		
		// Removes every feedback built by getFeedback, label feedbacks included.
		for (AbstractFeedback f : feedbacks.values()) {
			feedbackLayer.remove(f);
		}

		for (IFigure f : figures.values()) {
			feedbackLayer.remove(f);
		}
		
		for (IFigure f : hiddenFigures) {
			f.setVisible(true);
		}
		
		getViewer().getFigureManager().removeDisabler(disabler);
		getViewer().repaint(true);
		// Cleared after removal so that a later activation rebuilds feedbacks from scratch.
		feedbacks.clear();
		getViewer().showDimLayer(false);
		super.deactivate();
	}
	
	@Override
	public boolean zoomChanged(double scale) {
		// Label feedbacks for hidden labels ignore setScale and read this stored zoom for their
		// position instead.
		this.zoom = scale;
		for (AbstractFeedback f : feedbacks.values()) {
			f.setScale(scale);
		}
		return super.zoomChanged(scale);
	}
	
	/**
	 * Both setters return this, so they can be chained on a new tool before it is activated.
	 */
	public ElementSelectionTool<T> setAllowMultiselection(boolean allowMultiselection) {
		this.allowMultiselection = allowMultiselection;
		return this;
	}
	
	public ElementSelectionTool<T> setAllowSameElementSelection(
			boolean allowSameElementSelection) {
		this.allowSameElementSelection = allowSameElementSelection;
		return this;
	}
}
