/*
 * Records a link from a start path to an end path, with a direction flag and an optional guide
 * line. The guide line is a new Path holding the given segments, and both length methods measure
 * that guide line.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;

import java.io.Serializable;
import java.util.Arrays;

/**
 * PathConnector connects two paths
 */
public class PathConnector<P extends IPath<N>, N extends INode<N, P>> implements Serializable {

	private static final long serialVersionUID = 6610544501944952833L;

	private final P startPath, endPath;
	private final boolean bidirectional;
	private final Path guideLine;


	public PathConnector(P startPath, P endPath, boolean bidirectional,  MarkupSegment ... segments) {
		this.startPath = startPath;
		this.endPath = endPath;
		this.bidirectional = bidirectional;

		// Null or empty segments leave guideLine null. With two segments, for example, the new
		// Path receives both in the given order.
		if (segments != null && segments.length != 0) {
			guideLine = new Path();
			Arrays.stream(segments).forEach(segment -> guideLine.addSegment(segment));
		} else {
			guideLine = null;
		}
    }

	public P getStartPath() {
		return startPath;
	}

	public P getEndPath() {
		return endPath;
	}

	public boolean isBidirectional() {
		return bidirectional;
	}

	@MireMexInternalAPI
	public Path getPathConnector() {
		return guideLine;
	}

    @MireMexInternalAPI
	public double length(LengthUnits units) {
		return guideLine == null ? 0 : guideLine.length(units);
	}

    @MireMexInternalAPI
	public double length() {
        // With no guide line the connector counts as zero length, so callers get 0 rather than an
        // exception.
        return guideLine == null ? 0 : guideLine.length();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" +
                "startPath=" + nameOf(startPath) +
                ", endPath=" + nameOf(endPath) +
                ", guideLine=" + guideLine +
                ']';
    }

    /**
     * Null paths print as null in toString instead of throwing.
     */
    private String nameOf(IPath<N> n) {
    	return n != null ? n.getName() : null;
    }

}
