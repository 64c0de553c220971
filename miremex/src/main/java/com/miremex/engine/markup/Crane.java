package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

/**
 * Base class for any kind of overhead crane network markup item.
 * <p>
 * Each crane has a position, an initial hook point, a height and utilization statistics,
 * and can be failed and repaired.
 * </p>
 *
 * @param <T> type of agents being carried by cranes
 */
public abstract class Crane<T extends Agent> extends AbstractLevelMarkup implements
        AbstractPositionalMarkup, IMaterialFallible {
    /**
     * For serialization. Don't modify it.
     */
    private static final long serialVersionUID = 5859330337523215561L;

    /**
     * The crane's own coordinates. The setters flag presentation changes only when a value
     * actually differs.
     */
    private double positionX;
    private double positionY;
    private double positionZ;

    /**
     * Constructor for MireMex internal use only.
     */
    protected Crane() {
    }

    /**
     * Creates the corresponding markup item for the given crane (with given owner).
     *
     * @param owner     owner agent
     * @param drawMode  draw mode
     * @param use3DMode true if 3D mode is enabled, false for 2D mode
     */
    protected Crane(Agent owner, ShapeDrawMode drawMode, boolean use3DMode) {
        super(owner, drawMode, use3DMode);
    }

    /** For internal use */
    @MireMexInternalAPI
    public void notifyDirtyState() {
        // Sets the dirty flag so the crane's presentation state is marked for refresh.
        setFlag(PresentationUtils.FLAG_DIRTY);
    }
    
    /**
     * Is called by the crane's controller when the crane has failed: its presentation is refreshed.
     */
    public void onFailed() {
        notifyDirtyState();
    }

    /**
     * Is called by the crane's controller when the crane is repaired: its presentation is refreshed.
     */
    public void onRepaired() {
        notifyDirtyState();
    }

    @Override
    public double getX() {
        return positionX;
    }
    
    @Override
    public double getY() {
        return positionY;
    }
    
    /**
     * Returns the initial hook point of the crane.
     *
     * @return initial hook point
     */
    public abstract Point getInitialHookPoint();
    
    /**
     * Returns the initial hook point of the crane.
     *
     * @param units distance units to be used
     * @return initial hook point
     */
    public abstract Point getInitialHookPoint(LengthUnits units);
    
    @Override
    public double getZ() {
        return positionZ;
    }
    
    /**
     * Returns the coordinates of the crane.
     *
     * @return coordinates of the crane
     */
    public Point getXYZ() {
        return new Point(positionX, positionY, positionZ);
    }
    
    /**
     * Sets X-coordinate of this crane.
     *
     * @param x new X-coordinate of the crane
     */
    public void setX(double x) {
        // An equal value returns without setting the position flag. NaN never equals itself, so
        // setting NaN always sets the flag.
        if (x == positionX)
            return;
        positionX = x;
        setFlag(PresentationUtils.FLAG_POSITION);
    }
    
    /**
     * Sets Y-coordinate of this crane.
     *
     * @param y new Y-coordinate of the crane
     */
    public void setY(double y) {
        if (y == positionY)
            return;
        positionY = y;
        setFlag(PresentationUtils.FLAG_POSITION);
    }
    
    /**
     * Sets Z-coordinate of this crane.
     *
     * @param z new Z-coordinate of the crane
     */
    public void setZ(double z) {
        // Z uses its own flag because it is exported separately as "3d-z".
        if (positionZ == z)
            return;
        positionZ = z;
        setFlag(PresentationUtils.FLAG_Z);
    }

    /**
     * Sets the crane's coordinates.
     *
     * @param xyz new crane's coordinates
     * @see #setZ(double)
     * @see #setX(double)
     * @see #setY(double)
     * @see #getXYZ()
     */
    public void setXYZ(Point xyz) {
        // Each axis is set separately and flags only if it changed, so a move in Z alone sets only
        // the Z flag. xyz must not be null.
        setX(xyz.getX());
        setY(xyz.getY());
        setZ(xyz.getZ());
    }

    /**
     * Breaks down the crane.
     *
     * @see #repair()
     * @see #isFailed()
     */
    @Override
    public abstract void fail();

    /**
     * Repairs the broken crane.
     *
     * @see #fail()
     * @see #isFailed()
     */
    @Override
    public abstract void repair();

    /**
     * Checks if the crane is failed.
     *
     * @return {@code true} if the crane is in failed state; {@code false} otherwise
     * @see #fail()
     * @see #repair()
     */
    @Override
    public abstract boolean isFailed();

    /**
     * Cranes are not rotated.
     *
     * @return always 0
     */
    @Override
    public double getRotation() {
        // Position attributes are always exported with rotation 0.
        return 0;
    }

    /**
     * Checks if the crane can be used for new tasks at the moment.
     *
     * @return {@code true} if the crane can be used for new tasks; {@code false} otherwise
     */
    public abstract boolean isReady();

    /**
     * Returns the utilization of the crane.
     *
     * @return the utilization of crane
     */
    public abstract double getUtilization();

    /**
     * Resets the stats for crane's utilization.
     */
    public abstract void resetStats();

    /**
     * Called when the crane loads the agent.
     *
     * @param agent the agent being loaded
     */
    public abstract void onLoading(T agent);

    /**
     * Called when the crane unloads the agent.
     *
     * @param agent the agent being unloaded
     */
    public abstract void onUnloading(T agent);
    
    /**
     * Returns absolute position of hook's base crane unit.
     *
     * @return absolute position of hook
     */
    public abstract Position getAbsoluteHookPosition();
    
    /**
     * Returns the height of the crane.
     *
     * @return crane height
     */
    public abstract double getCraneHeight();
    
    /**
     * Returns the height of the crane.
     *
     * @param units distance units to report the height in
     * @return crane height
     */
    public abstract double getCraneHeight(LengthUnits units);

    /**
     * Returns the time when statistics has been started to gather on this crane.
     *
     * @return statistics start time
     * @see #getUtilization()
     */
    @MireMexInternalAPI
    public abstract double getStatisticsStartTime();
    
    /**
     * For internal use.
     */
    @Override
    protected void collectAttributes(List<String> aAttributeNames, List<String> aAttributeValues) {
        super.collectAttributes(aAttributeNames, aAttributeValues);
        
        // Only the attributes whose flags are set are exported.
        if (hasFlag(PresentationUtils.FLAG_POSITION)) {
            PresentationUtils.addPositionAttributes(aAttributeNames, aAttributeValues, getX(), getY(), getRotation());
        }
        
        if (hasFlag(PresentationUtils.FLAG_Z)) {
            // Exported Z is the level's outside Z plus the crane Z. For example, 10 plus 2 gives
            // 12.
            PresentationUtils.addAttribute(aAttributeNames, aAttributeValues, "3d-z", getOutsideLevelZ() + getZ());
        }
    }
}
