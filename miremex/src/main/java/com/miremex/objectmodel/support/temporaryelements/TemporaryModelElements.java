/*
 * Holds the single current temporary elements set and turns its changes into "temporaryElements"
 * property events. setElementsSet moves this object's listener registration from the old set to
 * the new one, and the set's setChanged callback re-fires the same event. A listener on the global
 * workspace context drops the set when its target container, or any ancestor of it, is removed.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holder for temporary elements set
 *
 */
public class TemporaryModelElements implements TemporaryModelElementsSetListener {
 private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
 
 //pattern is used to have only one instance of a class
	private static TemporaryModelElements instance = new TemporaryModelElements();

	public static TemporaryModelElements getInstance() {
		return instance;
	}

	TemporaryModelElementsSet<?, ?, ?> elementsSet = null;
	
	private TemporaryModelElements() {
		MireMexWorkspace.getGlobalContext().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Reacts only to a "Child removed" event whose old value is a container, and only
				// while a set is held.
				if (elementsSet != null && evt.getOldValue() instanceof IContainer && "Child removed".equals(evt.getPropertyName())) { //$NON-NLS-1$
					Object old = evt.getOldValue();
					OMAbstractModelElement target = elementsSet.getTargetContainer();
					// Walks from the target container up the parent chain, stopping at the first
					// match or at the root.
					do {
						if (target == old) {
							setElementsSet(null);
							return;
						} else {
							target = target.getParent();
						}
					} while (target != null);
				}
			}

		});
	}

	public TemporaryModelElementsSet<?, ?, ?> getElementsSet() {
		return elementsSet;
	}
	
	public void setElementsSet(TemporaryModelElementsSet<?, ?, ?> elementsSet) {
		if (this.elementsSet != null) {
			this.elementsSet.removeChangeListener(this);
		}
		this.elementsSet = elementsSet;
		if (this.elementsSet != null) {
			this.elementsSet.addChangeListener(this);
		}
		fireElementsChanged();
	}

	private void fireElementsChanged() {
		// Old and new values are both null, and PropertyChangeSupport fires whenever either is
		// null, so every call reaches the listeners.
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, "temporaryElements", null, null)); //$NON-NLS-1$
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	@Override
	public void setChanged() {
		fireElementsChanged();
	}
}
