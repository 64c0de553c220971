package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * The obstacle in a given markup. The class describes obstacle's line coordinates
 * in the markup local coordinates system.<br>
 * In example:<br>
 * Source-Path: from 1,1,1 to 2,2,2
 * Obstacle-Path: from 1,2,3 to 2,2,5
 */
@MireMexInternalAPI
public final class Obstacle implements Serializable {
    /**
     * Changing this id breaks reading obstacles serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Obstacle start point
     */
    private Point p1;
    /**
     * Obstacle end point
     */
    private Point p2;

    /**
     * Markup of this obstacle
     */
    private AbstractMarkup markup;

    /**
     * Creates an obstacle for the given markup
     * @param p1
     * @param p2
     * @param markup
     */
    public Obstacle(Point p1, Point p2, AbstractMarkup markup) {
        super();
        this.p1 = p1;
        this.p2 = p2;
        this.markup = markup;
    }

    /**
     * Leaves markup null, so getMarkup returns null for obstacles made this way.
     */
    public Obstacle(Point p1, Point p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    /**
     * Returns obstacle's start point coordinates in the markup local
     * coordinates system
     */
    public Point getP1() {
        // Returns the stored Point itself, so caller changes move the obstacle. The setters also
        // keep the reference they are given.
        return p1;
    }

    public void setP1(Point p1) {
        this.p1 = p1;
    }

    /**
     * Returns obstacle's end point coordinates in the markup local
     * coordinates system
     */
    public Point getP2() {
        return p2;
    }

    public void setP2(Point p2) {
        this.p2 = p2;
    }

    /**
     * Returns obstacle's start point x coordinate in the markup local
     * coordinates system
     */
    public double getX1() {
        // The coordinate getters throw NullPointerException if the point was set to null.
        return p1.x;
    }

    /**
     * Returns obstacle's start point y coordinate in the markup local
     * coordinates system
     */
    public double getY1() {
        return p1.y;
    }

    /**
     * Returns obstacle's end point x coordinate in the markup local
     * coordinates system
     */
    public double getX2() {
        return p2.x;
    }

    /**
     * Returns obstacle's end point y coordinate in the markup local
     * coordinates system
     */
    public double getY2() {
        return p2.y;
    }

    public AbstractMarkup getMarkup() {
        return markup;
    }
}
