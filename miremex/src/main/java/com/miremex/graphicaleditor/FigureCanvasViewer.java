/*
 * Hosts a draw2d figure canvas for a graphical model editor and keeps the editor's selection of
 * model elements. The nested Root builds the viewport and the stacked layers (grid, figures and
 * icons in a cached pane, then dim, feedback and handle layers), along with the zoom and snap
 * managers. Callers construct the viewer, call createControl to attach the canvas to the root
 * viewport, then createContents to get a FigureManager. The selection methods share
 * selectedElements, contextContainer and the selectionChanged flag: each mutator rebuilds the
 * current editor through EditorFactory and marks the flag, and notifySelectionListeners fires
 * JFace listeners only while the flag is set. Scroll and coordinate helpers read the viewport's
 * range models, and menuAboutToShow fills the context menu according to the active tool.
 */
package com.miremex.graphicaleditor;

import com.miremex.actions.graphicaleditor.ILocationAction;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.graphicaleditor.layers.CachedLayeredPane;
import com.miremex.graphicaleditor.layers.DimLayer;
import com.miremex.graphicaleditor.layers.ExtendedFigureCanvas;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.layers.ScalableFreeformLayer;
import com.miremex.graphicaleditor.tools.AbstractTool;
import com.miremex.graphicaleditor.tools.IHasCustomMenuTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.internal.util.DisplayUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMDimensionProperties;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.objectmodel.metadata.util.AMEDependableFunction;
import com.miremex.objectmodel.metadata.util.RuleEnum;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.UiStrings;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IDisposable;

public class FigureCanvasViewer implements LayerManager, IMenuListener, ISelectionProvider, IDisposable {
	/**
	 * Created once in the constructor through the overridable factory method, so a subclass can
	 * supply its own lightweight system.
	 */
	private final LightweightSystem lightweightSystem;
	private FigureManager figureManager;

	private ExtendedFigureCanvas figureCanvas;
	private EventDispatcher eventDispatcher;
	private IEditor currentEditor;
	/**
	 * Kept even while no canvas exists; setControl applies it to the canvas once one is attached.
	 */
	private Cursor cursor = MireMexCursors.GE_NORMAL;
	/**
	 * Created lazily by getRootViewer; building it also builds every layer and the zoom and snap
	 * managers.
	 */
	private Root rootViewer;
	
	/**
	 * The canvas and figure manager are created only by createControl and createContents, so they
	 * are null-checked; the root's dispose only releases its cached layer pane.
	 */
	public void dispose() {
		if(this.figureCanvas != null)
			this.figureCanvas.dispose();
		if(this.figureManager != null)
			this.figureManager.dispose();
		this.rootViewer.dispose();
	}

	public FigureCanvasViewer() {
		this.lightweightSystem = createLightweightSystem();
	}

	/**
	 * Runs from the constructor, so an override executes before the subclass's own field
	 * initializers.
	 */
	protected LightweightSystem createLightweightSystem() {
		return new LightweightSystem();
	}

	public LightweightSystem getLightweightSystem() {
		return lightweightSystem;
	}

	/**
	 * getRootViewer creates Root on first use, so the viewport and all layers exist before they
	 * are installed as the lightweight system's contents and the canvas viewport.
	 */
	public void createControl(Composite parent) {
		setControl(new ExtendedFigureCanvas(parent, 33816576, getLightweightSystem()));
		Viewport viewport = getRootViewer().getViewport();
		getLightweightSystem().setContents(viewport);
		figureCanvas.setViewport(viewport);
		// Until something is selected, the context container is the owning container.
		contextContainer = getContainerElement();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(figureCanvas, "com.miremex.core.GraphicalEditor");
	}

	public Root getRootViewer() {
		if(rootViewer == null) {
			rootViewer = new Root();
		}
		return rootViewer;
	}

	public void setControl(ExtendedFigureCanvas canvas) {
		figureCanvas = canvas;
		// Scroll bars stay visible even when the content fits the view.
		figureCanvas.setScrollBarVisibility(FigureCanvas.ALWAYS);
		// Pushes the cursor stored before the canvas existed onto the new canvas.
		setCursor(getCursor());
	}

