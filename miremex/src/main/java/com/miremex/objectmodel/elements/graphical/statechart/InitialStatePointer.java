package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The pointer to the state a statechart (or a composite state) starts in: it goes from its
 * origin to the target state.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public class InitialStatePointer extends AbstractStateConnection implements OMInitialStatePointer {

	public InitialStatePointer() {
		super();
	}

	public InitialStatePointer(String name) {
		super(name);
	}

	@Override
	public OMPoint getStartPoint() {
		return pointAt(0);
	}

	@Override
	public OMPoint getEndPoint() {
		return pointAt(getPointList().size() - 1);
	}

	private GPrecisionPoint pointAt(int index) {
		OMPoint2D p = getPointList().get(index);
		return new GPrecisionPoint(getX() + p.getX(), getY() + p.getY());
	}

	/**
	 * @return the states that the pointer enters on its way: those around its end point and not
	 *         around its start point, the outermost first
	 */
	@Override
	public List<OMState> getInboundCrossedStates() {
		List<OMState> crossed = new ArrayList<>();
		if (!(getParent() instanceof IReadContainer container)) {
			return crossed;
		}
		GPrecisionPoint start = pointAt(0), end = pointAt(getPointList().size() - 1);
		for (OMAbstractModelElement element : container.getChildren()) {
			if (element instanceof State state && state.contains(end.getX(), end.getY())
					&& !state.contains(start.getX(), start.getY())) {
				crossed.add(state);
			}
		}
		crossed.sort(Comparator.comparingDouble((OMState s) -> -s.getWidth() * s.getHeight()));
		return crossed;
	}
}
