package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A history state: entering it returns to the state last active in its composite state, the
 * innermost one (deep) or the direct child (shallow).
 */
public class HistoryState extends BaseState implements OMHistoryState {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private HistoryStateTypeEnum type = HistoryStateTypeEnum.shallow;

	public HistoryState() {
		super();
	}

	public HistoryState(String name) {
		super(name);
	}

	@Override
	public HistoryStateTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(HistoryStateTypeEnum type) {
		HistoryStateTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}
}
