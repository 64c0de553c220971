/*
 * Draws one or more histograms on a chart panel, each paired with an Appearance that holds its
 * colours and line stroke. The items, titles and appearances lists are kept parallel, so index i
 * in each refers to the same histogram; the constructor and addHistogram fill them together, and
 * removeFromLists drops the matching appearance. refresh() computes a shared x range and the
 * largest PDF and passes them to the optional axes. paintBackground() then scales bars, CDF lines
 * and mean lines to those ranges before painting the axes. collectSvgAttributes() sends the same
 * items and data as SVG attributes when the content or data flags are set.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Histogram on a standalone panel
 *
 */
public class Histogram extends Chart<HistogramData> {

    private static final long serialVersionUID = 7136519752178127449L;

    /**
     * Parallel to items and titles; an entry may be null, in which case setColor does nothing and
     * getColor returns null.
     */
    private List<Appearance> appearances;
    /**
     * Each axis stays null when its grid position is GRID_NONE, and the drawing code then falls
     * back to minX, maxX and maxPdf.
     */
    private Axis xAxis, yAxis;
    /**
     * Recomputed by refresh(): minX and maxX span all histograms' ranges, and maxPdf is the
     * largest PDF of any histogram multiplied by 100.
     */
    private double minX, maxX, maxPdf;

    /**
     * Reused for every bar fill. Being transient, it would be null after deserialization, so
     * readObject recreates it.
     */
    private transient Rectangle2D.Double frame = new Rectangle2D.Double(); // it helps drawing lesser objects

    /**
     * Constructor for ChartHistogram
     *
     */
    @Deprecated
    public Histogram(Presentable agent, boolean visible, int x, int y, int width, int height,
                     Color background, Color border,
                     int paddingLeft, int paddingTop, int paddingRight, int paddingBottom,
                     Color legendBackground, Color legendBorder, Color legendItemTextColor, int legendItemSpacing, Direction dir,
                     GridPosition xGridPos, GridPosition yGridPos,
                     Color gridLineColor, Color gridTextColor,
                     boolean showPdf, boolean showCdf, boolean showMean,
                     double barWidth, List<HistogramData> items, List<String> titles, List<Appearance> appearances) {
        // Casts every int coordinate, size, padding and spacing to double and delegates to the
        // double constructor.
        this(agent, visible, (double) x, (double) y, (double) width, (double) height, background, border,
                (double) paddingLeft, (double) paddingTop, (double) paddingRight, (double) paddingBottom, legendBackground,
                legendBorder, legendItemTextColor, (double) legendItemSpacing, dir, xGridPos, yGridPos, gridLineColor,
                gridTextColor, showPdf, showCdf, showMean, barWidth, items, titles, appearances);
    }


    /**
     * Constructor with double coordinates and sizes.
     *
     */
    public Histogram(Presentable agent, boolean visible, double x, double y, double width, double height,
                     Color background, Color border,
                     double paddingLeft, double paddingTop, double paddingRight, double paddingBottom,
                     Color legendBackground, Color legendBorder, Color legendItemTextColor, double legendItemSpacing, Direction dir,
                     GridPosition xGridPos, GridPosition yGridPos,
                     Color gridLineColor, Color gridTextColor,
                     boolean showPdf, boolean showCdf, boolean showMean,
                     double barWidth, List<HistogramData> items, List<String> titles, List<Appearance> appearances) {
        super(agent, visible, x, y, width, height, background, border, paddingLeft, paddingTop, paddingRight, paddingBottom,
                legendBackground, legendBorder, legendItemTextColor, legendItemSpacing, dir, titles);
        // These style fields must be set before setupAxes(), which reads the grid positions and
        // colours to build the axes.
        this.style.showPdf = showPdf;
        this.style.showCdf = showCdf;
        this.style.showMean = showMean;
        this.style.barWidth = barWidth;
        this.style.gridPosition = xGridPos;
        this.style.gridPositionY = yGridPos;
        this.style.gridLineColor = gridLineColor;
        this.style.gridTextColor = gridTextColor;
        // When items is null, the appearances argument is ignored and both lists start empty.
        // Otherwise both lists are used as passed, and setupAxes() checks that their sizes agree.
        if (items == null) {
            this.items = new ArrayList<HistogramData>();
            this.appearances = new ArrayList<Appearance>();
        } else {
            this.items = items;
            this.appearances = appearances;
        }
        setupAxes();
    }

