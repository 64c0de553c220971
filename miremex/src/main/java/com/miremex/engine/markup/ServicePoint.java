package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Point-shaped service unit.
 */
public class ServicePoint<Q extends QueueUnit> extends ServiceUnit<Q> {
    private static final long serialVersionUID = 8736258886338438515l;

    /**
     * Creates service point.
     * @see #ServicePoint(double, double, double, ServiceQueueChoicePolicy)
     */
    public ServicePoint(double x, double y, double orientation) {
        this(x, y, orientation, null);
    }

    /**
     * Creates service point.
     *
     * @param queueChoicePolicy policy which is used to select the queue
     * @see #ServicePoint(double, double, double)
     */
    public ServicePoint(double x, double y, double orientation, ServiceQueueChoicePolicy queueChoicePolicy) {
        super(x, y, orientation, queueChoicePolicy);
    }

    /**
     * Points and lines cannot be mixed in one service. ServiceBase checks this at initialization.
     */
    @Override
    boolean isPoint() {
        return true;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * 0 until the unit is hooked to its owner's level.
     */
    public double getZ() {
        return z;
    }

    public double getOrientation() {
        return orientation;
    }

    /**
     * Fills out if given, otherwise a new Position. Vertical rotation is always NaN.
     */
    public Position getPosition(Position out) {
        if (out == null) out = new Position();
        out.setLocation(x, y, z);
        out.rotation = orientation;
        out.verticalRotation = Double.NaN;
        return out;
    }

    @Override
    String describe() {
        String result = super.describe();
        return result + " type:point";
    }

}
