package com.miremex.libraries.modules.core;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * ShapeAnimator is a class to animate shapes inside given {@link ShapeGroup}
 */
public class ShapeAnimator implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Shape> shapes = new LinkedList<>();
    @MireMexCustomSerialization
	private transient ShapeGroup shapeGroup;
    /**
     * While shown is true, every listed shape is also in the group (if one is set).
     */
    private boolean shown = false;

    /**
     * Returns true if animator is empty
     */
    public boolean isEmpty() {
        return shapes.isEmpty();
    }

    /**
     * Returns all shapes in this animator
     */
    public List<Shape> getShapes() {
        // A read-only view, so changes must go through addShape/removeShape to keep the group in
        // sync.
        return Collections.unmodifiableList(shapes);
    }

    /**
     * Sets {@link ShapeGroup} for this animator
     */
    public ShapeAnimator setShapeGroup(ShapeGroup shapeGroup) {
        // When shown, shapes move from the old group to the new one. Removal must happen before
        // reassignment, or they stay in the old group.
        if (this.shapeGroup == shapeGroup) {
            return this;
        }
        if (shown) {
            removeAllFromGroup(shapes);
        }
        this.shapeGroup = shapeGroup;
        if (shown) {
            addAllToGroup(shapes);
        }
        return this;
    }

    /**
     * Adds a collection of shapes to animator
     */
    public ShapeAnimator addShapes(Collection<? extends Shape> shapes) {
        shapes.forEach(this::addShape);
        return this;
    }

    /**
     * Adds a shape to animator
     */
    public ShapeAnimator addShape(Shape shape) {
        shapes.add(shape);
        if (shown) {
            addToGroup(shape);
        }
        return this;
    }

    /**
     * Removes a collection of shapes from animator
     */
    public ShapeAnimator removeShapes(Collection<? extends Shape> shapes) {
        shapes.forEach(this::removeShape);
        return this;
    }

    /**
     * Removes a shape from animator
     */
    public ShapeAnimator removeShape(Shape shape) {
        // When shown, the group removal is attempted even if the shape was not in this animator.
        shapes.remove(shape);
        if (shown) {
            removeFromGroup(shape);
        }
        return this;
    }

    /**
     * Shows all shapes from animator in {@link ShapeGroup}
     */
    public void show() {
        // A repeated show() is a no-op, so shapes are never added to the group twice.
        if (shown) {
            return;
        }
        shown = true;
        addAllToGroup(shapes);
    }

    /**
     * Hides all shapes from animator in {@link ShapeGroup}
     */
    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        removeAllFromGroup(shapes);
    }

    /**
     * Hides and removes all shapes from animator
     */
    public void clear() {
        // Hiding first takes the shapes out of the group before the list forgets them.
        hide();
        shapes.clear();
    }

    void addAllToGroup(Collection<? extends Shape> shapes) {
        shapes.forEach(this::addToGroup);
    }

    void addToGroup(Shape shape) {
        if (shapeGroup != null) {
            shapeGroup.add(shape);
        }
    }

    void removeAllFromGroup(Collection<? extends Shape> shapes) {
        shapes.forEach(this::removeFromGroup);
    }

    void removeFromGroup(Shape shape) {
        if (shapeGroup != null) {
            shapeGroup.remove(shape);
        }
    }

}