    /**
     * Function <code>addHistogram()</code> adds a new <code>Histogram</code> to the <code>ChartHistogram</code>.
     *
     * @param h Histogram data to be visualized
     * @param title Title of this Histogram
     * @param lowPercentile Color of lower percentile bars
     * @param highPercentile Color of higher percentile bars
     * @param normalState Color of ordinary bars
     * @param cdfColor Line color of CDF
     * @param strokeWidth Line width of CDF and mean value line
     * @param meanColor Line color of mean value line
     *
     */
    public void addHistogram(HistogramData h, String title, Color lowPercentile, Color highPercentile, Color normalState,
                             Color cdfColor, float strokeWidth, Color meanColor) {
        addHistogram(h, title, new Appearance(lowPercentile, highPercentile, normalState, cdfColor, strokeWidth, meanColor));
    }

    /**
     * Adds a histogram drawn with the given appearance.
     *
     */
    public void addHistogram(HistogramData h, String title, Appearance appearance) {
        // All three lists are appended at the same index. DIRTY_CONTENT makes collectSvgAttributes
        // resend both the item list and the data string.
        items.add(h);
        titles.add(title);
        appearances.add(appearance);
        addItemTitle(title);
        markDirty(PresentationUtils.DIRTY_CONTENT);
        refreshIfNotRunning();
    }

    @Override
    protected int removeFromLists(ChartItem h) {
        // The index comes from the superclass removal. A negative value means the item was not
        // found, and appearances is left unchanged so the lists stay aligned.
        int removeIndex = super.removeFromLists(h);
        if (removeIndex >= 0) {
            appearances.remove(removeIndex);
        }
        return removeIndex;
    }

    public Appearance getAppearance(int index) {
        return appearances.get(index);
    }

    @Override
    public void setColor(int index, Color value) {
        // An index out of range throws from List.get. A null appearance returns early without
        // notifying the superclass.
        Appearance ap = appearances.get(index);
        if (ap == null) return;
        ap.color = value;
        super.setColor(index, value);
    }
    @Override
    public Color getColor(int index) {
        Appearance ap = appearances.get(index);
        return ap != null ? ap.color : null;
    }

    @Override
    public void refresh() {
        // Starting from the infinities lets the first histogram set both bounds. With no items,
        // minX stays +infinity, maxX stays -infinity and maxPdf stays 0, and the axes receive
        // these values.
        minX = Double.POSITIVE_INFINITY; maxX = Double.NEGATIVE_INFINITY;
        maxPdf = 0;
        for (HistogramData hd : items) {
            if (hd.getXMin() < minX) minX = hd.getXMin();
            if (hd.getXMax() > maxX) maxX = hd.getXMax();
            if (hd.getMaxPDF() > maxPdf) maxPdf = hd.getMaxPDF();
        }
        // The y axis works in percent: a largest PDF of 0.25 gives a range of 0 to 25, shown as
        // "25%" by the label format set in setupAxes(). paintBackground() divides by 100
        // again.
        maxPdf*=100;
        if (xAxis != null) {
            xAxis.setRange(minX, maxX);
        }
        if (yAxis != null) {
            yAxis.setRange(0, maxPdf);
        }
        // The axis ranges are updated before the superclass refresh runs.
        super.refresh();
    }

