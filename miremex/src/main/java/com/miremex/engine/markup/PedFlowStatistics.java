package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

/**
 * Markup showing pedestrian flow statistics computed by a specified {@link PedFlowStatisticsDataSource}.
 * 
 * <p>
 *   Markup uses custom data source interface ({@link PedFlowStatisticsDataSource}). To set the data source, use 
 *   {@link PedFlowStatistics#setDataSource(PedFlowStatisticsDataSource) setDataSource} method.
 * </p>
 * <p>
 *   Use {@link PedFlowStatistics#reset() reset} method to reset the amount of collected data.
 * </p>
 */
public class PedFlowStatistics extends AbstractLevelMarkup implements HasBoundingRectangle {

    /**
     * Presentation state for this markup is emitted through collectAttributes, and only for the
     * parts whose flags are set.
     */
    private static final long serialVersionUID = -5644504854285254364L;

    /**
     * Data source of the flow statistics.
     *
     * @see PedFlowStatisticsDataSource
     */
    private PedFlowStatisticsDataSource dataSource;
    /**
     * the X coordinate of the point where to draw the marker line
     */
    protected double startX;
    /**
     * the Y coordinate of the point where to draw the marker line
     */
    protected double startY;
    /**
     * the X coordinate of the point where to finish the marker line (monitor)
     */
    protected double endX = 100;
    /**
     * the Y coordinate of the point where to finish the marker line (monitor)
     */
    protected double endY = 100;
    /**
     * the color of the marker line
     */
    protected Color color = UtilitiesColor.markupDefaultPedestrian;
    /**
     * the direction of the pedestrian flow to measure
     */
    protected FlowStatisticsDirection direction = FlowStatisticsDirection.FLOW_STATISTICS_LEFT;
    /**
     * the angle of the monitor, rad
     */
    protected double angle;
    /**
     * the length of the monitor
     */
    protected double length;

    /**
     * Constructs a PedFlowStatistics markup with default parameters.
     */
    public PedFlowStatistics() {}

    /**
     * For internal use only.
     * 
     * @param owner owner agent
     * @param mode draw mode
     * @param visible flag specifying whether the markup is visible
     * @param startX x coordinate of one end
     * @param startY y coordinate of one end
     * @param endX x coordinate of the other end
     * @param endY y coordinate of the other end
     * @param direction direction of markup
     * @param color color of markup
     */
    @Deprecated
    public PedFlowStatistics(Agent owner, ShapeDrawMode mode, boolean visible, double startX, double startY, double endX, double endY, FlowStatisticsDirection direction, Color color) {
        // Fields are assigned directly, so the setters' ensureNotInitialized checks and
        // presentation flags are bypassed here.
        super(owner, mode, visible);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.direction = direction;
        this.color = color;
    }

    @Override
    void setDefaultFill() {
        // Goes through setColor, so the COLOR flag is raised only when red differs from the
        // current color.
        setColor(UtilitiesColor.red);
    }

    public final double getStartX() {
        return startX;
    }

    public final double getStartY() {
        return startY;
    }

    public final double getEndX() {
        return endX;
    }

    public final double getEndY() {
        return endY;
    }

    /**
     * Sets new start point for this flow statistics markup.
     *
     * <p>
     * <i>Note:</i> It is not allowed to modify markup geometry after start of model execution.
     * </p>
     * @param x x coordinate
     * @param y y coordinate
     */
    public void setStartPoint(double x, double y) {
        // Geometry is locked once initialized because doInitialize derives angle and length from
        // these points only once.
        ensureNotInitialized();
        this.startX = x;
        this.startY = y;
        // Marks position, rotation, length and direction for re-emission in collectAttributes.
        setFlag(PresentationUtils.GEOMETRY);
    }

    /**
     * Sets new end point for this flow statistics markup.
     *
     * <p>
     * <i>Note:</i> It is not allowed to modify markup geometry after start of model execution.
     * </p>
     * @param x x coordinate
     * @param y y coordinate
     */
    public void setEndPoint(double x, double y) {
        ensureNotInitialized();
        this.endX = x;
        this.endY = y;
        setFlag(PresentationUtils.GEOMETRY);
    }

    /**
     * Direction of the traffic.
     */
    public FlowStatisticsDirection getDirection() {
        return direction;
    }

