/*
 * Indexed, copiable list of points; iteration walks indexes 0 through size() minus one by way of
 * get, so an implementation needs only get and size for for-each loops to work.
 */
package com.miremex.objectmodel.elements.geometry;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.util.ICopiable;

import java.util.Iterator;
import java.util.stream.IntStream;

public interface OMPointList<T extends OMPoint> extends OMDataObject, ICopiable, java.lang.Iterable<T> {
	T get(int index);
	<P extends OMPoint> P get(P copy, int index);
	int size();

	@Override
	default Iterator<T> iterator() {
		return IntStream.range(0, size())
				.mapToObj(this::get)
				.iterator();
	}

	@Deprecated
	void setPoint(OMPoint value, int index);
	@Deprecated
	OMPointList getCopy();
	@Deprecated
	T getFirstPoint();

}
