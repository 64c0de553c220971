/*
 * Holds a target container and a list of wrapped model elements, and at construction marks each
 * wrapped element that already has a counterpart in the container. The constructor indexes the
 * container's searchable GIS elements by OSM id and by coordinates key through indexElements, then
 * looks each wrapped element up in both indexes. remove and removeAll change the list and call
 * fireListChanged, which calls setChanged on each registered listener. The nested commands reach
 * the set through a weak reference. On execute, redo or undo they either re-fire that notification
 * or mark and unmark one element.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.gis.ISearchableGISElement;
import com.miremex.ui.bd;
import com.miremex.util.ALListenerList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The set of temporary model elements.<br>
 * @param <T> base class of actual element
 * @param <E> wrapper over T
 * @param <C> target container
 *
 */
public class TemporaryModelElementsSetImpl<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>, C extends OMAbstractModelElement & IContainer> implements
		TemporaryModelElementsSet<T, E, C> {
	
	/**
	 * Re-notifies listeners only on undo; execute and redo do nothing.
	 */
	public static class FireElementsChangedOnUndoCommand<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>, C extends OMAbstractModelElement & IContainer>
			extends AbstractSetCommand<T, E, C> {
		
		public FireElementsChangedOnUndoCommand(WeakReference<TemporaryModelElementsSetImpl<T, E, C>> setRef) {
			super(setRef);
		}
		
		@Override
		public void undo() {
			final TemporaryModelElementsSetImpl<T, E, C> set = setRef.get();
			if (set == null) {
				return;
			}
			set.fireListChanged();
		}
	}
	
	/**
	 * Re-notifies listeners on execute and on redo, which calls execute; undo does nothing.
	 */
	public static class FireElementsChangedOnExecuteCommand<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>, C extends OMAbstractModelElement & IContainer>
			extends AbstractSetCommand<T, E, C> {
		
		public FireElementsChangedOnExecuteCommand(WeakReference<TemporaryModelElementsSetImpl<T, E, C>> setRef) {
			super(setRef);
		}
		
		@Override
		public void execute() {
			final TemporaryModelElementsSetImpl<T, E, C> set = setRef.get();
			if (set == null) {
				return;
			}
			set.fireListChanged();
		}
	}
	
	/**
	 * No-op command base: redo is final and calls execute, the name is empty and no models are
	 * reported. Because setRef is weak, a command does not keep the set reachable, and each
	 * subclass returns early once the set has been collected.
	 */
	private static class AbstractSetCommand<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>, C extends OMAbstractModelElement & IContainer>
			implements ICommand {

		protected final WeakReference<TemporaryModelElementsSetImpl<T, E, C>> setRef;
		
		public AbstractSetCommand(WeakReference<TemporaryModelElementsSetImpl<T, E, C>> setRef) {
			this.setRef = setRef;
		}

		@Override
		public void execute() {
		}
		
		@Override
		public void undo() {
		}

		@Override
		public final void redo() {
			execute();
		}
		
		@Override
		public String getCommandName() {
			return ""; //$NON-NLS-1$
		}
		
		@Override
		public Set<OMModel> getModels() {
			return Collections.emptySet();
		}
	}
	
	/**
	 * Marks its element on execute and redo and unmarks it on undo, doing nothing once the set is
	 * gone.
	 */
	public static class ListUpdateCommandCommand<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>, C extends OMAbstractModelElement & IContainer> extends
			AbstractSetCommand<T, E, C> {

		private E element;

		public ListUpdateCommandCommand(WeakReference<TemporaryModelElementsSetImpl<T, E, C>> setRef, E element) {
			super(setRef);
			this.element = element;
		}

		@Override
		public void undo() {
			final TemporaryModelElementsSetImpl<T, E, C> set = setRef.get();
			if (set == null) {
				return;
			}
			element.unmark();
		}
		
		@Override
		public void execute() {
			final TemporaryModelElementsSetImpl<T, E, C> set = setRef.get();
			if (set == null) {
				return;
			}
			element.mark();
		}
	}

	/**
	 * One weak reference per set, handed to the commands above.
	 */
	protected final WeakReference<TemporaryModelElementsSetImpl<T, E, C>> setRef = new WeakReference<>(this);
	
	protected final C targetContainer;
	
	protected final List<E> elements;
	
	private TemporaryModelElementAction<T, E>[] customActions;
	
	private ALListenerList<TemporaryModelElementsSetListener> listeners = new ALListenerList<TemporaryModelElementsSetListener>();
	
	/**
	 * The given list is stored as is, so later remove and removeAll calls change the caller's
	 * list.
	 */
	public TemporaryModelElementsSetImpl(C targetContainer, List<E> elements) {
		this.targetContainer = targetContainer;
		this.elements = elements;
		
		Map<Long, List<OMAbstractModelElement>> elementsByOsmId = new HashMap<>();
		Map<String, List<OMAbstractModelElement>> elementsByCoordinatesKey = new HashMap<>();
		// With no target container both indexes stay empty and no element gets marked.
		if (targetContainer != null) {
			indexElements(elementsByOsmId, elementsByCoordinatesKey, targetContainer);
		}
		
		for (TemporaryModelElement<?> tme : elements) {
			Long osmId = null;
			String coordinatesKey = null;
			if (tme.getElement() instanceof ISearchableGISElement) {
				final ISearchableGISElement e = (ISearchableGISElement) tme.getElement();
				osmId = e.getOsmId();
				coordinatesKey = e.getCoordinatesKey();
			}
			List<OMAbstractModelElement> existing = null;
			// Candidates come from the id index, the coordinates index, or both lists together; an
			// element that is not searchable has neither key and is skipped.
			if (osmId != null) {
				existing = elementsByOsmId.get(osmId);
			}
			if (coordinatesKey != null) {
				List<OMAbstractModelElement> existing2 = elementsByCoordinatesKey.get(coordinatesKey);
				if (existing == null) {
					existing = existing2;
				} else if (existing2 != null) {
					existing.addAll(existing2);
				}
			}
			if (existing == null) {
				continue; //no way to match by coordinates or by id
			}
			// Only a candidate of exactly the same runtime class marks the element: a temporary
			// point with OSM id 42 is marked by an existing point with id 42, not by a region with
			// that id.
			for (OMAbstractModelElement elem : existing) {
				if (elem.getClass().equals(tme.getElement().getClass())) {
					tme.mark();
				}
			}
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void indexElements(Map<Long, List<OMAbstractModelElement>> elementsByOsmId, final Map<String, List<OMAbstractModelElement>> elementsByCoordinatesKey,
			IContainer container) {
		
		// Containers are searched recursively and never indexed themselves; only non-container
		// searchable children enter the indexes, and each key collects all elements sharing it.
		for (final OMAbstractModelElement c : (Collection<OMAbstractModelElement>) (Collection) container.getChildren()) {
			if (c instanceof IContainer) {
				indexElements(elementsByOsmId, elementsByCoordinatesKey, (IContainer) c);
			} else if (c instanceof ISearchableGISElement) {
				final ISearchableGISElement e = (ISearchableGISElement) c;
				Long osmId = e.getOsmId();
				String key = e.getCoordinatesKey();
				if (osmId != null) {
					List<OMAbstractModelElement> elems = elementsByOsmId.get(osmId);
					if (elems == null) {
						elems = new ArrayList<>();
						elementsByOsmId.put(osmId, elems);
					}
					elems.add(c);
				}
				if (key != null) {
					List<OMAbstractModelElement> elems = elementsByCoordinatesKey.get(key);
					if (elems == null) {
						elems = new ArrayList<>();
						elementsByCoordinatesKey.put(key, elems);
					}
					elems.add(c);
				}
			}
		}
	}
	
	@Override
	public final String getDescription() {
		// Without a target container a fixed text is returned; otherwise createDescription formats
		// the model's name and the element count.
		return targetContainer != null ? createDescription() : bd.mb;
	}
	
	protected String createDescription() {
		return String.format(bd.nk, targetContainer.getModel().getName(), elements.size());
	}
	
	@Override
	public final List<E> getElements() {
		return elements;
	}
	
	
	/**
	 * Remove elements from set and fire table update
	 */
	@Override
	public void remove(final TemporaryModelElement<?>[] elements) {
		// List.remove drops the first equal entry; TemporaryModelElement declares no equals, so
		// unless a subclass does, entries match by identity. Listeners are notified once at the
		// end, even if nothing was removed.
		for (TemporaryModelElement<?> element : elements) {
			this.elements.remove(element);
		}
		fireListChanged();
	}
	
	/**
	 * Remove elements from set and fire table update
	 */
	@Override
	public void removeAll() {
		elements.clear();
		fireListChanged();
	}
	
	@Override
	public final void addChangeListener(TemporaryModelElementsSetListener listener) {
		listeners .addImpl(listener);
	}
	
	@Override
	public final void removeChangeListener(TemporaryModelElementsSetListener listener) {
		listeners .removeImpl(listener);
	}
	
	@Override
	public TemporaryModelElementAction<T, E>[] getCustomActions() {
		// Built on the first call from the createActions hook and cached, so createActions runs at
		// most once per set; with the default empty hook the result is an empty array.
		if (customActions == null) {
			List<TemporaryModelElementAction<T, E>> actions = new ArrayList<>();
			createActions(actions);
			customActions = actions.toArray(new TemporaryModelElementAction[actions.size()]);
		}
		return customActions;
	}
	
	protected void createActions(List<TemporaryModelElementAction<T, E>> list) {
	}
	
	protected void fireListChanged() {
		for (TemporaryModelElementsSetListener l : listeners) {
			l.setChanged();
		}
	}
	
	@Override
	public TemporaryElementDescriptor[] getCustomDescriptors() {
		// A new empty array on each call.
		return new TemporaryElementDescriptor[0];
	}
	
	@Override
	public C getTargetContainer() {
		return targetContainer;
	}
}
