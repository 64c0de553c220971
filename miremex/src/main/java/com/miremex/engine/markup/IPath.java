package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.Iterator;

/**
 * Path between a source and a target node. N is bound by the raw INode, so getPathEnd can only
 * promise INode<?,?>, not N.
 */
public interface IPath<N extends INode> extends AnimationMovingLocationProvider, INetworkMarkupElement {

	/**
	 * Returns requested end node of the path.
	 * @param type which end of the path to return
	 * @return the source node for BEGIN, the target node for END
	 */
	default INode<?,?> getPathEnd(PathEndType type) {
		// A null type makes the enum switch throw NullPointerException before any case runs.
		switch (type) {
			case BEGIN:
				return getSource();
			case END:
				return getTarget();
			default:
				ExceptionFactory.unsupported("Unsupported PathEndType");
				// Reached only if ExceptionFactory.unsupported returns instead of throwing.
				return null;
		}
	}

	/**
	 * Returns source node of the path.
	 */
	N getSource();

	/**
	 * Sets node as the source node.
	 */
	void setSource(N src);

	/**
	 * Returns terminal node (dest) of the path.
	 */
	N getTarget();

	/**
	 * Sets node as the target node.
	 */
	void setTarget(N dest);

	/**
	 * Returns the 2D start point of the path.
	 */
	Point getStartPoint();
	/**
	 * Returns the 2D start point of the path.
	 */
	Point getStartPoint(Point outPoint);
	/**
	 * Returns the 2D end point of the path.
	 */
	Point getEndPoint();
	/**
	 * Returns the 2D end point of the path.
	 */
	Point getEndPoint(Point outPoint);

	boolean isBidirectional();

	void setBidirectional(boolean enabled);

	/**
	 * Segments are indexed below getSegmentCount(); iterator() walks them without indices.
	 */
	int getSegmentCount();

	IMarkupSegment getSegment(int index);

	Iterator<? extends IMarkupSegment> iterator();

	N getOtherNode(N node);

	String getName();

	/**
	    Returns the 3D position at a given offset along the path.
	    @param offset the offset along the path.
	    @param outPoint location in 3D space
	    */
	Position getPositionAtOffset(double offset, Position outPoint);
	/**
	 * Returns the 3D position at a given offset along the path.
	 * @param offset the offset along the path, the units of measurement are given by the lengthUnits parameter
	 * @param lengthUnits the units of measurement in which offset parameter is expressed
	 * @param outPoint location in 3D space
	 */
	Position getPositionAtOffset(double offset, LengthUnits lengthUnits, Position outPoint);
	/**
	 * Returns the 3D position at a start of the path.
	 * @param outPoint location in 3D space
	 */
	Position getStartPosition(Position outPoint);
	/**
	 * Returns the 3D position at a end of the path.
	 * @param outPoint location in 3D space
	 */
	Position getEndPosition(Position outPoint);


	/**
	 * The setter takes any Paint, but the getter returns a Color; textures are read through
	 * getLineTexture().
	 */
	Color getLineColor();
	void setLineColor(Paint lineColor);

	Texture getLineTexture();


	/**
	 * The annotation marks the width as pixels, not model length units.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	double getLineWidth();
	void setLineWidth(double lineWidth);
}