    private void setupAxes() {
        // Null elements are rejected first, and then the three list sizes must match; either
        // failure throws.
        for (HistogramData hd : items) {
            if (hd == null) throw ExceptionFactory.newError(owner, ErrorMessages.NULL_ELEMENT);
        }
        if (titles.size() != items.size() || appearances.size() != items.size()) {
            throw ExceptionFactory.newError(owner, ErrorMessages.SIZE_MISMATCH);
        }
        // Both axes are sized to the style's picture size here, and paintBackground resizes them
        // on each paint.
        if (style.gridPosition != GRID_NONE) {
            xAxis = new Axis(EAST, false, false, style.gridPosition, PresentationUtils.defaultFont(),
                    style.gridLineColor, style.gridTextColor, true);
            xAxis.setSize(style.picWidth, style.picHeight);
        }
        if (style.gridPositionY != GRID_NONE) {
            yAxis = new Axis(NORTH, false, false, style.gridPositionY, PresentationUtils.defaultFont(),
                    style.gridLineColor, style.gridTextColor, true);
            yAxis.setSize(style.picWidth, style.picHeight);
            // DecimalFormat pattern with a quoted literal percent sign, so an axis value of 25 is
            // shown as "25%".
            yAxis.setFormat("#0'%'");
        }
        // Each title is registered in item order, so index i of the registered titles matches item
        // i.
        for (int i = 0; i < items.size(); i++) {
            addItemTitle(titles.get(i));
        }
    }

    @Deprecated
    @Override
    protected void paintBackground(Graphics2D g, int width, int height) {
        super.paintBackground(g, width, height);

        if (xAxis != null) {
            xAxis.setSize(width, height);
        }
        if (yAxis != null) {
            yAxis.setSize(width, height);
        }

        // Bars are clipped to the panel area. The clip is removed before the axes are painted.
        if (items.size() > 0) {
            g.setClip(0, 0, width, height);

            // Reading the range back from the axes keeps the bars in line with whatever range the
            // axis holds and labels.
            double xMin = xAxis == null ? minX : xAxis.getMin();
            double xMax = xAxis == null ? maxX : xAxis.getMax();
            // Converts the axis value from percent back to a fraction, so 25 becomes 0.25 and can
            // be compared directly with PDF values.
            double maxPdf = (yAxis == null ? this.maxPdf : yAxis.getMax()) / 100.0;

            // When allSelected() is false, every histogram is drawn normally. Otherwise the
            // unselected ones are drawn dimmed first, and the selected ones are painted on top of
            // them.
            if (!allSelected()) {
                for (int i = 0; i < items.size(); i++) {
                    drawBars(g, i, false, xMin, xMax, maxPdf, width, height);
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (!isItemSelected(i))
                        drawBars(g, i, true, xMin, xMax, maxPdf, width, height);
                }
                for (int i = 0; i < items.size(); i++) {
                    if (isItemSelected(i))
                        drawBars(g, i, false, xMin, xMax, maxPdf, width, height);
                }
            }
            g.setClip(null);
        }

        if (xAxis != null) {
            xAxis.paint(g);
        }
        if (yAxis != null) {
            yAxis.paint(g);
        }
    }

