package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart that draws exactly one plot per data set.
 * <p>
 * To add a new plot, create an instance of {@link DataSet} and register it
 * with the instance of this class using one of the <code>addDataSet()</code> methods.
 * </p>
 *
 * @see Chart
 * @see DataSet
 */
public abstract class Chart2DPlot extends Chart2D {
    private static final long serialVersionUID = 3638272481138477394L;
    //for drawing point triangles
    private final int[] triangleXs = {-3, 0, 3};
    private final int[] triangleYs = {2, -3, 2};
    /**
     * List of Appearance objects that define the appearance of each data set
     */
    protected List<Appearance> appearances;

    /**
     * @param initVisible        defines whether the chart will be visible when model is initialized
     * @param x                  window position X
     * @param y                  window position Y
     * @param width              window width
     * @param height             window height
     * @param plotAreaBackground plot area background color
     * @param plotAreaGridColor  plot area grid color
     * @param paddingLeft        padding (left)
     * @param paddingTop         padding (top)
     * @param paddingRight       padding (right)
     * @param paddingBottom      padding (bottom)
     * @param labelColor         color of axis labels (tick texts)
     * @param plotAreaFrameColor frame color
     * @param captionColor       caption color
     * @param direction          plot direction
     * @param scaleType          vertical scale type (min - max specified or automatic)
     * @param fixedMin           vertical axis min (works only if scale type non-automatic)
     * @param fixedMax           vertical axis max (works only if scale type non-automatic)
     * @param dataSets           list of <code>DataSet</code> objects that contain data to be plotted
     * @param titles             list of titles for each data set. Displayed in legend
     * @param appearances        appearance attributes for each data set
     */
    public Chart2DPlot(
            Presentable                                                         parentUI,
            boolean initVisible,
            double x,
            double y,
            double width,
            double height,
            Color plotAreaBackground,
            Color plotAreaGridColor,
            double paddingLeft,
            double paddingTop,
            double paddingRight,
            double paddingBottom,
            Color labelColor,
            Color plotAreaFrameColor,
            Color captionColor,
            double captionSize,
            Chart.Direction direction,
            Chart.ScaleType scaleType,
            double fixedMin,
            double fixedMax, Chart.GridPosition xGridPosition, Chart.GridPosition yGridPosition,
            Color xGridLineColor,
            Color yGridLineColor,
            List<DataSet> dataSets,
            List<String> titles,
            List<Appearance> appearances) {
        super(
                parentUI,
                initVisible,
                x,
                y,
                width,
                height,
                plotAreaBackground,
                plotAreaGridColor,
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom,
                labelColor,
                plotAreaFrameColor,
                captionColor,
                captionSize,
                direction,
                scaleType,
                fixedMin,
                fixedMax,
                xGridPosition,
                yGridPosition,
                xGridLineColor,
                yGridLineColor,
                dataSets,
                titles);
        if (appearances == null) {
            this.appearances = new ArrayList<>();
        } else {
            this.appearances = appearances;
        }
        // A null list becomes empty, which passes only when items is empty. Otherwise the counts
        // must match or construction fails.
        validateAppearances();
    }

    public void addDataSet(DataSet dataSet, String title, Color color, boolean showLine, Chart.InterpolationType interpolationType, double lineWidth, Chart.PointStyle pointStyle) {
        addDataSet(dataSet, title, new Appearance(color, showLine, interpolationType, lineWidth, pointStyle));
    }

    @Deprecated
    public void addDataSet(DataSet dataSet, String title, Color fillColor, boolean showLine, boolean fillArea, Chart.InterpolationType interpolationType, double lineWidth, Chart.PointStyle pointStyle) {
        addDataSet(dataSet, title, new Appearance(fillColor, showLine, fillArea, interpolationType, lineWidth, pointStyle));
    }

    /**
     * Add a data set (including its data) to this chart with the specified title and appearance properties.
     */
    public void addDataSet(DataSet dataSet, String title, Appearance properties) {
        // appearances is index-aligned with items: entry n styles item n. paintItem, getColor and
        // the SVG export all look it up by that index.
        this.appearances.add(properties);
        super.addDataSet(dataSet, title);
        refreshIfNotRunning();
    }


