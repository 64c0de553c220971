package com.miremex.util;

import java.util.stream.Stream;

/**
 * A selection of model elements, as the show conditions and indication infos read it.
 *
 * @param <T> the type of the selected elements
 */
public interface IAMESelection<T> {
	Stream<T> stream();
}
