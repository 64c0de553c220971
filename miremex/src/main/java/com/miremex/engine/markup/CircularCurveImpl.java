/*
 * Concrete curve for one-off geometry whose list constructor adds the segments in order and
 * initializes at once. Its initialization guards are empty, so callers can query lengths and
 * offsets straight away.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class CircularCurveImpl extends CircularCurve {
	private static final long serialVersionUID = 1L;

	public CircularCurveImpl(List<MarkupSegment> segments) {
		for (MarkupSegment seg : segments) {
			addSegment(seg);
		}
		initialize();
	}

	public CircularCurveImpl() {
	}

	@Override
	RuntimeException error2(String msg) {
		return null;
	}

	@Override
	RuntimeException formatError(String format, Object... args) {
		return null;
	}

	@Override
	void ensureInitialized() {

	}

	@Override
	void ensureNotInitialized() {

	}

}
