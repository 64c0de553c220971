/*
 * Draws and keeps up to date outline shapes for one intersectable shape: a dashed rectangle for a
 * BoundingBox, or one oval per circle plus a silver center oval for a LineGuidedVisionCircleGroup.
 * createShapes builds the shapes and adds them to the current group, update copies sizes and
 * positions from the tracked shape, and removeShapes takes them out again. setGroup moves any
 * built shapes between groups, so these calls share the group, boundingShape and ovals fields.
 * createShapes must run before update, since update casts and writes to shapes it does not create.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.libraries.modules.core.Animator;
import com.miremex.libraries.modules.core.IIntersectableShape;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates and animates bounding shapes for the specified {@link IIntersectableShape}.
 */
class BoundingShapeAnimator implements Animator {

	private final IIntersectableShape shape;

	private ShapeGroup group;

	/**
	 * Holds the rectangle for a box, or the center oval for a circle group; null until
	 * createShapes and again after removeShapes.
	 */
	private Shape boundingShape;

	/**
	 * One oval per circle of a circle group, in iteration order; null for a box.
	 */
	private List<ShapeOval> ovals;

	private Color lineColor = ColorConstants.red;

	private LineStyle lineStyle = LineStyle.LINE_STYLE_DASHED;

	BoundingShapeAnimator(IIntersectableShape shape) {
		this.shape = shape;
	}

	BoundingShapeAnimator setLineColor(Color lineColor) {
		this.lineColor = lineColor;
		return this;
	}

	BoundingShapeAnimator setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
		return this;
	}

	IIntersectableShape getShape() {
		return shape;
	}

	@Override
	public void setGroup(ShapeGroup group) {
		// Returning early for the same group keeps the shapes from being added to it twice.
		if (this.group == group) {
			return;
		}

		if (this.group != null) {
			if (boundingShape != null) {
				this.group.remove(boundingShape);
			}

			if (ovals != null) {
				ovals.forEach(shape -> this.group.remove(shape));
			}
		}

		this.group = group;
		// A null group only detaches the shapes; they stay built and are added again when a group
		// is set later.
		if (this.group != null) {
			if (boundingShape != null) {
				group.add(boundingShape);
			}

			if (ovals != null) {
				ovals.forEach(shape -> group.add(shape));
			}
		}
	}

	@Override
	public void update() {
		if (this.shape instanceof BoundingBox) {
			updateRectangle((BoundingBox) this.shape, (ShapeRectangle) boundingShape);
		} else if (this.shape instanceof LineGuidedVisionCircleGroup) {
			updateOvals((LineGuidedVisionCircleGroup) this.shape, ovals, (ShapeOval) boundingShape);
		}
	}

	private void updateOvals(LineGuidedVisionCircleGroup circles, List<ShapeOval> ovals, ShapeOval occupationIndicator) {
		int i = 0;
		for (LineGuidedVisionCircle circle : circles) {
			// When the group now has more circles than ovals, a new oval is styled, stored and
			// added to the group, so a group must be set here.
			if (i >= ovals.size()) {
				// create a new circle
				ShapeOval oval = new ShapeOval();
				styleOval(oval);
				ovals.add(oval);
				group.add(oval);
			}
			ShapeOval oval = ovals.get(i);
			oval.setRadius(circle.getRadius());
			oval.setPos(circle.getPosition());
			i++;
		}
		// remove all other ovals if any
		for (int j = ovals.size() - 1; j >= i; j--) {
			// Surplus ovals are trimmed from the end so earlier indices stay valid; with 5 ovals
			// and 3 circles, j runs 4 then 3.
			ShapeOval oval = ovals.remove(j);
			group.remove(oval);
		}

		// indicate occupation by the central circle
		LineGuidedVisionCircle occupation = circles.getCenterCircle();
		// Without a center circle the indicator keeps its last radius and position.
		if (occupation != null) {
			occupationIndicator.setRadius(occupation.getRadius());
			occupationIndicator.setPos(occupation.getPosition());
		}
	}

	private void updateRectangle(BoundingBox boundingBox, ShapeRectangle boundingRectangle) {
		boundingRectangle.setWidth(boundingBox.getWidth());
		boundingRectangle.setHeight(boundingBox.getHeight());

		Position position = boundingBox.getPosition();
		// The rectangle's position is its corner, so half the size is subtracted, turned with the
		// box and then moved by the box's center; a 4 by 2 box at (10, 5) with no rotation gives
		// (8, 4).
		Point rectOffset = new Point(-boundingBox.getWidth() * 0.5, -boundingBox.getHeight() * 0.5);
		PointCalculator.rotate(rectOffset, position.rotation);
		rectOffset.x += position.x;
		rectOffset.y += position.y;

		boundingRectangle.setPos(rectOffset);
		boundingRectangle.setRotation(position.rotation);
	}

	void createShapes() {
		// Calling this twice has no effect until removeShapes clears the shapes.
		if (boundingShape != null) {
			return; // already created
		}

		if (this.shape instanceof BoundingBox) {
			boundingShape = createRectangle((BoundingBox) this.shape);
			if (group != null) {
				group.add(boundingShape);
			}
		} else if (this.shape instanceof LineGuidedVisionCircleGroup) {
			ovals = createOvals((LineGuidedVisionCircleGroup) this.shape);
			if (group != null) {
				ovals.forEach(shape -> group.add(shape));
			}

			boundingShape = createCenterOval((LineGuidedVisionCircleGroup) this.shape);
			if (group != null) {
				group.add(boundingShape);
			}
		}
	}

	void removeShapes() {
		if (boundingShape != null) {
			if (group != null) {
				group.remove(boundingShape);
			}

			// Clearing the fields lets a later createShapes build fresh shapes.
			boundingShape = null;
		}

		if (ovals != null) {
			if (group != null) {
				ovals.forEach(shape -> group.remove(shape));
			}

			ovals = null;
		}
	}

	private Shape createRectangle(BoundingBox boundingBox) {
		ShapeRectangle rect = new ShapeRectangle();
		rect.setLineColor(lineColor);
		rect.setLineStyle(lineStyle);
		rect.setFillColor(null);
		return rect;
	}

	private List<ShapeOval> createOvals(LineGuidedVisionCircleGroup circles) {
		List<ShapeOval> ovals = new ArrayList<>();
		for (LineGuidedVisionCircle circle : (LineGuidedVisionCircleGroup) this.shape) {
			ShapeOval oval = new ShapeOval();
			ovals.add(oval);
			styleOval(oval);
		}
		return ovals;
	}

	private Shape createCenterOval(LineGuidedVisionCircleGroup circles) {
		ShapeOval oval = new ShapeOval();
		oval.setLineColor(ColorConstants.silver);
		oval.setLineStyle(lineStyle);
		oval.setFillColor(null);
		return oval;
	}

	private void styleOval(ShapeOval oval) {
		oval.setLineColor(lineColor);
		oval.setLineStyle(lineStyle);
		oval.setFillColor(null);
		oval.setLineWidth(2);
	}
}