    @Override
    public void addDataSet(DataSet dataSet, String title) {
        // Defaults are royal blue, line shown, linear interpolation, width 1 and no point markers.
        addDataSet(dataSet, title, UtilitiesColor.royalBlue, true, Chart.INTERPOLATION_LINEAR, 1, Chart.POINT_NONE);
    }

    public void addDataSet(DataSet dataSet) {
        addDataSet(dataSet, ErrorMessages.DEFAULT_TITLE, UtilitiesColor.royalBlue, true, Chart.INTERPOLATION_LINEAR, 1, Chart.POINT_NONE);
    }

    public void setFixedVerticalScale(double fixedMin, double fixedMax) {
        style.scaleTypeY = SCALE_FIXED;
        style.fixedMinimumY = fixedMin;
        style.fixedMaximumY = fixedMax;
        // Switches to a fixed vertical range and flags the scale as changed for the next update.
        markDirty(PresentationUtils.SCALE_CHANGED);
    }

    @Override
    protected int removeFromLists(ChartItem item) {
        int itemIndex = super.removeFromLists(item);
        // remove also corresponding item from the list
        if (itemIndex >= 0) {
            // Removing at the same index keeps the two lists aligned. A negative index means the
            // item was not in this chart, and nothing is removed.
            appearances.remove(itemIndex);
        }
        return itemIndex;
    }


    public Appearance getAppearance(int itemIndex) {
        return appearances.get(itemIndex);
    }

    @Override
    public void setColor(int itemIndex, Color color) {
        Appearance appearance = appearances.get(itemIndex);
        // An out-of-range index throws from get; this check only skips entries stored as null.
        if (appearance == null) {
            return;
        }

        appearance.color = color;

        super.setColor(itemIndex, color);
    }

    @Override
    public Color getColor(int itemIndex) {
        Appearance appearance = appearances.get(itemIndex);
        return appearance != null ? appearance.color : null;
    }

    private void validateAppearances() {
        if (appearances.size() != items.size()) {
            throw ExceptionFactory.createException(
                    owner,
                    ErrorMessages.APPEARANCE_COUNT_MISMATCH);
        }
    }

    /**
     * Draw symbol (point)
     *
     * @param g          Graphics2D object
     * @param x          coordinate in pixels
     * @param y          coordinate in pixels
     * @param pointStyle style of the point
     */
    protected void drawPoint(Graphics2D g, int x, int y, Chart.PointStyle pointStyle) {
        switch (pointStyle) {
            case POINT_NONE:
                // nothing to do
                break;
            case POINT_SQUARE:
                // The square and the circle both cover a 4 by 4 box whose corner is 2 pixels up
                // and left of the point.
                g.fillRect(x - 2, y - 2, 4, 4);
                break;
            case POINT_CIRCLE:
                g.fillOval(x - 2, y - 2, 4, 4);
                break;
            case POINT_TRIANGLE:
                // The shared vertex offsets are shifted in place to the point, filled, then
                // shifted back. The lock keeps another caller from seeing or shifting them in
                // between. At (10, 20) the vertices are (7, 22), (10, 17) and (13, 22).
                synchronized (triangleXs) {
                    for (int i = 0; i < triangleXs.length; i++) {
                        triangleXs[i] += x;
                        triangleYs[i] += y;
                    }
                    g.fillPolygon(triangleXs, triangleYs, 3);
                    for (int i = 0; i < triangleXs.length; i++) {
                        triangleXs[i] -= x;
                        triangleYs[i] -= y;
                    }
                }
                break;
            default:
                break;
        }
    }

    protected static boolean isWithinBounds(int x, int y, int width, int height) {
        // Bounds are inclusive: a point at x equal to width still counts as inside.
        return (x >= 0 && x <= width && y >= 0 && y <= height);
    }

