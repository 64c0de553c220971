/*
 * Collects location, three rotation angles and three scale factors from a shape, group, markup,
 * agent or position into public fields. Every constructor funnels into the nine-argument one.
 * getPosition turns the values back into a Position.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractPositionalMarkup;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3D;
import com.miremex.engine.presentation.Shape3DObject;
import com.miremex.engine.presentation.ShapeGroup;

import org.joml.Matrix4d;

/**
 * Class representing a position AND scale of a shape, or a markup.
 */
@MireMexInternalAPI
public class PositionAndScale {
	
	public double x;
	public double y;
	public double z;
	public double rotationX;
	public double rotationY;
	public double rotationZ;
	public double scaleX;
	public double scaleY;
	public double scaleZ;
	public Matrix4d transformMatrix;

	public PositionAndScale(Shape shape) {
		// A 2D shape takes z from its level, or 0 without one. scaleZ starts as the larger planar
		// scale, for example 3 for scales 2 and 3, and is replaced below for 3D shapes.
		this(shape.getX(), shape.getY(), shape instanceof Shape3D ? ((Shape3D)shape).getZ() : shape.getLevel() == null ? 0 : shape.getLevel().getZ(), 0, 0, shape.getRotation(), shape.getScaleX(), shape.getScaleY(), Math.max(shape.getScaleX(), shape.getScaleY()));
		if (shape instanceof Shape3D) {
			scaleZ = ((Shape3D)shape).getScaleZ();
		}
		if (shape instanceof Shape3DObject) {
			// The agent scaling factor multiplies all three axes, so proportions are kept.
			scaleX *= ((Shape3DObject)shape).getAgentScalingFactor();
			scaleY *= ((Shape3DObject)shape).getAgentScalingFactor();
			scaleZ *= ((Shape3DObject)shape).getAgentScalingFactor();
		} else if (shape instanceof ShapeGroup) {
			// This branch runs only when a group is passed through a Shape-typed reference. A
			// ShapeGroup-typed argument selects the constructor below instead.
			rotationX = ((ShapeGroup)shape).getRotationX();
			rotationY = ((ShapeGroup)shape).getRotationY();
			rotationZ = ((ShapeGroup)shape).getRotationZ();
		}
	}

	public PositionAndScale(ShapeGroup shape) {
		this(shape.getX(), shape.getY(), shape.getZ(), shape.getRotationX(), shape.getRotationY(), shape.getRotationZ(), shape.getScaleX(), shape.getScaleY(), shape.getScaleZ());
	}

	public PositionAndScale(AbstractPositionalMarkup markup) {
		this(markup.getX(), markup.getY(), markup.getZ(), 0, 0, markup.getRotation(), 1, 1, 1);
	}

	public PositionAndScale(Agent agent, boolean applyOwnerPresentationScale) {
		this(agent.getPosition(), applyOwnerPresentationScale ? agent.getPresentationScaleOnOwnerSpace() : 1);
	}
	
	public PositionAndScale(Position position, double scale) {
		// Vertical rotation becomes rotationY and rotation becomes rotationZ. getPosition reverses
		// this mapping and drops rotationX.
		this(position.x, position.y, position.z, 0, position.verticalRotation, position.rotation, scale);
	}
	
	public PositionAndScale(double x, double y, double z, double rotationX, double rotationY, double rotationZ, double scaleX, double scaleY, double scaleZ) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	public PositionAndScale(double x, double y, double z, double rotationX, double rotationY, double rotationZ, double scale) {
		this(x, y, z, rotationX, rotationY, rotationZ, scale, scale, scale);
	}

	public Position getPosition() {
		return new Position(x, y, z, rotationZ, rotationY);
	}
}
