/*
 * Holds the single shared list of model log entries and tells registered listeners, with a
 * "logView" event, when that list is replaced or loses entries. At construction it subscribes to
 * the workspace global context. When a model is removed there, every entry whose model has the
 * same model folder is dropped. Events passed to its own propertyChange are relayed unchanged to
 * its listeners, and views then re-read the list through getLogEntries.
 */
package com.miremex.views.conversionlog;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ModelLogEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class ConversionLog implements PropertyChangeListener
{
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final List<ModelLogEntry> entries = new ArrayList<ModelLogEntry>();

	private final PropertyChangeListener modelRemovedListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName().equals("Child removed"))
			{
				if (evt.getOldValue() instanceof OMModel)
				{
					boolean hasChanged = false;
					// Iterating over a copy lets entries be removed inside the loop without a
					// ConcurrentModificationException.
					List<ModelLogEntry> les = new ArrayList<ModelLogEntry>(entries);
					for (ModelLogEntry le:les)
					{
						// Entries are matched by model folder, not by object identity, so an entry
						// holding a different OMModel object for the same folder is still removed.
						// Entries without a model are kept.
						if (le.getModel() != null && le.getModel().getModelFolder().equals(((OMModel)evt.getOldValue()).getModelFolder()))
						{
							hasChanged = true;
							entries.remove(le);
						}
					}
					// The event fires once after all removals, and not at all when nothing
					// matched.
					if (hasChanged)
					{
						fireLogViewChanged();
					}
				}
			}
		}
	};
	
	/**
	 * Created eagerly when the class loads, so the constructor's registration with the workspace
	 * happens on first use of the class.
	 */
	private static final ConversionLog instance = new ConversionLog();
	
	public static ConversionLog getInstance()
	{
		return instance;
	}
	
	private ConversionLog()
	{
		MireMexWorkspace.getGlobalContext().addPropertyChangeListener(modelRemovedListener);
	}
	
	/**
	 * Returns the live list, not a copy, so changes made through it raise no event.
	 */
	public List<ModelLogEntry> getLogEntries()
	{
		return entries;
	}

	public void setLogEntries(List<? extends ModelLogEntry> entries)
	{
		this.entries.clear();
		this.entries.addAll(entries);
		fireLogViewChanged();
	}
	
	private void fireLogViewChanged()
	{
		// With both old and new values null, PropertyChangeSupport never treats the change as a
		// no-op, so every call reaches the listeners.
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, "logView", null, null));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		changeSupport.firePropertyChange(evt);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}
}
