package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;

import java.util.Set;

/**
 * A statechart element that transitions can end at. It remembers the hanging transitions and
 * pointers (those with a free end) so that connect can attach the ends that lie on it.
 */
public interface TransitionConnectable extends Connectable {

	void setHangingTransitions(Set<EditableStateConnection> transitions);
}
