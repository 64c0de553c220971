/*
 * Gives analysis elements their own update timing object plus auto-update and logging flags. The
 * timing object is created with the element, has its parent set to the element in the constructor,
 * and is the element's only child. The class-referencable parent is searched upward only once the
 * element has a parent.
 */
package com.miremex.objectmodel.elements.graphical.analysis;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * The base of the data elements: a named place of collected data, updated on its own timing.
 */
public abstract class AbstractAnalysisElement extends AbstractGraphicalElement implements OMAbstractAnalysisElement {



	/**
	 * Final, so each element keeps one timing object for its whole life, and
	 * getUpdateTimeProperties always returns that same object.
	 */
	private final RecurringEventProperties updateTimeProperties = new RecurringEventProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTO_UPDATE)
	@Property("Auto Update")
	private boolean autoUpdate;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Auto Update")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOGGING)
	@Property("Logging")
	private boolean logging;

	public AbstractAnalysisElement() {
		super();
		// Links the timing object back to this element. This runs in the no-argument constructor,
		// so a subclass constructor that calls super() gets the link too.
		updateTimeProperties.setParent(this);
	}

	/**
	 * @return the timing of the updates
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// Returns an unmodifiable one-element list, so the flags and any other state are not among
		// the children.
		return List.of(updateTimeProperties);
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		// Returns null at once when there is no parent, without calling findUp.
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public OMRecurringEventProperties getUpdateTimeProperties() {
		return updateTimeProperties;
	}

	@Override
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	@Override
	public void setAutoUpdate(boolean autoUpdate) {
		boolean old = this.autoUpdate;
		this.autoUpdate = autoUpdate;
		firePropertyChange("Auto Update", old, autoUpdate);
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		boolean old = this.logging;
		this.logging = logging;
		firePropertyChange("Logging", old, logging);
	}
}
