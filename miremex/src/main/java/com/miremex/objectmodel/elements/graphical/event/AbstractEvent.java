/*
 * Holds what every event kind shares: the action code it runs and whether its occurrences are
 * logged. Subclasses add the timing. The "Condition" property that Action's @TopAdjacent names is
 * declared in the subclass Event, not here.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The base of the events of an agent type.
 */
public abstract class AbstractEvent extends AbstractGraphicalElement implements OMAbstractEvent {

	/**
	 * The action is kept as unparsed code text and is null until set, unlike Event's condition,
	 * which starts empty.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Condition")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ACTION)
	@Property("Action")
	private String action;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOGGING)
	@Property("Logging")
	private boolean logging;

	public AbstractEvent() {
		super();
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		String old = this.action;
		this.action = action;
		firePropertyChange("Action", old, action);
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
