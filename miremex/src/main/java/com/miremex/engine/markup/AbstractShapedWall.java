/*
 * Wall placed at a point with a rotation. Position and rotation can be set only before
 * initialization, and setting them marks presentation flags. Initialization caches the cosine and
 * sine of the rotation. Attribute collection then writes the transform and the absolute 3D z for
 * the flagged values.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;

public
abstract class AbstractShapedWall extends AbstractWall implements AbstractPositionalMarkup {
	private static final long serialVersionUID = -4809987029287303389L;

	protected double x, y, z;
	/**
	 * Filled by doInitialize; until then both hold zero.
	 */
	double cosRotation, sinRotation;
	protected double rotation;

	public AbstractShapedWall() {
	}

	public AbstractShapedWall(final Agent agent,
							  final ShapeDrawMode drawMode,
							  final boolean visible,
							  final double x,
							  final double y,
							  final double z,
							  final double rotationRadians,
							  final double lineWidth,
							  final double zHeight,
							  final WallFillingType fillingType,
							  final Paint color) {
		super(agent, drawMode, visible, fillingType, color, lineWidth, zHeight);
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rotationRadians;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	public void setPos(final double x, final double y, final double z) {
		ensureNotInitialized();
		this.x = x;
		this.y = y;
		this.z = z;

		// The transform flag makes collectAttributes write x, y and rotation, and the Z flag makes
		// it write the height.
		setFlag(PresentationUtils.FLAG_TRANSFORM);
		setFlag(PresentationUtils.FLAG_Z);
	}

	public void setRotation(final double radians) {
		ensureNotInitialized();
		this.rotation = radians;

		setFlag(PresentationUtils.FLAG_TRANSFORM);
	}

	@Override
	public double getRotation() {
		return rotation;
	}

	@Override void doInitialize() {
		super.doInitialize();
		// A zero rotation skips the trig calls and stores the exact values 1 and 0; a rotation of
		// pi/2 gives a sine of 1 and a cosine only near 0 because of float rounding.
		if (rotation != 0D) {
			cosRotation = Math.cos(rotation);
			sinRotation = Math.sin(rotation);
		} else {
			cosRotation = 1.0D;
			sinRotation = 0D;
		}
	}

	@Override protected void collectAttributes(final List<String> names, final List<String> values) {
		super.collectAttributes(names, values);
		if (hasFlag(PresentationUtils.FLAG_TRANSFORM)) {
			PresentationUtils.addTransform(names, values, getX(), getY(), getRotation());
		}
		if (hasFlag(PresentationUtils.FLAG_Z)) {
			// Absolute height is the outside level height plus the wall's own z: a level offset of
			// 10 and a z of 5 give 15.
			PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ() + getZ());
		}
	}
}
