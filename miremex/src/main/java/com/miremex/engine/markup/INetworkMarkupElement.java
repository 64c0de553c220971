/*
 * Declares a network element that tests containment, finds nearest points and picks random points
 * inside itself. Every default overload ends in randomPointInside(Random, Point).
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;

import java.io.Serializable;
import java.util.Random;

public interface INetworkMarkupElement extends Serializable {

	INetwork getNetwork();
	default Point randomPointInside() {
	    return randomPointInside((Point) null);
	}
	default Point randomPointInside(Point outPoint) {
	    Presentable space = getSpace();
	    // Without a space there is no engine to supply the default random generator, so the call
	    // fails with NO_SPACE.
	    if (space == null) {
	        throw new RuntimeException(ErrorMessages.NO_SPACE);
	    }
	    return randomPointInside(space.getEngine().getDefaultRandomGenerator(), outPoint);
	}
	default Point randomPointInside(Random rng) {
	    return randomPointInside(rng, null);
	}
	Point randomPointInside(Random rng, Point outPoint);
	boolean contains(double x, double y);
	Agent getSpace();
	double getNearestPoint(Point p, Point outPoint);

}
