package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;

/**
 * Interface for wrapper of some {@link IConnection} instance.
 */
public interface Connection extends Connectable {

	/**
	 * True if this {@link Connection} has a source connection.
	 */
	boolean isSourceConnected();

	/**
	 * True if this {@link Connection} has a target connection.
	 */
	boolean isTargetConnected();

	/**
	 * Get source point.
	 */
	Point getSourcePoint();

	/**
	 * Get target point.
	 */
	Point getTargetPoint();

	/**
	 * Sets source point to the model object.
	 */
	void setSourcePoint(Point p);

	/**
	 * Sets target point to the model object.
	 */
	void setTargetPoint(Point p);
	
	/**
	 * Gets connected source element.
	 */
	IConnectable getSource();
	
	/**
	 * Gets connected target element.
	 */
	IConnectable getTarget();
	
	/**
	 * Connects the source end at point p, using the given set of elements. The default connect
	 * passes getSourcePoint().
	 */
	void connectSource(Point p, Set<OMAbstractModelElement> pasted);
	
	/**
	 * Connects the target end at point p, using the given set of elements. The default connect
	 * passes getTargetPoint().
	 */
	void connectTarget(Point p, Set<OMAbstractModelElement> pasted);

	/**
	 * Connects the source and the target ends using the given elements.
	 *
	 * @param p
	 *      set of elements for the connection calculation
	 */
	default void connect(Set<OMAbstractModelElement> p) {
		// The source end is connected before the target. Both ends use their current points and
		// the same element set.
		connectSource(getSourcePoint(), p);
		connectTarget(getTargetPoint(), p);
	}
}