	public EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}
	
	

	public ExtendedFigureCanvas getFigureCanvas() {
		return figureCanvas;
	}

	/**
	 * The old editor is deactivated before it is replaced; the new one gets this viewer before
	 * activation, and passing null just leaves no editor active.
	 */
	public void setCurrentEditor(IEditor editor) {
		if (currentEditor != null)
			currentEditor.deactivate();
		currentEditor = editor;
		if (currentEditor != null){
			currentEditor.setViewer(this);
			currentEditor.activate();
		}
	}
	
	public void setStatusMessage(String key, String messageKey) {		
	}

	/**
	 * The cursor is stored even when there is no live canvas, so a later setControl can still
	 * apply it.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		if (figureCanvas == null || figureCanvas.isDisposed())
			return;
		figureCanvas.setCursor(cursor);
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Only the first call builds the FigureManager; later calls keep the existing one.
	 */
	public void createContents() {
		if(figureManager == null)
			figureManager = new FigureManager(this);
	}

	public ZoomManager getZoomManager() {
		return getRootViewer().getZoomManager2();
	}
	
	public SnapManager getSnapManager() {
		return getRootViewer().getSnapManager2();
	}
	
	public FigureManager getFigureManager() {
		return figureManager;
	}

	/**
	 * Returns null in this class; the selection methods use this value as the owning container and
	 * as the fallback context container.
	 */
	public OMAbstractContainerElement getContainerElement() {
		return null;
	}
	
	public ToolManager getToolManager() {
		return null;
	}
	
	public IEditor getCurrentEditor() {
		return currentEditor;
	}
	
	public Point getViewLocation() {
		return getRootViewer().getViewport().getViewLocation();
	}

	/**
	 * Keeps selection order (editors and listeners see it) while answering contains through a hash
	 * index.
	 */
	private LinkedList<OMAbstractModelElement> selectedElements = new HashIndexedList<OMAbstractModelElement>();

	/**
	 * Linked list that keeps a hash set of its elements for fast {@code contains} lookups.
	 */
	private static class HashIndexedList<T> extends LinkedList<T> {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Mirrors the list contents; each overridden mutator updates it in step so contains and
		 * containsAll are hash lookups rather than list scans.
		 */
		private HashSet<T> uniqueElements = new HashSet<T>();
		
		@Override
		public boolean add(T element) {
			// The element is indexed only when the list actually accepted it.
			if (super.add(element)) {
				uniqueElements.add(element);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean addAll(Collection<? extends T> c) {
			if (super.addAll(c)) {
				uniqueElements.addAll(c);
				return true;
			}
			return false;
		}
		
		@Override
		public void clear() {
			super.clear();
			uniqueElements.clear();
		}
		
		@Override
		public boolean remove(Object o) {
			if (super.remove(o)) {
				uniqueElements.remove(o);
				return true;
			}
			return false;
		}
		
		/**
		 * Answered from the hash set, so the cost does not grow with the selection size.
		 */
		@Override
		public boolean contains(Object o) {
			return uniqueElements.contains(o);
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			return uniqueElements.containsAll(c);
		}

		@Override
		public T set(int index, T element) {
			// The replaced value leaves the index and the new one enters it, e.g. set(0, B) on [A]
			// yields [B] with index {B}.
			var res = super.set(index, element);
			if (res!=null) uniqueElements.remove(res);
			uniqueElements.add(element);
			return res;
		}

		@Override
		public void add(int index, T element) {
			super.add(index, element);
			uniqueElements.add(element);
		}

		@Override
		public boolean addAll(int index, Collection<? extends T> c) {
			if (super.addAll(index, c)) {
				uniqueElements.addAll(c);
				return true;
			}
			return false;
		}

		@Override
		public void addFirst(T e) {
			super.addFirst(e);
			uniqueElements.add(e);
		}

		@Override
		public void addLast(T e) {
			super.addLast(e);
			uniqueElements.add(e);
		}

		@Override
		public T remove(int index) {
			// The removed element is dropped from the index only when it is non-null.
			var res = super.remove(index);
			if (res!=null) uniqueElements.remove(res);
			return res;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public ISelection getSelection() {
		// An empty selection is reported as the owning container itself, so listeners always
		// receive a non-empty structured selection.
		if (selectedElements.size() == 0)
			return new StructuredSelection(getContainerElement());
		return new StructuredSelection(selectedElements.toArray());
	}

	/**
	 * Sets the selection to those of the given elements that belong to the current container.
	 * @param selection
	 */
	public void setSelection(ISelection selection) {
		boolean selChanged = false;
		// Non-empty structured selections are filtered; anything else is treated as a request to
		// clear.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {

			// Selecting the one element that is already the sole selection returns without
			// rebuilding the editor or notifying.
			if (((IStructuredSelection) selection).size() == 1 && selectedElements.size() == 1
					&& ((IStructuredSelection) selection).getFirstElement().equals(selectedElements.iterator().next()))
				return;
			// Recorded before clearing so that an empty-to-empty request is not reported as a
			// change.
			boolean wasEmpty = selectedElements.isEmpty();
			
			selectedElements.clear();
			contextContainer = getContainerElement();

			for (Object o : ((IStructuredSelection) selection).toList()) {
				if (o != null && o instanceof OMAbstractModelElement) {
					var element = (OMAbstractModelElement) o;
					// Walks up the parents to the nearest container element; elements whose
					// nearest container is not the owning container are dropped, and the context
					// container follows the last accepted one.
					OMAbstractModelElement parent = element.getParent();
					while (parent != null && !(parent instanceof OMAbstractContainerElement))
						parent = parent.getParent();
					if(parent != null && parent.equals(getContainerElement())){
						selectedElements.add(element);
						contextContainer = parent;
					}
				}
			}
			// Only an empty-to-empty transition counts as unchanged; replacing a selection with
			// the same elements is still reported.
			selChanged = !(wasEmpty && selectedElements.isEmpty());
		} else {
			// While the global selection state is locked the selection is kept as is, but the
			// context container is reset either way.
			if (!DisplayUtils.current.selectionState.isLocked()) {
				selChanged = !selectedElements.isEmpty();
				selectedElements.clear();
			} // else just do nothing
			contextContainer = getContainerElement();
		}
		// A changed selection rebuilds the editor and notifies listeners straight away.
		if (selChanged) {
			setCurrentEditor(EditorFactory.createEditor(selectedElements, getContainerElement()));
			selectionChanged = true;
			notifySelectionListeners();
		}
	}
	
	/**
	 * Sets the selection to 1 element, doing nothing if it's already selected
	 * (unless forced selection notification is on).
	 * 
	 * @param element
	 * @param notifyListeners
	 */
	public void setSelectionToElement(OMAbstractModelElement element, boolean notifyListeners) {
		// Re-selecting the sole selected element is skipped unless forced notification is on.
		if (!forcedSelectionNotification && selectedElements.size() == 1 && selectedElements.contains(element))
			return;
		
		selectedElements.clear();
		// A null or unselectable element leaves the selection empty, yet the editor is still
		// rebuilt and the change flag set.
		if (element == null || !SelectionHelper.canBeSelected(element, Collections.emptySet()))
			contextContainer = getContainerElement();
		else {
			// The helper runs against the already-cleared list, then the element becomes the only
			// selection.
			SelectionHelper.cleanSelectedForAddition(element, selectedElements);
			selectedElements.add(element);
			contextContainer = SelectionHelper.getContextContainer(element);
		}
		
		setCurrentEditor(EditorFactory.createEditor(selectedElements, getContainerElement()));
		selectionChanged = true;
		if (notifyListeners) {
			notifySelectionListeners();
		}
	}
	/**
	 * Each candidate is checked against the elements accepted so far, so earlier picks can affect
	 * later ones; the context container follows the last accepted element.
	 */
	public void setSelectionToElements(Collection<? extends OMAbstractModelElement> elements, boolean notifyListeners) {
		selectedElements.clear();
		contextContainer = getContainerElement();

		for (OMAbstractModelElement element : elements) {
			if (SelectionHelper.canBeSelected(element, selectedElements)) {
				SelectionHelper.cleanSelectedForAddition(element, selectedElements);
				selectedElements.add(element);
				contextContainer = SelectionHelper.getContextContainer(element);
				if (contextContainer == null)
					contextContainer = getContainerElement();
			}
		}
		// reorder the selection to follow the order of the container's children
		if (contextContainer != null && contextContainer instanceof IContainer) {
			// Each selected child is moved to the end in the container's child order, so the final
			// order matches the children; e.g. selection [C, A] with children [A, B, C] becomes
			// [A, C], and count stops the loop once both have moved.
			int count = selectedElements.size();
			for (OMAbstractModelElement e : ((IContainer) contextContainer).getChildren()) {
				// Selected elements that are not children of the context container are never moved
				// and so end up ahead of the reordered ones.
				if (selectedElements.contains(e)) {
					selectedElements.remove(e);
					selectedElements.add(e);
					if (--count == 0)
						break;
				}
			}
		}

		setCurrentEditor(EditorFactory.createEditor(selectedElements, getContainerElement()));
		selectionChanged = true;
		if (notifyListeners) {
			notifySelectionListeners();
		}
	}

	/**
	 * Sets the selection to the contents of the current container (which may be deeper in the tree)
	 * @param notifyListeners
	 */
	public void setSelectionToAll(boolean notifyListeners) {
		// Starts from a copy of the container's graphical children so the removals below do not
		// touch the model's list.
		var all = new ArrayList<OMAbstractModelElement>(getContainerElement().getGraphicalChildren());
		// For an active object class, levels are replaced by the current level's children, shadows
		// of stock variables, auxiliary variables and flows are added, and container links, the
		// agent link and the dataset update properties are left out.
		if(getContainerElement() instanceof OMActiveObjectClass) {
			var aoc = (OMActiveObjectClass) getContainerElement();
			aoc.getLevels().forEach(all::remove);
			all.addAll(aoc.getCurrentLevel().getGraphicalChildren());
			for(OMStockVariable var : aoc.getStockVariables()) {
				if(var.getShadows().size() > 0) {
					all.addAll(var.getShadows());
				}
			}
			for(OMAuxVariable var : aoc.getAuxVariables()) {
				if(var.getShadows().size() > 0) {
					all.addAll(var.getShadows());
				}
			}
			for(OMFlow f : aoc.getFlows()) {
				if(f.getShadows().size() > 0) {
					all.addAll(f.getShadows());
				}
			}
			for(OMContainerLink oml : aoc.getContainerLinks()) {
				all.remove(oml);
			} 
			all.remove(aoc.getAgentLink()); 
			all.remove(aoc.getDatasetsUpdateTimeProperties());
		}
		
		// The candidate list is passed through SelectionHelper.cleanSingleElementNetworks before
		// it is applied.
		SelectionHelper.cleanSingleElementNetworks(all);
			
		// setSelectionToElements still applies canBeSelected to each remaining candidate.
		setSelectionToElements(all, notifyListeners);
	}
	
	/**
	 * Lasts for one notification round only; notifySelectionListeners resets it.
	 */
	private boolean forcedSelectionNotification = false;
	/**
	 * If true, don't abort when selection hasn't changed; good for using with a listener.
	 * @param forced
	 */
	public void setForcedSelectionNotification(boolean forced) {
		forcedSelectionNotification = forced;
	}
	public boolean isForcedSelectionNotification() {
		return forcedSelectionNotification;
	}
	
	public void notifySelectionListeners() {
		if (selectionChanged) {
			// Tracks whether any element had to be dropped, since only then must the editor be
			// rebuilt.
			boolean modified = false;
			
			// Iterates over a copy so elements can be removed from the live selection during the
			// loop.
			for (Iterator<OMAbstractModelElement> iter = new ArrayList<OMAbstractModelElement>(selectedElements).iterator(); iter.hasNext();) {
				OMAbstractModelElement el = iter.next();
				if (!SelectionHelper.canBeNotified(el)) {
					selectedElements.remove(el);
					modified = true;
				}
			}
			
			if(modified) {
				setCurrentEditor(EditorFactory.createEditor(selectedElements, getContainerElement()));
			}
			
			// The event carries getSelection, so a selection emptied by this filtering is reported
			// as the owning container.
			SelectionChangedEvent selectionChangedEvent = new SelectionChangedEvent(this, getSelection());

			// Listeners are called on a copy, so one may add or remove listeners while being
			// notified.
			for (ISelectionChangedListener listener : new ArrayList<ISelectionChangedListener>(selectionListeners)) {
				listener.selectionChanged(selectionChangedEvent);
			}
			// Both flags are cleared only after dispatch; a call while the flag is already clear
			// does nothing.
			selectionChanged = false;
			forcedSelectionNotification = false;
		}
	}

	/**
	 * @return A string describing the currently selected set of elements. For 1, will give the name and type. For
	 *         multiple, will say the number selected.
	 */
	public String getSelectionString() { 
		// For example, three selected elements give UiStrings.selectedElementsFormat filled with
		// 3, while one element without a name gives an empty string.
		if (getSelectedElements().size()==0)
			return "";
		else if (getSelectedElements().size() == 1) { 
			OMAbstractModelElement el = getSelectedElements().iterator().next();
			if (el != null && el.getName() != null)
				return el.getName() + " - " + el.getObjectTypeName();
			else
				return "";
		} else { //multiple
			return String.format(UiStrings.selectedElementsFormat, getSelectedElements().size());
		}
	}

	/**
	 * Set by every selection mutator and consumed by notifySelectionListeners, so callers can make
	 * several changes with notification off and then notify once.
	 */
	private boolean selectionChanged = false;
	/**
	 * The container that the current selection lives in; it falls back to the owning container
	 * when nothing is selected.
	 */
	private OMAbstractModelElement contextContainer;
	protected List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>(1);

	/**
	 * Adds an element to selection. This will do nothing if it's already selected. 
	 * @param element
	 * @param singleSelection
	 */
	public void addElementToSelection(OMAbstractModelElement element, boolean singleSelection) {
		// Adding an element from another container replaces the selection instead of mixing
		// containers.
		if(ObjModelUtils.getParentContainer(element) != getContainerElement())
			this.selectedElements.clear();
		if (!selectedElements.contains(element)) {
			if (SelectionHelper.canBeSelected(element, selectedElements)) {
				SelectionHelper.cleanSelectedForAddition(element, selectedElements);
				contextContainer = SelectionHelper.getContextContainer(element);
				
				// When other elements are already selected and the context container has children,
				// the new element is placed in child order; the listed markup, shadow and
				// connector types are always appended instead.
				if((contextContainer instanceof IContainer) && (selectedElements.size() > 0) && !(element instanceof OMShadow)
						&& !(element instanceof AbstractGISMarkup) && !(element instanceof OMAttractor) && !(element instanceof OMEscalator) && !(element instanceof OMOverheadCraneBridge) && !(element instanceof OMLaneConnector) && !(element instanceof AbstractRoadMarkup) && !(element instanceof AbstractMaterialMarkup)){
					// insert the element at the position matching the order of the container's children
					var contextContainerChildrenWrapper = ((IContainer) contextContainer).getChildren().stream().flatMap(child-> {
						if (child instanceof OMLevel)
							return ((OMLevel)child).getChildren().stream();
						return Stream.of(child);
					}).collect(Collectors.toList());
					// pos counts selected elements met before the new one; e.g. selection [A, C],
					// children [A, B, C], adding B: meeting A moves element2 to C and pos to 1,
					// then B is inserted at index 1, giving [A, B, C].
					int pos = 0;
					
					Iterator<OMAbstractModelElement> selectedIter = selectedElements.iterator();
					OMAbstractModelElement element2 = selectedIter.next();
					for (OMAbstractModelElement el: contextContainerChildrenWrapper) {						
						if (el == element) {
							// Each insertion is followed by break, so the live iterator over
							// selectedElements is never advanced after the list has changed.
							selectedElements.add(pos, element);
							break;
						}
						if (el == element2) {
							if (selectedIter.hasNext()) {
								element2 = selectedIter.next();
								pos++;
							} else {
								// Once the last selected element has been passed, the new element
								// belongs at the end.
								selectedElements.add(element);
								break;
							}
						}
					}
				}else {
					selectedElements.add(element);
				}
				setCurrentEditor(EditorFactory.createEditor(selectedElements, getContainerElement()));
				selectionChanged = true;
				if (singleSelection) {
					notifySelectionListeners();
				}
			}
		}
		
	}

	/**
	 * Removes an element from selection. This will do nothing if it's already not selected. 
	 * @param element
	 * @param singleSelection
	 */
	public void removeElementFromSelection(OMAbstractModelElement element, boolean singleSelection) {
		if (selectedElements.contains(element)) {
			selectedElements.remove(element);
			// Removing the last element resets the context container to the owning container.
			if (selectionIsEmpty())
				contextContainer = getContainerElement();
			setCurrentEditor(EditorFactory.createEditor(selectedElements, getContainerElement()));
			selectionChanged = true;
			if (singleSelection) {
				notifySelectionListeners();
			}
		}
	}
	
	/**
	 * Clears the selection.
	 * @param singleSelection
	 */
	public void setSelectionEmpty(boolean singleSelection) {
		// The flag is set again unconditionally below, so listeners are notified even when the
		// selection was already empty.
		if (!selectionIsEmpty()) { 
			selectionChanged = true;
		}
		selectedElements.clear();
		// Clearing leaves no active editor rather than an editor built for an empty list.
		setCurrentEditor(null);
		selectionChanged = true;
		contextContainer = getContainerElement();
		if (singleSelection) {
			notifySelectionListeners();
		}
	}
	
	
	public boolean selectionIsEmpty() {
		if (selectedElements.size() == 0)
			return true;
		return false;
	}
	
	/**
	 * True only when exactly one distinct template class name is found; an empty selection yields
	 * zero and returns false.
	 */
	public boolean isAllSelectedItemsHaveSameType(){
		if(getSelectedElements().stream().map(e -> ElementTemplateManger.getClassNameForTemplate(e)).distinct().count() == 1)
			return true;
		return false;
	}

	public Collection<OMAbstractModelElement> getSelectedElements() {
		// A read-only view backed by the live list, so later selection changes show through it.
		return Collections.unmodifiableCollection(selectedElements);
	}
	
	@Override
	public IFigure getLayer(Object key) {
		return getRootViewer().getLayer(key);
	}
	
	/**
	 * Owns the viewport and the layer stack; the outer class reaches it only through
	 * getRootViewer.
	 */
	public final class Root implements LayerManager, IDisposable {
		private Viewport viewport;
		private LayeredPane layeredPane;
		private CachedLayeredPane cachedLayer;
		private GridLayer gridLayer;
		private ZoomManager zoomManager;
		private SnapManager snapManager;
		private DimLayer dimLayer;
		
		public Root(){
			// Layers must exist first: the zoom manager scales the cached pane, the grid listens
			// for zoom changes, and the snap manager snaps to that grid.
			initLayers();
			zoomManager = new ZoomManager(this.cachedLayer, this.getViewport());
			zoomManager.addZoomListener(this.gridLayer);
			snapManager = new SnapManager(gridLayer);
		}
		
		/**
		 * Also called from initLayers during construction, so the viewport exists before the zoom
		 * manager is built.
		 */
		public Viewport getViewport() {
			if(viewport == null){
				viewport = new ExpandedFreeformViewport(){
					@Override
					public void paint(Graphics graphics) {
						// Children are painted with the view offset applied; if painting them
						// throws, an error message is drawn and the exception is logged, so the
						// overlays below are still painted.
						try {
							graphics.pushState();
							if (useGraphicsTranslate()){
								
								Point loc = getViewLocation();
								graphics.translate(-loc.x, -loc.y);
							}
							try{
								paintChildren(graphics);
							} catch (Exception e) {
								try {
									graphics.drawText("Internal error, try closing this editor, see log for more details: "
											+ e.toString(), 10, 10);
								} catch (Exception ex){/*nothing*/}
								// log and suppress
								Logger.log(e);
							}
							// Restores the state from before the translate, so the overlays below
							// are drawn in viewport pixels.
							graphics.restoreState();
							// The model origin in viewport pixels: scrolled 200 pixels right, the
							// origin sits at x = -200, off the left edge.
							int x_zero_offset = -getHorizontalRangeModel().getValue();
							int y_zero_offset = -getVerticalRangeModel().getValue();
							// Draws an arrow on the right edge at the origin's height and one on
							// the bottom edge at the origin's x: each has a shaft 29 pixels long
							// and two barbs 11 pixels long spread 3 pixels either side.
							if(gridLayer.isAxesVisible()){
								graphics.setAntialias(SWT.ON);
								final Rectangle area = this.getClientArea();
								final int editorWidth = area.width;
								final int editorHeight = area.height;
								graphics.drawLine(editorWidth - 1, y_zero_offset, editorWidth - 12, y_zero_offset - 3);
								graphics.drawLine(editorWidth - 1, y_zero_offset, editorWidth - 12, y_zero_offset + 3);
								graphics.drawLine(editorWidth - 1, y_zero_offset, editorWidth - 30, y_zero_offset);
								
								graphics.drawLine(x_zero_offset, editorHeight - 1, x_zero_offset - 3, editorHeight - 12);
								graphics.drawLine(x_zero_offset, editorHeight - 1, x_zero_offset + 3, editorHeight - 12);
								graphics.drawLine(x_zero_offset, editorHeight - 1, x_zero_offset, editorHeight - 30);
							}
							
							// The dimension frame is drawn only for an active object class whose
							// AOC_DIMENSIONS rule evaluates to true.
							if(getContainerElement() instanceof OMActiveObjectClass && (Boolean) AMEDependableFunction.getFor(RuleEnum.AOC_DIMENSIONS).apply((AbstractModelElement) getContainerElement())) {
								OMActiveObjectClass aoc = (OMActiveObjectClass) getContainerElement();
								OMDimensionProperties omDimProps = aoc.getDimensionProperties();
								double lngth = UnitUtilities.getDoubleValue(aoc.getScale(), omDimProps.getLength(), 10);
								double wdth = UnitUtilities.getDoubleValue(aoc.getScale(), omDimProps.getWidth(), 10);
								
								double zoom = zoomManager.getZoom();
								// Sizes are rounded up, then zoomed; e.g. length 100, width 50 at
								// zoom 1 give w = 100, h = 50 and a mark length of max(4, min(10,
								// 50 / 8)) = 6.25.
								double w=Math.ceil(lngth)*zoom, h=Math.ceil(wdth)*zoom;
								double len=Math.max(4, Math.min(10, Math.min(w,h)/8));
								// With sh at zero, each mark ends exactly at its corner.
								double sh=0;
								Path dim_crossPath = new Path(null);
								Path dim_connPath = new Path(null);
								
								double xP,yP;
								PrecisionPoint cursor=new PrecisionPoint();
								// corner marks of the agent dimensions
								for (int k=0; k<4; k++) {
									// k = 0..3 picks (dx, dy) as (-1,-1), (1,-1), (1,1) and
									// (-1,1): top-left, top-right, bottom-right and bottom-left
									// corners.
									int dx=(k==1 || k==2) ? 1 :-1, dy=(k==2||k==3) ? 1:-1;
									xP=dx*w/2+ x_zero_offset;
									yP=dy*h/2+ y_zero_offset;
									// Each corner gets two segments running outward from the
									// corner along the extensions of its edges, away from the
									// rectangle.
									cursor.setPreciseLocation(xP + dx*len, yP);
									DrawUtilities.pathMoveTo(dim_crossPath, cursor);
									cursor.setPreciseLocation(xP - dx*sh, yP);
									DrawUtilities.pathLineTo(dim_crossPath, cursor);
									cursor.setPreciseLocation(xP, yP + dy*len);
									DrawUtilities.pathMoveTo(dim_crossPath, cursor);
									cursor.setPreciseLocation(xP, yP - dy*sh);
									DrawUtilities.pathLineTo(dim_crossPath, cursor);
								}
								// A rectangle centred on the model origin, drawn below as a gray
								// line dashed 3 on and 1 off.
								dim_connPath.addRectangle((float)(x_zero_offset - w/2), (float)(y_zero_offset - h/2), (float)w, (float)h);
								
								graphics.setAntialias(SWT.OFF);
								graphics.setLineStyle(Graphics.LINE_CUSTOM);
								graphics.setLineDash(new int[]{3,1});
								graphics.setForegroundColor(ColorConstants.gray);
								graphics.drawPath(dim_connPath);
								graphics.setForegroundColor(ColorConstants.black);
								graphics.setLineStyle(Graphics.LINE_SOLID);
								graphics.drawPath(dim_crossPath);

								// SWT paths hold native resources and must be disposed after each
								// paint.
								dim_crossPath.dispose();
								dim_connPath.dispose();
							}
							
						} finally {
							// Balances the first pushState even when painting throws.
							graphics.popState();
						}
					}
				};
			}
			return viewport;
		}
		
		private void initLayers(){
			// Paints only its children inside a saved state, without painting any figure of its
			// own.
			layeredPane = new FreeformLayeredPane() {
				@Override
				public void paint(Graphics graphics) {
					graphics.pushState();
					try {
						paintChildren(graphics);
					} finally{
						graphics.popState();
					}
				}
			};
			cachedLayer = new CachedLayeredPane();
			
			gridLayer = new GridLayer();
			// Inside the cached pane, the grid lies under the figure layer, which lies under the
			// icon layer.
			cachedLayer.add(gridLayer, "Grid Layer");
			cachedLayer.add(new ScalableFreeformLayer(), "Figure Layer");
			cachedLayer.add(new ScalableFreeformLayer(), "Icon Layer");
			
			layeredPane.add(cachedLayer, "Cached Layer");
			
			dimLayer = new DimLayer();
			// Hidden until showDimLayer turns it on.
			dimLayer.setVisible(false);
			layeredPane.add(dimLayer, "Dim Layer");
			
			// Feedback and handle layers are added last, so they paint above the figures and the
			// dim layer.
			layeredPane.add(new FreeformLayer(), "Feedback Layer");
			layeredPane.add(new FreeformLayer(), "Handle Layer");
			
			this.getViewport().setContents(layeredPane);				
		}
		
		@Override
		public IFigure getLayer(Object key) {
			// Looks in the top pane first; names not found there, such as the figure layer, are
			// looked up in the cached pane.
			Layer layer = layeredPane.getLayer(key);
			if(layer == null)
				layer = cachedLayer.getLayer(key);
			return layer;
		}
		
		ZoomManager getZoomManager2() {
			return zoomManager;
		}
		
		SnapManager getSnapManager2(){
			return snapManager;
		}
		
		public void dispose(){
			// Only the cached pane is released here; the viewport and the other layers are not.
			cachedLayer.dispose();
		}
	}
	
	public void ensureCentred(Rectangle rect, boolean animate){
		// The rectangle centre is scaled by zoom, then half the view size is subtracted; e.g.
		// centre (500, 300) at zoom 2 in an 800x400 view scrolls to (600, 400).
		Point goal = rect.getCenter().getScaled(getZoomManager().getZoom());
		FigureCanvas canvas = getFigureCanvas();
		Dimension view = canvas.getViewport().getSize();
		int x = goal.x - view.width / 2;
		int y = goal.y - view.height / 2;
		if (animate) {
			canvas.scrollSmoothTo(x, y);
		} else {
			canvas.scrollTo(x, y);
		}
	}
	
	public void translateToAbsolute(Point point){
		Viewport vp = getRootViewer().getViewport();
		// Adds the current scroll offsets; translateToRelative subtracts the same values, so the
		// two undo each other.
		point.translate(vp.getHorizontalRangeModel().getValue(), vp.getVerticalRangeModel().getValue());
	}

	public void translateToRelative(Point point){
		Viewport vp = getRootViewer().getViewport();
		point.translate(-vp.getHorizontalRangeModel().getValue(), -vp.getVerticalRangeModel().getValue());
	}
	
	public Point getOffset(){
		Viewport vp = getRootViewer().getViewport();
		Point p = new Point();
		p.x = vp.getHorizontalRangeModel().getValue();
		p.y = vp.getVerticalRangeModel().getValue();
		return p;
	}
	
	public Point getCenterPoint(){
		Viewport vp = getRootViewer().getViewport();
		Point p = new Point();
		Rectangle vpBounds = vp.getClientArea();
		// The view centre in scrolled coordinates: scroll (100, 50) with a 600x400 client area
		// gives (400, 250).
		p.x = vp.getHorizontalRangeModel().getValue() + vpBounds.width/2;
		p.y = vp.getVerticalRangeModel().getValue() + vpBounds.height/2;
		return p;
	}
	
	public void setOffset(Point offset){
		figureCanvas.scrollToXY(offset.x, offset.y);
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// A tool with its own menu fills it itself, the selection tool gets selection, viewer and
		// editor actions, and any other tool gets an empty menu and skips the location step.
		ITool activeTool = getToolManager().getActiveTool();
		if (activeTool instanceof IHasCustomMenuTool) {
			((IHasCustomMenuTool) activeTool).fillContexMenu(manager);
		} else if (activeTool instanceof SelectionTool) {
			manager.add(new Separator());
			ContextMenuHelper.addSelectionActions(this, manager);
			manager.add(new Separator());
			ContextMenuHelper.addViewerActions(this, manager);
			if (getCurrentEditor() != null) {
				ContextMenuHelper.addEditorActions(getCurrentEditor(), manager);
			}			
		} else{//hide all
			manager.removeAll();
			return;
		}
		// Each location-aware action is given the tool's context location, converted for the
		// action by EclipseGeometry.toPoint.
		if (activeTool instanceof AbstractTool) {
			for (IContributionItem action : manager.getItems()) {
				if (action instanceof ActionContributionItem) {
					IAction act = ((ActionContributionItem) action).getAction();
					if (act instanceof ILocationAction) {
						Point contextLocation = ((AbstractTool) activeTool).getContextLocation();
						((ILocationAction) act).setLocation(EclipseGeometry.toPoint(contextLocation));
					}
				}
			}
		}
	}
	
	public IFigure getFigureLayer(){
		// These keys must match the names given in initLayers, or getLayer returns null.
		return getLayer("Figure Layer");
	}
	
	public IFigure getControlLayer(){
		// The control layer is the cached pane's icon layer.
		return getLayer("Icon Layer");
	}
	
	public IFigure getHandleLayer(){
		return getLayer("Handle Layer");
	}
	
	public IFigure getFeedbackLayer(){
		return getLayer("Feedback Layer");
	}
	
	public OMAbstractModelElement getContextContainer() {
		return contextContainer;
	}

	public void showDimLayer(boolean b) {
		// Shows or hides the overlay added between the cached pane and the feedback layer.
		getLayer("Dim Layer").setVisible(b);
	}

	public void repaint(boolean b) {
		// Passing false does nothing; true repaints only the figure layer.
		if (b) getFigureLayer().repaint();
	}
}
