package com.miremex.libraries.road;

import com.miremex.engine.markup.MarkupSegment;
import java.io.Serializable;

/**
 * A piece of the way of a network arc.
 */
class LineSegment implements Serializable {
    private final MarkupSegment segment;
    private static final long serialVersionUID = 1L;

    LineSegment(MarkupSegment segment) {
        this.segment = segment;
    }

    double getLength() {
        return segment.length();
    }
}
