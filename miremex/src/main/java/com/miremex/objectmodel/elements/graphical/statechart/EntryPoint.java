package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The entry point of a statechart: it names the statechart and points to the state it starts in.
 */
public class EntryPoint extends InitialStatePointer implements OMEntryPoint {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOGGING)
	@Property("Logging")
	private boolean logging;

	public EntryPoint() {
		super();
	}

	public EntryPoint(String name) {
		super(name);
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

	/**
	 * @return the agent type (or other class) whose member the statechart is
	 */
	@Override
	public IClassReferencable getClassReferencableParent() {
		return findUp(IClassReferencable.class);
	}
}
