package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;

import java.util.Set;

/**
 * Base of the statechart editables: each keeps the element it edits a copy of as its origin, and
 * is valid while its box does not run into the other statechart elements of its agent type (a
 * transition: while its ends differ).
 */
public abstract class AbstractStateChartEditable<T extends OMAbstractStateChartElement> extends AbstractOriginableEditable<T>
		implements IValidateable {

	protected AbstractStateChartEditable(T model) {
		super(model);
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> elementsToIgnore) {
		return StateChartHelper.validate(getOrigin(), getModel(), elementsToIgnore);
	}
}