    /**
     * Sets new direction for this flow statistics markup.
     *
     * <p>
     * <i>Note:</i> It is not allowed to modify markup geometry after start of model execution.
     * </p>
     * @param newDirection the new direction
     */
    public void setDirection(FlowStatisticsDirection newDirection) {
        ensureNotInitialized();
        this.direction = newDirection;
        // Direction is emitted under the GEOMETRY flag, so it reuses that flag instead of a
        // separate one.
        setFlag(PresentationUtils.GEOMETRY);
    }

    /**
     * Sets the data source of the flow statistics. The data source may be set only once.
     *
     * @see PedFlowStatisticsDataSource
     */
    @MireMexInternalAPI
    public void setDataSource(PedFlowStatisticsDataSource dataSource) {
        if (dataSource == null) {
            formatError(ErrorMessages.ARGUMENT_IS_NULL, "dataSource");
        }
        // Passing the already-set instance again is a no-op; only a different second source is
        // reported.
        if (dataSource == this.dataSource) {
            return;
        }

        if (this.dataSource != null) {
            formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
        }

        this.dataSource = dataSource;
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // After destroy, traffic, intensity and countPeds return zero and reset does nothing.
        dataSource = null;
    }

    /**
     * Returns the traffic value of the monitor.
     *
     * @return traffic value; zero if data source is not set
     */
    public double traffic() {
        return dataSource != null ? dataSource.traffic() : 0.0;
    }

    /**
     * Returns the intensity of the monitor.
     *
     * @return intensity value; zero if data source is not set
     */
    public double intensity() {
        return dataSource != null ? dataSource.intensity() : 0.0;
    }

    /**
     * Resets traffic.
     */
    public void reset() {
        if (dataSource != null) {
            dataSource.reset();
        }
    }

    /**
     * Returns count of pedestrians collected by this monitor.
     *
     * @return count of pedestrians; zero if data source is not set
     */
    public long countPeds() {
        return dataSource != null ? dataSource.countPeds() : 0;
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        // Worked example: start (0,0) and end (100,100) give angle = π/4 rad and length ≈ 141.42.
        angle = Math.atan2(endY - startY, endX - startX);
        length = Utilities.getDistance(startX, startY, endX, endY);
    }

    /**
     * Sets the color of the monitor.
     * <p>
     * <i>Repeated invocations of this method with the same value are allowed.</i>
     * </p>
     *
     * @param newColor new color
     * @see #getColor()
     */
    public void setColor(Color newColor) {
        // Objects.equals also handles null colors; an unchanged color raises no flag and so causes
        // no redraw.
        if (Objects.equals(newColor, color)) {
            return;
        }

        this.color = newColor;
        setFlag(PresentationUtils.COLOR);
    }

    /**
     * Returns current color of the monitor.
     *
     * @return color
     * @see #setColor(Color)
     */
    public Color getColor() {
        return color;
    }

    @Override
    public boolean contains(double x, double y) {
        // The threshold is on the squared distance, so a point must lie within about 1e-4 of the
        // segment to count.
        if (Utilities.getDistanceFromPointToSegmentSq(startX, startY, endX, endY, x, y) < 1e-8) {
            return true;
        }

        return false;
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle br = new BoundingRectangle();
        br.add(endX, endY);
        br.add(startX, startY);

        return br;
    }

    @Override
    protected String getSvgElementName() {
        return "MarkupPedFlowStatistics";
    }

    @Override
    protected void collectAttributes(List<String> names, List<String> values) {
        super.collectAttributes(names, values);

        if (hasFlag(PresentationUtils.COLOR)) {
            PresentationUtils.addAttribute(names, values, "color", color);
        }

        if (hasFlag(PresentationUtils.GEOMETRY)) {
            // Uses angle and length from doInitialize; before initialization both are still zero.
            PresentationUtils.addPositionAndRotation(names, values, getStartX(), getStartY(), this.angle);
            PresentationUtils.addAttribute(names, values, "length", this.length);

            String directionStr = null;
            // direction must be non-null here, because a switch on a null enum throws
            // NullPointerException.
            switch (direction) {
            case FLOW_STATISTICS_BOTH:
                directionStr = "both";
                break;
            case FLOW_STATISTICS_LEFT:
                directionStr = "left";
                break;
            case FLOW_STATISTICS_RIGHT:
                directionStr = "right";
                break;
            }

            PresentationUtils.addAttribute(names, values, "direction", directionStr);
        }
    }
}
