package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.TransitionConnectable;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Editable of a state-like element (state, branch, final or history state) that transitions end
 * at. On connect, a hanging end that lies in the element's box is attached to the origin, and an
 * end attached to the origin that no longer lies there is set free.
 */
public abstract class AbstractBaseStateEditable<T extends OMBaseState> extends AbstractStateChartEditable<T>
		implements TransitionConnectable {

	/** Empty until set; the setter keeps the given set. */
	private Set<EditableStateConnection> hangingTransitions = Collections.emptySet();
	private final PrecisionRectangle bounds = new PrecisionRectangle();

	protected AbstractBaseStateEditable(T model) {
		super(model);
	}

	@Override
	public void setHangingTransitions(Set<EditableStateConnection> transitions) {
		this.hangingTransitions = transitions;
	}

	@Override
	public void connect(Set<OMAbstractModelElement> elements) {
		StateChartHelper.getBoundsOf(bounds, getModel());
		IConnectable origin = (IConnectable) getOrigin();
		for (EditableStateConnection transition : hangingTransitions) {
			IConnection connection = (IConnection) transition.getModel();
			if (transition.isSourceHanging()) {
				if (bounds.contains(transition.getSourcePoint())) {
					connection.setSource(origin);
				} else if (connection.getSource() == origin) {
					connection.setSource(null);
				}
			}
			if (transition.isTargetHanging()) {
				if (bounds.contains(transition.getTargetPoint())) {
					connection.setTarget(origin);
				} else if (connection.getTarget() == origin) {
					connection.setTarget(null);
				}
			}
		}
	}

	/** Transitions are not dropped by moving the element they end at. */
	@Override
	public void drop(Set<OMAbstractModelElement> elements) {
	}
}
