package com.miremex.engine.internal.parsing;

import java.text.ParseException;
import java.util.Optional;

/**
 * Reads a value from text.
 *
 * @param <T> the value read
 */
public interface Parser<T> {

	/**
	 * @return the value, or empty if the input does not hold a value of this kind
	 * @throws ParseException if the input starts like such a value but is not a valid one
	 */
	Optional<T> parse(ParserInput input) throws ParseException;
}
