/*
 * Point inside an area node, stored relative to the node together with an orientation. The
 * absolute x and y add the owner's position, z comes from the owner's slope height, and draw
 * renders a small marker with a heading tick.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Position;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public
class Attractor extends AbstractMarkupSubunit<AreaNode> {
	private static final long serialVersionUID = -4030795472455605411L;
	protected final double relativeX, relativeY, orientation;

	private static final Ellipse2D.Double markerShape = new Ellipse2D.Double(-3, -3, 6, 6);

	/**
	 * Constructs new attractor with relative coordinates
	 */
	@Deprecated
	public Attractor(double relativeX, double relativeY, double orientation) {
		this.relativeX = relativeX;
		this.relativeY = relativeY;
		this.orientation = orientation;
	}

	@Deprecated
	public double getRelativeX() {
		return this.relativeX;
	}

	@Deprecated
	public double getRelativeY() {
		return this.relativeY;
	}

	/**
	 * Returns actual x coordinate.
	 */
	public double getX() {
		// Reads owner, so setOwner must already have run; a relative 5 with the owner at 100 gives
		// 105.
		return this.relativeX + owner.getX();
	}

	/**
	 * Returns actual y coordinate.
	 */
	public double getY() {
		return this.relativeY + owner.getY();
	}

	public double getZ() {
		// The height is the owner's slope height at the relative coordinates, not the owner's z
		// plus an offset.
		return owner.slopeHeight(this.relativeX, this.relativeY);
	}

	public double getOrientation() {
		return this.orientation;
	}

	void draw(final Graphics2D g) {
		// Draws in the owner's frame: it moves to the relative point, draws a 6-unit circle
		// centred there, and rotates by the orientation for a tick from 3 to 7 units up. It then
		// undoes the rotation and translation to restore the Graphics2D transform. Rotation is
		// skipped when the orientation is zero.
		g.translate(this.relativeX, this.relativeY);
		g.draw(markerShape);
		if (this.orientation != 0D) g.rotate(orientation);
		g.drawLine(0, -3, 0, -7);
		if (this.orientation != 0D) g.rotate(-orientation);
		g.translate(-this.relativeX, -this.relativeY);
	}

	public Position getPosition(Position out) {
		if (out == null) out = new Position();
		out.setLocation(getX(), getY(), getZ());
		out.rotation = this.orientation;
		// Set to NaN rather than left alone, so a reused out keeps no earlier vertical rotation.
		out.verticalRotation = Double.NaN;
		return out;
	}

}
