/*
 * Keeps a history of launched experiments, ordered so that the most recent is last, and tells
 * registered listeners the latest one after every change. add moves an experiment that is already
 * present to the end instead of duplicating it. A "Child removed" event prunes the history when
 * the removed value is an experiment, a model (all of its simulation experiments), or a list of
 * either. Listeners receive the last element, or null when the history is empty.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class ExperimentsLaunchHistoryManager extends AbstractWorkspaceManager {

	private List<ILaunchHistoryListener> listeners = new ArrayList<ILaunchHistoryListener>();
	private List<OMExperiment> historyList = new ArrayList<OMExperiment>();
	
	public ExperimentsLaunchHistoryManager(WorkspaceContext context) {
		super(context);
	}
	
	/**
	 * The internal list is returned as is, so changes made through it bypass listener
	 * notification.
	 */
	public List<OMExperiment> getHistoryList() {
		return historyList;
	}
	
	public void add(OMExperiment experiment) {
		int index = historyList.indexOf(experiment);
		// For example, with [A, B, C], add(A) gives [B, C, A]. If the experiment is already last,
		// the list stays the same but listeners are still notified.
		if (index != -1) {
			if (index != historyList.size() - 1) {
				historyList.remove(index);
				historyList.add(experiment);				
			}
		} else {
			historyList.add(experiment);
		}
		notifyHistoryChanged();
	}

	public OMExperiment getLatestLaunched() {
		return historyList.isEmpty() ? null : historyList.get(historyList.size() - 1);
	}
	
	@Override
	public void propertyChangeImpl(PropertyChangeEvent evt) {
		Object oldValue = evt.getOldValue();
		String propertyName = evt.getPropertyName();
		// Other property names, and removed values of other types, leave the history unchanged.
		if (propertyName.equals("Child removed")) {
			// we can get here handling other Model Element, like connectors etc
			if (oldValue instanceof OMExperiment) {
				removeExperiment((OMExperiment)oldValue);
			} else if (oldValue instanceof OMModel) {
				removeModelExperiments((OMModel)oldValue);
			} else if (oldValue instanceof List) {
				for (Object o : (List)oldValue) {
					if (o instanceof OMExperiment) {
						removeExperiment((OMExperiment)o);
					} else if (o instanceof OMModel) {
						removeModelExperiments((OMModel)o);
					}
				}
			}
		}
	}

	private void removeExperiment(OMExperiment experiment) {
		// Listeners are notified even when the experiment was not in the history.
		historyList.remove(experiment);
		notifyHistoryChanged();		
	}

	private void removeModelExperiments(OMModel omModel) {
		historyList.removeAll(omModel.getSimulationExperiments());
		notifyHistoryChanged();		
	}
					
	private void notifyHistoryChanged() {
		OMExperiment latestLaunched = getLatestLaunched();
		for (ILaunchHistoryListener listener : listeners) {
			listener.historyChanged(latestLaunched);
		}
	}

	public void addHistoryLaunchListener(ILaunchHistoryListener listener) {
		// Null listeners are rejected, and a listener that is already registered is not added
		// again, so each listener is called once per change.
		if (listener == null) {
			throw new IllegalArgumentException("Listener must be not null");
		}
		if (!listeners.contains(listener)) {
			listeners .add(listener);
		}
	}

	public void removeHistoryLaunchListener(ILaunchHistoryListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Listener must be not null");
		}
		listeners.remove(listener);
	}	

}