    @Override
    protected void paintItem(Graphics2D g, int n) {
        Appearance appearance = appearances.get(n);
        g.setColor(appearance.color);
        int y = 10;
        if (appearance.showLine) {
            g.setStroke(appearance.stroke);
            // The legend symbol is a 12-pixel line from x 5 to 17 at y 10, with point markers at x
            // 7 and 14.
            g.drawLine(5, y, 17, y);
        }
        if (appearance.pointStyle != Chart.POINT_NONE) {
            drawPoint(g, 7, y, appearance.pointStyle);
            drawPoint(g, 14, y, appearance.pointStyle);
        }
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean reset) {
        super.collectSvgAttributes(names, values, reset);

        if (hasFlags(PresentationUtils.DIRTY_CONTENT)) {
            PresentationUtils.addCommand(names, values, "clear-items");
            // Indexes titles and appearances together, which relies on both having one entry per
            // item.
            for (int n = 0; n < titles.size(); n++) {
                Appearance a = appearances.get(n);
                String params = "";
                params += SVGUtils.svgColor(a.color) + '\n';
                params += titles.get(n) + '\n';
                // A zero line width reports the line as hidden, whatever showLine says. Fields are
                // newline-terminated in a fixed order: color, title, showLine, width,
                // interpolation, point style, fill flag.
                params += (a.stroke.getLineWidth() == 0 ? "false" : a.showLine) + "\n";
                params += SVGUtils.svgNumberFormat(a.stroke.getLineWidth()) + "\n";
                params += a.interpolation + "\n";
                params += a.pointStyle + "\n";
                params += a.fillArea + "\n";
                PresentationUtils.addAttribute(names, values, "item", params);
            }
            PresentationUtils.addCommand(names, values, "items-completed");
        }

        // An items change already emits a data block here, so a data change on top of it does not
        // add a second one.
        if (hasFlags(PresentationUtils.DIRTY_CONTENT))
            addDataSvgAttributes(names, values, false);
        else if (hasFlags(PresentationUtils.DIRTY_DATA))
            addDataSvgAttributes(names, values, true);

    }

    /**
     * Collection of properties defining appearance of the data set when drawn on the chart
     */
    public static class Appearance implements Serializable {
        private static final long serialVersionUID = 7443426896864212118L;

        Color color;
        boolean showLine;
        boolean fillArea;
        Chart.InterpolationType interpolation;
        Chart.PointStyle pointStyle;
        /**
         * BasicStroke is not Serializable, so both strokes are transient and are rebuilt from the
         * line width that writeObject stores.
         */
        transient BasicStroke stroke;
        transient BasicStroke wideStroke;

        /**
         * Creates the instance of Appearance class with specified appearance properties.
         *
         * @param color color of the data set
         *
         * @param showLine      <code>true</code> if the data set should be plotted with the line
         * @param interpolation type of interpolation when plotting the data set
         * @param lineWidth     width of the line connecting the points of the data set
         * @param pointStyle    style for each point of the data set
         */
        public Appearance(Color color, boolean showLine, Chart.InterpolationType interpolation, double lineWidth, Chart.PointStyle pointStyle) {
            this(color, showLine, false, interpolation, lineWidth, pointStyle);
        }
        /**
         * Creates the instance of Appearance class with specified appearance properties.
         *
         * @param fillColor color of the data set
         *
         * @param fillArea      <code>true</code> if the area below the line must be filled
         * @param showLine      <code>true</code> if the data set should be plotted with the line
         * @param interpolation type of interpolation when plotting the data set
         * @param lineWidth     width of the line connecting the points of the data set
         * @param pointStyle    style for each point of the data set
         */
        public Appearance(Color fillColor, boolean showLine, boolean fillArea, Chart.InterpolationType interpolation, double lineWidth, Chart.PointStyle pointStyle) {
            this.color = fillColor;
            this.showLine = showLine;
            this.fillArea = fillArea;
            this.interpolation = interpolation;
            // The line width is narrowed to float for BasicStroke.
            initStrokes((float) lineWidth);
            this.pointStyle = pointStyle;
        }

        private void initStrokes(float lineWidth) {
            stroke = new BasicStroke(lineWidth);
            // The wide stroke is four times the line width, with butt caps and miter joins; a
            // width of 1.5 gives 6.
            wideStroke = new BasicStroke(4 * lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        }

        private void writeObject(ObjectOutputStream oos) throws IOException {
            oos.defaultWriteObject();
            // The width is written after the default fields, and readObject must read it back in
            // the same position.
            oos.writeFloat(stroke.getLineWidth());
        }

        private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
            ois.defaultReadObject();
            float lineWidth = ois.readFloat();
            initStrokes(lineWidth);
        }
    }

}