    @Deprecated
    private void drawBars(Graphics2D g, int i, boolean dim, double xMin, double xMax, double maxPdf, int width, int height) {
        HistogramData hist = items.get(i);
        Appearance appearance = appearances.get(i);
        // A histogram with no observations draws nothing, not even its mean line.
        if (hist.count() == 0) return;
        int intFirst = AnalysisInternalsAccessor_xjal.firstIntervalToDraw(hist);
        // intLast is exclusive, one past the last interval drawn.
        int intLast = intFirst + AnalysisInternalsAccessor_xjal.noOfIntervalsToDraw(hist);
        // Example: a histogram spanning 10 to 20 on a chart range of 0 to 40 with width 400 gives
        // left 100 and w 100. With 10 intervals, ww is 10, and a barWidth of 0.8 gives wwd 8 and
        // xoffs 1, which centres each bar in its slot.
        double left = (hist.getXMin() - xMin) / (xMax - xMin) * width;
        double w = (hist.getXMax() - hist.getXMin()) / (xMax - xMin) * width;
        double ww = w / AnalysisInternalsAccessor_xjal.noOfIntervalsToDraw(hist);
        double wwd = ww * style.barWidth;
        double xoffs = (ww - wwd) / 2;
        if (style.showPdf) {
            for (int j = intFirst; j < intLast; j++) {
                // Example: a PDF of 0.1 with maxPdf 0.25 and height 200 gives a bar 80 pixels
                // tall.
                double h = (hist.getPDF(j)) / maxPdf *height;
                drawInterval(g, hist, appearance, j, (int)(left + (j - intFirst)*ww + xoffs), wwd, h, dim, height);
            }
        }
        // Each segment rises across one interval from the previous cumulative value to the current
        // one. The first segment starts at cumulative 0, the panel bottom, because y is height*(1
        // - cdf).
        if (style.showCdf && hist.isCDFEnabled()) {
            // Dimmed lines are drawn in DEFAULT_BACKGROUND instead of the appearance colour.
            g.setColor(dim ? DEFAULT_BACKGROUND : appearance.cdfColor);
            g.setStroke(appearance.stroke);
            for (int j = intFirst; j < intLast; j++) {
                int x = (int)(left + (j-intFirst)*ww);
                int y = (int) (height*(1 - (j == intFirst ? 0 : hist.getCDF(j-1))));
                int yy = (int) (height*(1 - hist.getCDF(j)));
                g.drawLine(x, y, x+(int)ww, yy);
            }
        }
        if (style.showMean) {
            // The mean is placed as a fraction of the histogram's own span, scaled by w and offset
            // by left. The line runs the full panel height.
            int x = (int)(left + (hist.mean() - hist.getXMin()) / (hist.getXMax() - hist.getXMin()) * w);
            g.setColor(dim ? DEFAULT_BACKGROUND : appearance.meanColor);
            g.setStroke(appearance.stroke);
            g.drawLine(x, 0, x, height);
        }
    }

    @Deprecated
    private void drawInterval(Graphics2D g, HistogramData h, Appearance appearance, int i, double left, double w, double fh, boolean dim, int bottom) {
        // The CDF is ensured before the percentile indices are read below.
        AnalysisInternalsAccessor_xjal.ensureHasCDF(h);
        // A single colour is used when the bar is dimmed or when the CDF or percentiles are
        // disabled.
        if (dim || !h.isCDFEnabled() || !h.arePercentilesEnabled()) {
            g.setColor(dim ? DEFAULT_BACKGROUND : appearance.color);
        } else {
            int ilowpercent  = AnalysisInternalsAccessor_xjal.ilowpercent (h);
            int ihighpercent = AnalysisInternalsAccessor_xjal.ihighpercent(h);
            // Intervals below the low percentile index take the low colour. The interval at that
            // index is split into halves: the left half is low, and the right half is normal, or
            // high if the same interval is also the high percentile index.
            if (i < ilowpercent) g.setColor(appearance.lowPercentileColor);
            else if (i == ilowpercent) {
                double ww2 = w / 2;
                //block 1
                g.setColor(appearance.lowPercentileColor);
                frame.setFrame(left, bottom - fh, ww2, fh);
                g.fill(frame);
                //block 2
                g.setColor(i == ihighpercent ? appearance.highPercentileColor : appearance.color);
                frame.setFrame(left + ww2, bottom - fh, ww2, fh);
                g.fill(frame);
                return; // to prevent fill second block once more
            } else if (ilowpercent < i && i < ihighpercent) g.setColor(appearance.color);
            else if (i == ihighpercent) {
                double ww2 = w / 2;
                //block 1
                g.setColor(appearance.color);
                frame.setFrame(left, bottom - fh, ww2, fh);
                g.fill(frame);
                //block 2
                g.setColor(appearance.highPercentileColor);
                frame.setFrame(left + ww2, bottom - fh, ww2, fh);
                g.fill(frame);
                return; // to prevent fill second block once more
            } else g.setColor(appearance.highPercentileColor);
        }
        // Full-width fill for every case that did not return above. Dimmed bars also get a
        // LIGHT_BACKGROUND outline.
        frame.setFrame(left, bottom - fh, w, fh);
        g.fill(frame);
        if (dim) {
            g.setColor(LIGHT_BACKGROUND);
            g.setStroke(PresentationUtils.defaultStroke());
            g.draw(frame);
        }
    }

