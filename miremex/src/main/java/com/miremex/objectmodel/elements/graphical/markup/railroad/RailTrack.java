/*
 * A rail track path whose only children are rail stop lines. They are kept in one ordered list
 * that also serves as the track's animation layer and its stop-line view. Inserts run through
 * insertBefore with the acceptAsChild result, while moves and removals go straight to the list.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.markup.Path;

import java.util.Collection;
import java.util.List;

/**
 * A rail track: a path of a railyard from a source to a target (switches or other tracks), holding
 * the stop lines placed along it.
 */
public class RailTrack extends Path implements OMRailTrack {

	/**
	 * Typed to OMRailStopline, which lets getRailStoplines return the list without filtering.
	 */
	private final OrderedChildren<OMRailStopline> children = new OrderedChildren<>(this, OMRailStopline.class);

	public RailTrack() {
		super();
	}

	public RailTrack(String name) {
		super(name);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Every other element kind fails this check, whose result insertBefore passes to the child
		// list on each insert.
		return element instanceof OMRailStopline;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// A null anchor routes adding through insertBefore, so the stop-line check applies here
		// too.
		insertBefore(element, null);
	}

	@Override
	public List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return children.list();
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public void insertBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.insertBefore(element, beforeThis, acceptAsChild(element));
	}

	@Override
	public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.moveBefore(element, beforeThis);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return children.remove(element);
	}

	@Override
	public Collection<OMRailStopline> getRailStoplines() {
		// The same list as getChildren, since every child is a stop line.
		return children.list();
	}
}
