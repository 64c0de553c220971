package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A history state: entering it returns to the state last active in its composite state, the
 * innermost one (deep) or the direct child (shallow).
 */
public class HistoryState extends BaseState implements OMHistoryState {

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
