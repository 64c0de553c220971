package com.miremex.graphicaleditor.editable.analysis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.analysis.OMAbstractAnalysisElement;

import java.util.Set;

/**
 * Editable of an analysis data element (data set, histogram data, statistics): an icon that is
 * only moved.
 */
public class EditableAnalysisElement extends AbstractGraphicalEditable<OMAbstractAnalysisElement> {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableAnalysisElement(OMAbstractAnalysisElement element) {
		super(element);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
