package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * The editable of a crane that hangs over a path or conveyor: while the crane is edited it keeps
 * the segment model it stands over (its target), and the segment's editable reattaches it when
 * the segment moves (see {@link IConnectCrane}).
 */
public abstract class AbstractEditableCrane<T extends OMAbstractGraphicalElement> extends AbstractOriginableEditable<T>
		implements Connectable {

	/**
	 * The segment model the crane stands over, or {@code null}.
	 */
	protected OMAbstractModelElement target;

	/**
	 * Scratch point for the crane's centre in the coordinates of a tested segment model.
	 */
	protected final PrecisionPoint relative = new PrecisionPoint();

	protected AbstractEditableCrane(T crane) {
		super(crane);
	}

	public OMAbstractModelElement getTarget() {
		return target;
	}

	public void setTarget(OMAbstractModelElement target) {
		this.target = target;
	}

	/**
	 * @return whether the crane reaches the element (a segment model) it is tested against
	 */
	public abstract boolean intersects(OMAbstractModelElement element);
}
