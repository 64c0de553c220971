package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group of presentation elements. The group's (x, y) is the origin of its members' coordinates,
 * so moving or turning the group moves or turns all of them.
 */
public class Group extends AbstractShape implements OMGroup {

	private final OrderedChildren<OMAbstractAnimationLayerElement> children = new OrderedChildren<>(this, OMAbstractAnimationLayerElement.class);

	public Group() {
		super();
	}

	public Group(String name) {
		super(name);
	}

	@Override
	public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public Collection<OMAbstractAnimationLayerElement> getChildren() {
		return getAnimationLayerElements();
	}

	private <T> List<T> childrenOf(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (OMAbstractAnimationLayerElement child : children.list()) {
			if (type.isInstance(child)) {
				list.add(type.cast(child));
			}
		}
		return list;
	}

	@Override
	@Deprecated
	public List<OMAbstractChart> getCharts() {
		return childrenOf(OMAbstractChart.class);
	}

	@Override
	@Deprecated
	public List<OMControl> getControls() {
		return childrenOf(OMControl.class);
	}

	@Override
	@Deprecated
	public List<OMAbstractShape> getShapes() {
		return childrenOf(OMAbstractShape.class);
	}

	/**
	 * A group holds presentation elements, not itself nor a group it lies in.
	 */
	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		if (!(element instanceof OMAbstractAnimationLayerElement)) {
			return false;
		}
		for (OMAbstractModelElement e = this; e != null; e = e.getParent()) {
			if (e == element) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return children.remove(element);
	}

	/**
	 * @throws IllegalArgumentException if the element is no presentation element or holds this group
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		children.insertBefore(toInsert, beforeThis, acceptAsChild(toInsert));
	}

	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		children.moveBefore(toMove, beforeThis);
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public String getOnDrawCode() {
		return getCode("On Draw");
	}

	@Override
	public void setOnDrawCode(String onDrawCode) {
		setCode("On Draw", formatInputCode(onDrawCode));
	}

	@Override
	public String getRotationXCode() {
		return getCode("Rotation X Code");
	}

	@Override
	public void setRotationXCode(String rotationXCode) {
		setCode("Rotation X Code", rotationXCode);
	}

	@Override
	public String getRotationYCode() {
		return getCode("Rotation Y Code");
	}

	@Override
	public void setRotationYCode(String rotationYCode) {
		setCode("Rotation Y Code", rotationYCode);
	}

	/**
	 * @return the area of the members, in the group's own coordinates, or an empty rectangle at the
	 *         origin for an empty group
	 */
	@Override
	public OMRectangle getSelectionArea() {
		GPrecisionRectangle area = null;
		for (OMAbstractAnimationLayerElement child : children.list()) {
			GPrecisionRectangle r = child instanceof AbstractShape shape ? shape.getBounds()
					: new GPrecisionRectangle(child.getX(), child.getY(), 0, 0);
			area = area == null ? r : area.union(r);
		}
		return area == null ? new GPrecisionRectangle(0, 0, 0, 0) : area;
	}

	/**
	 * @return the area of the members turned and moved with the group, in its container's coordinates
	 */
	@Override
	public GPrecisionRectangle getBounds() {
		OMRectangle a = getSelectionArea();
		double x = a.preciseX(), y = a.preciseY(), r = x + a.preciseWidth(), b = y + a.preciseHeight();
		return boundsOf(x, y, r, y, r, b, x, b);
	}
}
