/*
 * Turns constraints into drawable shapes and hands them to a ShapeAnimator. Each constraint
 * becomes a line from its point A to its point B, colored by the kinds of user objects attached to
 * it, plus a small blue dot for each endpoint not drawn before. The setters return this so that
 * setup can be chained. Call setZ before adding constraints, because z is read while each line is
 * built and is not applied to shapes added earlier. show and hide pass straight through to the
 * ShapeAnimator.
 */
package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.libraries.modules.core.ShapeAnimator;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConstraintAnimator implements Serializable {

    private static final long serialVersionUID = 1;

    private ShapeAnimator shapeAnimator;

    private double z;

    /**
     * Holds the endpoints that already have a dot. It is shared across every constraint added, so
     * a point common to several constraints is drawn once, matched by Point equality.
     */
    private Set<Point> visitedPoints = new HashSet<>();

    public ConstraintAnimator() {
        shapeAnimator = new ShapeAnimator();
    }

    public ConstraintAnimator setShapeGroup(ShapeGroup shapeGroup) {
        this.shapeAnimator.setShapeGroup(shapeGroup);
        return this;
    }

    public ConstraintAnimator setZ(double z) {
        this.z = z;
        return this;
    }

    public ConstraintAnimator addConstraints(Collection<? extends Constraint> constraints) {
        constraints.forEach(this::addConstraint);
        return this;
    }

    public ConstraintAnimator addConstraint(Constraint constraint) {
        List<Shape> shapes = buildShapes(constraint);
        this.shapeAnimator.addShapes(shapes);
        return this;
    }

    public void show() {
        shapeAnimator.show();
    }

    public void hide() {
        shapeAnimator.hide();
    }

    private List<Shape> buildShapes(Constraint constraint) {
        List<Shape> shapes = new ArrayList<>();

        ShapeLine line;

        // The line is clickable only when user objects are attached; a click traces each object
        // through Utilities.traceln and returns false.
        if (constraint.getUserObjects() != null && !constraint.getUserObjects().isEmpty()) {
            line = new ShapeLine() {
                @Override
                public boolean onClick(double mouseX, double mouseY) {
                    constraint.getUserObjects().forEach(o -> Utilities.traceln(o));
                    return false;
                }
            };
        } else {
            line = new ShapeLine();
        }

        line.setColor(getConstraintColor(constraint));
        line.setPos(constraint.getA().x, constraint.getA().y);
        line.setZ(z);
        line.setEndX(constraint.getB().x);
        line.setEndY(constraint.getB().y);

        shapes.add(line);

        // Set.add returns true only for a new point. For constraints A–B then B–C, this gives two
        // lines and three dots: A, B and C.
        if (visitedPoints.add(constraint.getA())) {
            shapes.add(createPointShape(constraint.getA()));
        }

        if (visitedPoints.add(constraint.getB())) {
            shapes.add(createPointShape(constraint.getB()));
        }

        return shapes;
    }

    /**
     * The checks run in priority order. Any LevelGate gives orange; AreaNode and Obstacle together
     * give magenta; Obstacle alone gives red; AreaNode alone gives cyan; none of these gives lime.
     * For example, {AreaNode, LevelGate} is orange and {AreaNode, Obstacle} is magenta.
     */
    private Color getConstraintColor(Constraint constraint) {

        boolean withArea = false, withObstacle = false, withGate = false;

        for (Object o : constraint.getUserObjects()) {
            if (o instanceof AreaNode) {
                withArea = true;
            } else if (o instanceof Obstacle) {
                withObstacle = true;
            } else if (o instanceof LevelGate) {
                withGate = true;
            }
        }

        if (withGate) {
            return ColorConstants.orange;
        } else if (withArea && withObstacle) {
            return ColorConstants.magenta;
        } else if (withObstacle) {
            return ColorConstants.red;
        } else if (withArea) {
            return ColorConstants.cyan;
        } else {
            return ColorConstants.lime;
        }
    }


    /**
     * Builds a blue-filled dot of radius 1 with no outline, centered on the point.
     */
    private Shape createPointShape(Point p) {
        ShapeOval o = new ShapeOval();
        o.setPos(p);
        o.setFillColor(ColorConstants.BLUE);
        o.setLineColor(null);
        o.setRadius(1);
        return o;
    }
}