    @Override
    protected void paintItem(Graphics2D g, int i) {
        HistogramData hist = items.get(i);
        Appearance appearance = appearances.get(i);
        // Legend icon of six 2-pixel bars from x 5 to 15. The outer two take the percentile
        // colours only when both the CDF and percentiles are enabled.
        g.setColor(!hist.isCDFEnabled() || !hist.arePercentilesEnabled() ? appearance.color : appearance.lowPercentileColor);
        g.fillRect(5, 10, 2, 4);
        g.setColor(appearance.color);
        g.fillRect(7, 7, 2, 7);
        g.fillRect(9, 5, 2, 9);
        g.fillRect(11, 6, 2, 8);
        g.fillRect(13, 8, 2, 6);
        g.setColor(!hist.isCDFEnabled() || !hist.arePercentilesEnabled() ? appearance.color : appearance.highPercentileColor);
        g.fillRect(15, 10, 2, 4);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Recreates the transient frame, which deserialization leaves null.
        frame = new Rectangle2D.Double();
    }

    @Override
    protected String getSvgTagName() {
        return "ChartHistogram";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean includeDefaults) {
        super.postSVGShapeSpecificAttributes(names, values, includeDefaults);
        PresentationUtils.addSvgAttribute(names, values, "show-pdf"   , style.showPdf);
        PresentationUtils.addSvgAttribute(names, values, "show-cdf"   , style.showCdf);
        PresentationUtils.addSvgAttribute(names, values, "show-mean"  , style.showMean);
        PresentationUtils.addSvgAttribute(names, values, "bar-width"  , style.barWidth);
        // The scale types are fixed here: automatic for x and 100 percent for y, matching the
        // percent axis built in setupAxes.
        PresentationUtils.addSvgAttribute(names, values, "scale-type-x"  , SCALE_AUTO);
        PresentationUtils.addSvgAttribute(names, values, "scale-type-y"  , SCALE_100_PERCENT);
        PresentationUtils.addSvgAttribute(names, values, "grid-pos-x", style.gridPosition);
        PresentationUtils.addSvgAttribute(names, values, "grid-pos-y", style.gridPositionY);
        PresentationUtils.addSvgAttribute(names, values, "grid-line-color", style.gridLineColor);
        PresentationUtils.addSvgAttribute(names, values, "grid-text-color", style.gridTextColor);
        PresentationUtils.addSvgCommand(names, values, "grid-completed");
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean includeDefaults) {
        super.collectSvgAttributes(names, values, includeDefaults);
        // The items are cleared and resent only on content changes. Each item is seven
        // newline-separated fields: colour, title, CDF colour, stroke width, mean colour, low
        // colour and high colour.
        if (hasFlags(PresentationUtils.DIRTY_CONTENT)) {
            PresentationUtils.addSvgCommand(names, values, "clear-items");
            for (int i = 0; i < titles.size(); i++) {
                Appearance appearance = appearances.get(i);
                String item = "";
                item += SVGUtils.svgColor(appearance.color          ) + "\n";
                item += titles.get(i)                                 + "\n";
                item += SVGUtils.svgColor(appearance.cdfColor       ) + "\n";
                item += SVGUtils.svgNumberFormat(appearance.stroke.getLineWidth()) + "\n";
                item += SVGUtils.svgColor(appearance.meanColor      ) + "\n";
                item += SVGUtils.svgColor(appearance.lowPercentileColor ) + "\n";
                item += SVGUtils.svgColor(appearance.highPercentileColor);
                PresentationUtils.addSvgAttribute(names, values, "item", item);
            }
            PresentationUtils.addSvgCommand(names, values, "items-completed");
        }
        // One entry per histogram, separated by spaces; "empty" marks a histogram with no
        // observations. Otherwise the entry holds colon-separated flags, range, mean and
        // percentile indices, then '|'-terminated PDF values, a ':', and CDF values if the CDF is
        // enabled.
        if (hasFlags(PresentationUtils.DIRTY_CONTENT) || hasFlags(PresentationUtils.DIRTY_DATA)) {
            StringBuilder data = new StringBuilder();
            for (HistogramData h : items) {
                if (h.count() == 0)
                    data.append("empty");
                else {
                    AnalysisInternalsAccessor_xjal.ensureHasCDF(h);
                    data.append(h.isCDFEnabled() + ":");
                    data.append(h.arePercentilesEnabled() + ":");
                    data.append(SVGUtils.svgNumberFormat(h.getXMin()) + ":");
                    data.append(SVGUtils.svgNumberFormat(h.getXMax()) + ":");
                    data.append(SVGUtils.svgNumberFormat(h.mean()) + ":");
                    int intFirst = AnalysisInternalsAccessor_xjal.firstIntervalToDraw(h);
                    // Unlike in drawBars, intLast here holds the number of intervals, not the end
                    // index.
                    int intLast = AnalysisInternalsAccessor_xjal.noOfIntervalsToDraw(h);
                    // The percentile indices are sent relative to the first drawn interval; for
                    // example, a low index of 5 with intFirst 3 is sent as 2.
                    data.append(AnalysisInternalsAccessor_xjal.ilowpercent(h) - intFirst + ":");
                    data.append(AnalysisInternalsAccessor_xjal.ihighpercent(h) - intFirst + ":");
                    for (int i = intFirst; i < intFirst + intLast; i++) {
                        data.append(SVGUtils.svgNumberFormat(h.getPDF(i)) + "|");
                    }
                    data.append(":");
                    if (h.isCDFEnabled()) {
                        for (int i = intFirst; i < intFirst + intLast; i++) {
                            data.append(SVGUtils.svgNumberFormat(h.getCDF(i)) + "|");
                        }
                    }
                }
                data.append(" ");
            }
            PresentationUtils.addSvgAttribute(names, values, "data", data.toString());
        }
    }

    /**
     * Per-histogram colours and stroke. The fields are package-private and read directly by
     * Histogram's drawing and SVG code.
     */
    public static class Appearance implements Serializable {

        private static final long serialVersionUID = 1284306480267868680L;

        Color lowPercentileColor, highPercentileColor, color, cdfColor;
        /**
         * BasicStroke does not implement Serializable, so it is transient and written as just its
         * line width. The same stroke is used for both the CDF and the mean line.
         */
        transient BasicStroke stroke;
        Color meanColor;

        public Appearance(Color lowPercentileColor, Color highPercentileColor, Color color,
                                   Color cdfColor, float cdfLineWidth, Color meanColor) {
            this.lowPercentileColor    = lowPercentileColor   ;
            this.highPercentileColor   = highPercentileColor  ;
            this.color           = color;
            this.cdfColor = cdfColor;
            this.stroke = new BasicStroke(cdfLineWidth);
            this.meanColor = meanColor;
        }

        //==== Business with (de)serialization of stroke ====
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // The line width is written after the default fields, and readObject must read them in
            // the same order.
            out.writeFloat(stroke.getLineWidth());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            stroke = new BasicStroke(in.readFloat());
        }
        //==== eof business with (de)serialization of stroke ====
    }
}
