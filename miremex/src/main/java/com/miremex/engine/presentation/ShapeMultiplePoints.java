/*
 * Stores a path as parallel x, y and z offset arrays, of which the first pointCount entries are in
 * use. The coordinate setters return early when the new value equals the stored one; on a real
 * change they bump modCount and mark the shape changed. cloneForGroup gives each clone its own
 * copies of the coordinate arrays.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Path3D;
import com.miremex.engine.internal.presentation.PresentationUtils;

/**
 * Represents a shape using several points.
 */
public abstract class ShapeMultiplePoints extends ShapeLineFill implements Path3D{

    private static final long serialVersionUID = 1898241107462153550L;

    /**
     * The defaults describe an open three-point path through (0,0), (50,50) and (100,0).
     */
    protected int pointCount = 3;
    protected double[] xs = {0., 50., 100.};
    protected double[] ys = {0., 50., 0.};
    protected double[] zs = {0., 0., 0.};
    protected boolean closed = false;

    /**
     * Counts modifications; because it is transient, it restarts at zero after deserialization.
     */
    protected transient long modCount;

    /**
     * The arrays only grow. Raising the count from 3 to 5 copies the three points and leaves
     * points 3 and 4 at 0,0,0. Lowering it to 2 keeps the arrays, so the old coordinates reappear
     * if the count is raised again within the old length.
     */
    public void setNPoints(int npoints) {
        if (npoints == pointCount) return;

        modCount++;
        pointCount = npoints;
        if (pointCount > xs.length){
            double[] old = xs;
            xs = new double[pointCount];
            System.arraycopy(old, 0, xs, 0, old.length);

            old = ys;
            ys = new double[pointCount];
            System.arraycopy(old, 0, ys, 0, old.length);

            old = zs;
            zs = new double[pointCount];
            System.arraycopy(old, 0, zs, 0, old.length);
        }

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    @Override
    public int getNPoints() {
        return pointCount;
    }

    /**
     * Indices are bounded by the array length rather than pointCount, so an index past the count
     * but inside the array is accepted.
     */
    public void setPoint(int i, double x, double y) {
        if (xs[i] == x && ys[i] == y) {
            return;
        }

        modCount++;

        xs[i] = x;
        ys[i] = y;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    public void setPoint(int i, double x, double y, double z) {
        if (xs[i] == x && ys[i] == y && zs[i] == z) {
            return;
        }

        modCount++;

        xs[i] = x;
        ys[i] = y;
        zs[i] = z;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    public void setPointDx(int i, double x) {
        if (xs[i] == x) {
            return;
        }

        modCount++;

        xs[i] = x;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    @Override
    public double getPointDx(int i) {
        return xs[i];
    }

    public void setPointDy(int i, double y) {
        if (ys[i] == y) {
            return;
        }

        modCount++;

        ys[i] = y;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    @Override
    public double getPointDy(int i) {
        return ys[i];
    }

    public void setPointDz(int i, double z) {
        if (zs[i] == z) {
            return;
        }

        modCount++;

        zs[i] = z;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    @Override
    public double getPointDz(int i) {
        return zs[i];
    }

    public void setClosed(boolean closed) {
        // modCount rises even when closed is unchanged, because it is incremented before the
        // equality check.
        modCount++;
        if (this.closed == closed) {
            return;
        }
        this.closed = closed;

        markDirty(PresentationUtils.CHANGED_FLAG);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    protected Shape cloneForGroup(ShapeGroup group) {
        // The coordinate arrays are replaced with fresh full-length copies, so editing the clone's
        // points leaves this shape's points unchanged.
        ShapeMultiplePoints s = (ShapeMultiplePoints) super.cloneForGroup(group);
        s.xs = new double[xs.length];
        System.arraycopy(xs, 0, s.xs, 0, xs.length);

        s.ys = new double[ys.length];
        System.arraycopy(ys, 0, s.ys, 0, ys.length);

        s.zs = new double[zs.length];
        System.arraycopy(zs, 0, s.zs, 0, zs.length);
        return s;
    }
}
