/*
 * Provides the common base for Swing-drawn charts. The constructor validates the plot and legend
 * geometry and builds a null-layout container holding a plot canvas and, unless the legend
 * position is NONE, a legend panel inside a scroll pane. The canvas draws the plot background and
 * axes into an image buffer held by a soft reference. It redraws only when the sum of the item
 * versions differs from the last drawn sum. Selection is a Boolean list kept index-aligned with
 * items and titles; it is changed through the API or user actions, reported through
 * onSelectionChanged_xjal, and written into SVG attributes.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Experiment;
import com.miremex.engine.Presentable;
import com.miremex.engine.TableTransferable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.BufferRegistry;
import com.miremex.engine.internal.CalendarDefaults;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.ImageBuffer;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeControl;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * Type parameter E is the item type. Subclasses implement getColor and paintItem and provide the
 * items list, while this class handles layout, buffering, the legend and selection state.
 */
public abstract class Chart<E extends ChartItem> extends ShapeControl {

    private static final long serialVersionUID = 3486512920533731353L;

    /**
     * Legend position that gives the whole chart area to the canvas; with it no LegendPanel or
     * scroll pane is created, and legendPanel stays null.
     */
    public static final Direction NONE = Direction.NONE;
    /**
     * Defines a direction for legend location.
     */
    public static final Direction SOUTH = Direction.SOUTH;
    /**
     * Defines a direction for legend location.
     */
    public static final Direction WEST = Direction.WEST;
    /**
     * Defines a direction for legend location.
     */
    public static final Direction EAST = Direction.EAST;
    /**
     * Defines a direction for legend location.
     */
    public static final Direction NORTH = Direction.NORTH;

    /**
     * Defines the grid position
     */
    public static final GridPosition GRID_NONE = GridPosition.GRID_NONE;
    /**
     * Defines the grid position
     */
    public static final GridPosition GRID_DEFAULT = GridPosition.GRID_DEFAULT;
    /**
     * Defines the grid position
     */
    public static final GridPosition GRID_OPPOSITE = GridPosition.GRID_OPPOSITE;

    /**
     * Defines the type of scale.
     */
    public static final ScaleType SCALE_AUTO = ScaleType.SCALE_AUTO;
    /**
     * Defines the type of scale.
     */
    public static final ScaleType SCALE_FIXED = ScaleType.SCALE_FIXED;
    /**
     * Defines the type of scale.
     */
    public static final ScaleType SCALE_100_PERCENT = ScaleType.SCALE_100_PERCENT;

    /**
     * Defines the class of points.
     */
    public static final PointStyle POINT_NONE = PointStyle.POINT_NONE;
    /**
     * Defines the class of points.
     */
    public static final PointStyle POINT_SQUARE = PointStyle.POINT_SQUARE;
    /**
     * Defines the class of points.
     */
    public static final PointStyle POINT_CIRCLE = PointStyle.POINT_CIRCLE;
    /**
     * Defines the class of points.
     */
    public static final PointStyle POINT_TRIANGLE = PointStyle.POINT_TRIANGLE;

    /**
     * Defines the interpolation type.
     */
    public static final InterpolationType INTERPOLATION_STEP = InterpolationType.INTERPOLATION_STEP;
    /**
     * Defines the interpolation type.
     */
    public static final InterpolationType INTERPOLATION_LINEAR = InterpolationType.INTERPOLATION_LINEAR;


    /**
     * Defines type of window movement.
     */
    public static final TimeWindowMovementType WINDOW_MOVES_WITH_TIME = TimeWindowMovementType.WINDOW_MOVES_WITH_TIME;
    /**
     * Defines type of window movement.
     */
    public static final TimeWindowMovementType WINDOW_MOVES_WITH_DATA = TimeWindowMovementType.WINDOW_MOVES_WITH_DATA;

    /**
     * Defines legend arrangement.
     */
    public static final LegendOrientation LEGEND_HORIZONTAL = LegendOrientation.HORIZONTAL;
    /**
     * Defines legend arrangement.
     */
    public static final LegendOrientation LEGEND_VERTICAL = LegendOrientation.VERTICAL;

    /**
     * Medium-style locale patterns, resolved once by the static initializer below and shared by
     * all charts.
     */
    public static final String DEFAULT_TIME_PATTERN;
    public static final String DEFAULT_DATE_PATTERN;
    public static final String DEFAULT_DATE_TIME_PATTERN;

    /**
     * Short-style counterparts, resolved the same way from DateFormat.SHORT.
     */
    public static final String SHORT_TIME_PATTERN;
    public static final String SHORT_DATE_PATTERN;
    public static final String SHORT_DATE_TIME_PATTERN;

    static {
        // Failures inside the pattern lookup are caught and logged in loadPatterns, so class
        // initialisation still finishes and leaves the built-in patterns in place.
        DatePatterns mediumPatterns = loadPatterns(DateFormat.MEDIUM);
        DEFAULT_DATE_TIME_PATTERN = mediumPatterns.dateTimePattern;
        DEFAULT_TIME_PATTERN = mediumPatterns.timePattern;
        DEFAULT_DATE_PATTERN = mediumPatterns.datePattern;

        DatePatterns shortPatterns = loadPatterns(DateFormat.SHORT);
        SHORT_DATE_TIME_PATTERN = shortPatterns.dateTimePattern;
        SHORT_TIME_PATTERN = shortPatterns.timePattern;
        SHORT_DATE_PATTERN = shortPatterns.datePattern;
    }

	/**
	 * Starts from built-in patterns, then asks DateFormat for the locale's SimpleDateFormat
	 * patterns in the given style. If that throws, it reads a pattern array from a resource bundle
	 * found by reflection. If that also throws, it keeps whatever values are set at that point.
	 */
	private static DatePatterns loadPatterns(int style) {
		// Built-in patterns, returned unchanged when both lookups below fail before assigning
		// anything.
		String dateTimePattern = new LongArrayStringDecoder(new long[] {1820108444170837631L, -6784983449284060214L, 7529437847157933609L}).toString();
		String timePattern = new LongArrayStringDecoder(new long[] {-4090062331256594418L, 7791865530435662852L}).toString();
		String datePattern = new LongArrayStringDecoder(new long[] {-6195776370448515868L, 3558706543066444080L, 5274370089143206277L}).toString();
		// The locale comes from CalendarDefaults, not from Locale.getDefault, so the patterns
		// follow that setting.
		final Locale loc = CalendarDefaults.getLocale();
		try {
			// The casts require SimpleDateFormat instances; a ClassCastException jumps to the
			// reflective branch. Assignments run in order, so if the time lookup fails,
			// datePattern already holds the JDK value and keeps it unless the fallback replaces
			// it.
			datePattern = ((SimpleDateFormat)DateFormat.getDateInstance(style, loc)).toPattern();
			timePattern = ((SimpleDateFormat)DateFormat.getTimeInstance(style, loc)).toPattern();
			dateTimePattern = ((SimpleDateFormat)DateFormat.getDateTimeInstance(style, style, loc)).toPattern();

		} catch (Throwable t) {
			ExceptionFactory.logError(t);
			try {
				// read the patterns from resource bundles via reflection
				String[] dp;
				try {
					// First reflective attempt: loads a class by a decoded name, invokes a
					// one-argument Locale method on it to obtain a ResourceBundle, and reads a
					// string array under a decoded key.
					Class<?> dfpf = Class.forName(new LongArrayStringDecoder(new long[] {-6867133922963903962L, 5709158282613311276L, -8627732044377827998L, 7238176182826298916L, 8506622297579263864L}).toString());
					ResourceBundle formatData = (ResourceBundle) dfpf.getMethod(new LongArrayStringDecoder(new long[] {6680455029382067704L, 5705213092180305881L, 5279395775958951068L, -3100830553181705636L}).toString(), Locale.class).invoke(dfpf, loc);
					dp = formatData.getStringArray(new LongArrayStringDecoder(new long[] {4295191598435263003L, -2291409790040394115L, -3883005212028721847L}).toString());
				} catch (Throwable tt) {
					ExceptionFactory.logError(tt);
					// Second attempt with another class, method and key, taken when the first
					// throws anything, including ClassNotFoundException or NoSuchMethodException.
					Class<?> dfpf = Class.forName(new LongArrayStringDecoder(new long[] {2187126285837809031L, 7306039533724669628L, -8793272412724025924L, 4371719887515342036L, -8017533281439373265L}).toString());
					ResourceBundle formatData = (ResourceBundle) dfpf.getMethod(new LongArrayStringDecoder(new long[] {-2556411048413774617L, 1715102032908810318L, -2188186222292810338L, -6834789041469548058L}).toString(), Locale.class).invoke(dfpf, loc);
					dp = formatData.getStringArray(new LongArrayStringDecoder(new long[] {7366381359116142708L, -7207579400261906289L, 1900161590047124184L}).toString());
				}
				// The array layout relied on is: time patterns at [style], date patterns at [style
				// + 4], and a combining pattern at [8]. With DateFormat.MEDIUM (2) this reads
				// dp[2] and dp[6]; with SHORT (3) it reads dp[3] and dp[7].
				timePattern = dp[style];
				datePattern = dp[style+4];
				// dp[8] is a MessageFormat pattern whose {0} receives the time pattern and {1} the
				// date pattern.
				dateTimePattern = MessageFormat.format(dp[8], new Object[]{dp[style], dp[style+4]});

			} catch (Throwable tt) {
				// Values assigned before this failure stay as they are; only the ones not yet
				// reached keep their built-in form.
				ExceptionFactory.logError(tt);
				// keep the default values
			}
		}
		// DatePatterns bundles the three results, so the static initializer can assign all six
		// final fields from two calls.
		return new DatePatterns(datePattern, timePattern, dateTimePattern);
	}

    /**
     * Defines legend arrangement
     */
    public enum LegendOrientation {

		/**
		 * Horizontal orientation between legends items. Default value
		 */
        HORIZONTAL,

		/**
		 * Vertical orientation between legends items.
		 */
		VERTICAL
    }

    /**
     * Defines the class of points
     */
    public enum PointStyle {
		/**
		 * No visualization of points.
		 */
        POINT_NONE,
		/**
		 * Visualize points as square.
		 */
        POINT_SQUARE,
		/**
		 * Visualize points as circle.
		 */
        POINT_CIRCLE,
		/**
		 * Visualize points as triangle.
		 */
        POINT_TRIANGLE}


    /**
     * Defines the type of scale
     */
    public enum ScaleType {
        /**
         * Automatic scale. Used as default value.
         */
        SCALE_AUTO,
        /**
         * Fixed scale.
         */
        SCALE_FIXED,
        /**
         * 100 percent scale.
         */
        SCALE_100_PERCENT
    }

    /**
     * Defines the direction for legend location
     */
    public enum Direction {
        /**
         * No legend; the chart content takes all available space.
         */
        NONE,
        /**
         * Legend below the chart content.
         */
        SOUTH,
        /**
         * Legend to the left of the chart content.
         */
        WEST,
        /**
         * Legend to the right of the chart content.
         */
        EAST,
        /**
         * Legend above the chart content.
         */
        NORTH
    }

    /**
     * Defines the grid position
     */
    public enum GridPosition {
        /**
         * No grid.
         */
        GRID_NONE,
        /**
         * Default grid position.
         */
        GRID_DEFAULT,
        /**
         * Opposite to default grid position.
         */
        GRID_OPPOSITE;
    }

    /**
     * Defines type of window movement
     */
    public enum TimeWindowMovementType {
        /**
         * Time window moves with time. Default value
         */
        WINDOW_MOVES_WITH_TIME,
        /**
         * Time window moves with data.
         */
        WINDOW_MOVES_WITH_DATA;
    }

    /**
     * Defines the interpolation type.
     */
    public enum InterpolationType {
        /**
         * Step interpolation in time series.
         */
        INTERPOLATION_STEP,

        /**
         * Linear interpolation in time series.
         */
        INTERPOLATION_LINEAR;
    }



    /**
     * Root Swing component returned by getJComponent. It is built in updateVisibility, and its
     * setBounds override lays out the canvas and legend pane.
     */
    protected Chart<E>.ChartContainer container;

    /**
     * Plot drawing surface; its bounds come from ChartContainer.setBounds, and its image buffer is
     * reset whenever its size changes.
     */
    private Chart<E>.ChartCanvas canvas;

    /**
     * Wraps legendPanel and is null when the legend position is NONE. Both scroll bars are
     * disabled and its wheel listeners are removed, so it only clips the legend.
     */
    private JScrollPane scrollPane;

    /**
     * Null when the legend position is NONE. removeFromLists, addItemTitle, getItemTitle and
     * setLegendOrientation check for that; setItemTitle and the container's legend layout require
     * it to exist.
     */
    protected Chart<E>.LegendPanel legendPanel;

    private JPopupMenu popupMenu;

    /**
     * A null background makes the container transparent, and a null border means no LineBorder is
     * installed.
     */
    private Color backgroundColor;
    private Color borderColor;

    /**
     * Plot and legend geometry in chart units, plus colors and axis settings. The constructor also
     * copies offsets and sizes into the rounded int fields below for pixel layout.
     */
    protected ChartStyle style;
    /**
     * The same object as style, under the name the chart subclasses read it by.
     */
    protected ChartStyle settings;

    /**
     * Handed to the LegendPanel when it is created; setLegendOrientation keeps both copies equal.
     */
    protected LegendOrientation legendOrientation;

    /**
     * Chart size from the constructor. On resize the container keeps the margin (chartWidth -
     * picWidth) fixed, so only the plot grows or shrinks.
     */
    private final double chartWidth;
    private final double chartHeight;
    /**
     * Rounded pixel copies of the style values, fixed after construction, unlike plotWidth and
     * plotHeight.
     */
    private final int legendSize;
    private final int offsetX;
    private final int offsetY;
    /**
     * Current plot size in pixels, recomputed on each container resize and read by updateImage
     * when drawing the axes.
     */
    private int plotWidth;
    private int plotHeight;

    /**
     * Pixel height of one legend row, shared by both legend layouts and by the selection
     * highlight.
     */
    protected static final int ITEM_HEIGHT = 20;

    /**
     * Summed item version last drawn into the canvas buffer; -1 forces the next updateImage to
     * draw. It is transient, and readObject resets it after deserialization.
     */
    private transient long renderedVersion = -1;

    /**
     * This class never assigns items, so it must be set before getCount, get, remove, updateData
     * or computeVersion run. Index i in items, titles and selected always refers to the same item.
     */
    protected List<E> items;
    protected List<String> titles;
    /**
     * One flag per item, appended unselected by addItemTitle and removed by removeFromLists, so
     * its length follows items.
     */
    protected List<Boolean> selected = new ArrayList<>();

	/**
	 * Default background color is Gainsboro
	 */
	protected static final Color DEFAULT_BACKGROUND = ColorConstants.GAINSBORO;
	protected static final Color LIGHT_BACKGROUND = ColorConstants.WHITE_SMOKE;
	protected static final Color SELECTED_TEXT_COLOR = ColorConstants.WHITE;

	/**
	 * English symbols fix the decimal separator to a dot, and the pattern keeps one fraction
	 * digit, so 3.14159 formats as 3.1 in any locale.
	 */
	protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.ENGLISH)); //$NON-NLS-1$

    /**
     * Labels start 22 px into the legend row, leaving room for the swatch drawn by paintItem;
     * layoutItems adds the same offset to each label's width.
     */
    protected static final int TEXT_X_OFFSET = 22;
    protected static final int TEXT_Y_OFFSET = 14;
    /**
     * Added after the label width when sizing legend cells; INSET shrinks the selection highlight
     * on every side.
     */
    protected static final int PADDING = 5;
    protected static final int INSET = 2;

    /**
     * Item version sum last reported to the SVG output; collectSvgAttributes compares against it
     * to decide whether to set DIRTY_DATA.
     */
    private transient long lastVersion = -1;

    /**
     * Registry the canvas buffers are registered with and unregistered from. Its lock is held
     * while a new buffer image is allocated.
     */
    @Deprecated
    private final BufferRegistry imageCache = new BufferRegistry();

    /**
     * Same as the full constructor, with the legend laid out horizontally.
     */
    public Chart(
        final Presentable owner,
        final boolean visible,
        double x,
        double y,
        double width,
        double height,
        Color backgroundColor,
        Color borderColor,
        double offsetX,
        double offsetY,
        double plotWidth,
        double plotHeight,
        Color plotFillColor,
        Color plotStrokeColor,
        Color legendColor,
        double legendSize,
        Direction legendPosition,
        List<String> titles)
    {
        this(
            owner,
            visible,
            x,
            y,
            width,
            height,
            backgroundColor,
            borderColor,
            offsetX,
            offsetY,
            plotWidth,
            plotHeight,
            plotFillColor,
            plotStrokeColor,
            legendColor,
            legendSize,
            legendPosition,
            Chart.LEGEND_HORIZONTAL,
            titles
        );
    }

    public Chart(
        final Presentable owner,
        final boolean visible,
        double x,
        double y,
        double width,
        double height,
        Color backgroundColor,
        Color borderColor,
        double offsetX,
        double offsetY,
        double plotWidth,
        double plotHeight,
        Color plotFillColor,
        Color plotStrokeColor,
        Color legendColor,
        double legendSize,
        Direction legendPosition,
        LegendOrientation legendOrientation,
        List<String> titles)
    {
        super(owner, visible, x, y, width, height, true);

        // Kept so that the container can compute the fixed margins around the plot on every
        // resize.
        this.chartWidth = width;
        this.chartHeight = height;

        // settings and style refer to one object, so a change made through either name is seen
        // through the other.
        settings = style = new ChartStyle();
        style.picOffsetX = offsetX;
        // Math.round rounds halves up, so an offset of 49.5 becomes 50 pixels while style keeps
        // 49.5 for SVG output.
        this.offsetX = (int) Math.round(offsetX);

        style.picOffsetY = offsetY;
        this.offsetY = (int) Math.round(offsetY);

        style.picWidth = plotWidth;
        this.plotWidth = (int) Math.round(plotWidth);

        style.picHeight = plotHeight;
        this.plotHeight = (int) Math.round(plotHeight);

        style.legendSize = legendSize;
        this.legendSize = (int) Math.round(legendSize);

        style.legendPosition = legendPosition;
        style.picFill = plotFillColor;
        style.picStroke = plotStrokeColor;
        style.legendTextColor = legendColor;

        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.legendOrientation = legendOrientation;
        // A null title list becomes an empty ArrayList. A given list is stored as is, not copied,
        // so removeFromLists also changes the caller's list.
        if (titles == null) {
            this.titles = new ArrayList<>();
        } else {
            this.titles = titles;
        }

        // Runs last, after style is filled in, because it validates these values and builds the
        // Swing components; bad geometry makes the constructor throw.
        updateVisibility();
    }



    /**
     * Does nothing unless the Java2D Swing presentation is active. updateImage(false) skips
     * drawing when the item versions have not changed since the last draw, and repaint then
     * schedules the copy to screen.
     */
    @Deprecated
    public void refresh() {
        if (!isJava2DSwingPresentation()) {
            return;
        }

        canvas.updateImage(false);
        container.repaint();
    }

    public final int getCount() {
        return items.size();
    }

    public final E get(int index) {
        return items.get(index);
    }

    public final String getTitle(int index) {
        return titles.get(index);
    }

    /**
     * The base version stores no color; it only flags DIRTY_CONTENT for the presentation.
     */
    public void setColor(int index, Color c) {
        markDirty(PresentationUtils.DIRTY_CONTENT);
    }

    public abstract Color getColor(int index);

    /**
     * Returns the item's former index, or -1 when the item is not in the chart.
     */
    public final int remove(ChartItem item) {
        return removeItemInternal(item, true, false);
    }

    /**
     * The cache is invalidated and the content marked dirty even when the item is absent. A
     * refresh happens only when something was removed and the experiment is not running.
     */
    private final int removeItemInternal(ChartItem item, boolean invalidateCache, boolean processed) {
        invalidateCache();
    	int index = removeFromLists(item);
        if (index >= 0) {
            refreshIfNotRunning();
        }
        markDirty(PresentationUtils.DIRTY_CONTENT);
        return index;
    }
    /**
     * Removes the same index from items, titles, selected and the legend panel, keeping the
     * parallel lists aligned. indexOf uses equals, so only the first equal item goes.
     */
    protected int removeFromLists(ChartItem item) {
    	int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            titles.remove(index);
            selected.remove(index);

            if (legendPanel != null) {
	            legendPanel.remove(index);
	        }
        }
        return index;
    }
    public final void remove(int index) {
        removeIndexInternal(index, true, false);
    }

    /**
     * An index outside 0 to size-1 makes items.get throw IndexOutOfBoundsException before anything
     * changes.
     */
    private final void removeIndexInternal(int index, boolean invalidateCache, boolean processed) {
        ChartItem item = items.get(index);
        removeItemInternal(item, invalidateCache, processed);
    }

    /**
     * Removes from the end, so no remaining index shifts. Each step invalidates, marks dirty and
     * may refresh on its own.
     */
    public void removeAll() {
        while (items.size() > 0) {
            removeItemInternal(items.get(items.size() - 1), true, items.size() > 1);
        }
    }

    /**
     * Calls update on every item in list order; this method itself draws nothing and marks nothing
     * dirty.
     */
    public void updateData() {
        for (ChartItem item : items) {
            item.update();
        }
    }

    /**
     * Puts the table on the system clipboard through Utilities and also returns the same table as
     * text.
     */
    @Deprecated
    public String copyToClipboard() {
        List<List<Object>> table = getDataTable();
        Utilities.copyToClipboard(table);
        return TableTransferable.toString(table);
    }

    /**
     * Each item contributes a one-cell row holding its title, followed by the item's plain data
     * rows. Two items with three data rows each give eight rows.
     */
    protected List<List<Object>> getDataTable() {
        List<List<Object>> table = new ArrayList<>();

        for (int index = 0; index < items.size(); index++) {
            List<Object> row = new ArrayList<>();
            row.add(titles.get(index));
            table.add(row);

            table.addAll(AnalysisInternalsAccessor_xjal.getPlainDataTable(get(index)));
        }

        return table;
    }

	/**
	 * Checks sizes and plot and legend bounds, throwing on the first violation. It then creates
	 * the container and canvas and, unless the legend position is NONE, the legend panel in its
	 * scroll pane.
	 */
	void updateVisibility() {

        if (width < 0 || height < 0) {
            throw ExceptionFactory.create(owner, MessageKeys.NEGATIVE_SIZE);
        }

        if (style.picOffsetX < 0 || style.picOffsetY < 0 || style.picWidth < 0 || style.picHeight < 0) {
            throw ExceptionFactory.create(owner, MessageKeys.NEGATIVE_PLOT_BOUNDS);
        }

        switch (this.style.legendPosition) {

            case NONE:
                // With no legend the plot must fit inside the whole chart: for a chart 450 wide,
                // offset 50 plus width 400 passes, while width 401 throws.
                if (style.picOffsetX + style.picWidth > width || style.picOffsetY + style.picHeight > height) {
                    throw ExceptionFactory.create(owner, MessageKeys.PLOT_OUT_OF_CHART);
                }
                break;
            case SOUTH:
            case NORTH:
                // A legend above or below must leave some height, and the plot must fit in the
                // height minus legendSize. With height 300 and legendSize 60, picOffsetY +
                // picHeight may be at most 240.
                if (style.legendSize >= height) {
                    throw ExceptionFactory.create(owner, MessageKeys.LEGEND_HEIGHT_TOO_LARGE);
                }
                if (style.picOffsetX + style.picWidth > width || style.picOffsetY + style.picHeight > height - style.legendSize) {
                    throw ExceptionFactory.create(owner, MessageKeys.PLOT_AND_LEGEND_OUT_OF_CHART);
                }
                break;
            case WEST:
            case EAST:
                // A side legend must leave some width, and the plot must fit in the width minus
                // legendSize; the check mirrors the vertical case.
                if (style.legendSize >= width) {
                    throw ExceptionFactory.create(owner, MessageKeys.LEGEND_WIDTH_TOO_LARGE);
                }
                if (style.picOffsetX + style.picWidth > width - style.legendSize || style.picOffsetY + style.picHeight > height) {
                    throw ExceptionFactory.create(owner, MessageKeys.PLOT_AND_LEGEND_OUT_OF_CHART);
                }
                break;
            default:
                throw new RuntimeException(SharedUtils.formatSafe(MessageKeys.UNKNOWN_DIRECTION, style.legendPosition));
        }

        container = this.new ChartContainer();
        canvas = this.new ChartCanvas();
        container.add(canvas);

        if (style.legendPosition != Direction.NONE) {

            legendPanel = this.new LegendPanel(legendOrientation);
            scrollPane = new JScrollPane(legendPanel);

            // On Linux the basic scroll pane UI is installed; other systems keep the look-and-feel
            // default.
            if (SharedUtils.getOS() == SharedUtils.OperatingSystem.LINUX) {
                scrollPane.setUI(new BasicScrollPaneUI());
            }
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setOpaque(false);
            scrollPane.setBackground(null);
            scrollPane.setAutoscrolls(false);
            scrollPane.setWheelScrollingEnabled(false);
            // With every wheel listener removed and wheel scrolling off, the pane no longer
            // handles wheel events, so Swing passes them to an ancestor.
            for (MouseWheelListener mwl : scrollPane.getMouseWheelListeners()) {
                scrollPane.removeMouseWheelListener(mwl);
            }
            // A transparent viewport with no background lets the container's color show behind the
            // legend rows.
            scrollPane.getViewport().setOpaque(false);
            scrollPane.getViewport().setBackground(null);
            scrollPane.getVerticalScrollBar().setUnitIncrement(20); // 1 item
            scrollPane.getHorizontalScrollBar().setUnitIncrement(50); // smaller steps
            // The bars never appear, so legend rows beyond the pane's area are clipped rather than
            // reachable by scrolling.
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            container.add(scrollPane);
        }


	}

    /**
     * Sums the items' versions so any single item change alters the result; items at versions 3
     * and 5 give 8. An empty list gives 0.
     */
    final long computeVersion() {
        long version = 0;
        for (ChartItem item : items) {
            version += item.getVersion();
        }
        return version;
    }

    @Deprecated
    long getVersion() {
        return computeVersion();
    }

    /**
     * Setting -1 makes the next updateImage draw even when the item versions match the last drawn
     * state.
     */
    final void invalidateCache() {
        renderedVersion = -1L;
    }

	/**
	 * After default reading, the transient renderedVersion would be 0 and could equal a version
	 * sum of 0; invalidating makes the first paint redraw.
	 */
	private void readObject(java.io.ObjectInputStream in)
    throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        invalidateCache();
    }


    /**
     * Null-layout panel whose setBounds override positions the canvas and the legend scroll pane
     * itself.
     */
    @Deprecated
    class ChartContainer extends JPanel {

        private static final long serialVersionUID = 1816330947371104763L;

        /**
         * Background and border are fixed here from the chart's colors; a null background makes
         * the panel non-opaque instead.
         */
        ChartContainer() {
            if (backgroundColor != null) {
                setBackground(backgroundColor);
            } else {
                setOpaque(false);
            }
            if (borderColor != null) {
                setBorder(new LineBorder(borderColor));
            }
            setLayout(null);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {

            // The old size is read before super.setBounds; a move without a size change returns
            // early and leaves the child bounds as they are.
            int oldWidth = getWidth();
            int oldHeight = getHeight();

            super.setBounds(x, y, width, height);

            if (oldWidth == width && oldHeight == height) {
                return;
            }

            // recalculate the plot size
            plotWidth = width - (int) (Chart.this.chartWidth - Chart.this.style.picWidth);
            // The plot keeps the design margin: a 500x300 chart with picWidth 400 keeps 100 px, so
            // resizing to 600 wide gives plotWidth 500.
            plotHeight = height - (int) (Chart.this.chartHeight - Chart.this.style.picHeight);

            int x1, y1, width1, height1;
            int sx1, sy1, sw1, sh1;
            // Without a legend the canvas fills the container. The scroll pane values stay unset
            // because that pane does not exist.
            if (Chart.this.style.legendPosition == Direction.NONE) {
                x1 = y1 = 0;
                width1 = width;
                height1 = height;
            } else {

                switch (Chart.this.style.legendPosition) {
                    // The canvas takes the top part, and the legend strip starts at offsetX to
                    // line up with the plot. For 500x300, legendSize 60 and offsetX 50: canvas
                    // 500x240, legend at (50,240) sized 450x60.
                    case SOUTH:
                        x1 = y1 = 0;
                        width1 = width;
                        height1 = height - Chart.this.legendSize;
                        sx1 = Chart.this.offsetX;
                        sy1 = height - Chart.this.legendSize;
                        sw1 = width - Chart.this.offsetX;
                        sh1 = Chart.this.legendSize;
                        break;

                    // The legend strip sits on the left from offsetY down, and the canvas is
                    // shifted right by legendSize and narrowed by the same amount.
                    case WEST:
                        x1 = Chart.this.legendSize;
                        y1 = 0;
                        width1 = width - Chart.this.legendSize;
                        height1 = height;
                        sx1 = 0;
                        sy1 = Chart.this.offsetY;
                        sw1 = Chart.this.legendSize;
                        sh1 = height - Chart.this.offsetY;
                        break;

                    // The legend strip sits on the right edge from offsetY down, and the canvas
                    // keeps the origin but loses legendSize of width.
                    case EAST:
                        x1 = y1 = 0;
                        width1 = width - Chart.this.legendSize;
                        height1 = height;
                        sx1 = width - Chart.this.legendSize;
                        sy1 = Chart.this.offsetY;
                        sw1 = Chart.this.legendSize;
                        sh1 = height - Chart.this.offsetY;
                        break;

                    // The canvas is pushed down by legendSize, and the legend strip runs along the
                    // top from offsetX.
                    case NORTH:
                        x1 = 0;
                        y1 = Chart.this.legendSize;
                        width1 = width;
                        height1 = height - Chart.this.legendSize;
                        sx1 = Chart.this.offsetX;
                        sy1 = 0;
                        sw1 = width - Chart.this.offsetX;
                        sh1 = Chart.this.legendSize;
                        break;

                    default:
                        throw new RuntimeException(SharedUtils.formatSafe(MessageKeys.UNKNOWN_DIRECTION, Chart.this.style.legendPosition));
                }

                // The pane is sized before the legend is re-laid out, because layoutItems reads
                // the scroll pane's width and height.
                scrollPane.setBounds(sx1, sy1, sw1, sh1);
                legendPanel.layoutItems();
            }
            // The canvas's own setBounds override resets its image buffer whenever this changes
            // its size.
            canvas.setBounds(x1, y1, width1, height1);
        }
    }

    /**
     * Draws the plot through an ImageBuffer held by a soft reference, so memory pressure can drop
     * the image; getBuffer recreates it when needed.
     */
    @Deprecated
    private class ChartCanvas extends JComponent {

        private static final long serialVersionUID = 2594175448593004641L;

        /**
         * Extra pixels buffered on each side of the visible rectangle, so small scrolls stay
         * inside the buffered area and reuse the image.
         */
        private static final int BUFFER_MARGIN = 100;
        /**
         * True only while printComponent runs, which makes getVisibleRect report the whole
         * component.
         */
        private boolean printing = false;
        /**
         * Transient and recreated by readObject. The AtomicReference lets getBuffer install a new
         * buffer with compare-and-set.
         */
        private transient AtomicReference<SoftReference<ImageBuffer>> cacheRef;

        ChartCanvas() {
            initCache();
            setOpaque(false);
            setBackground(null);
        }

        /**
         * While printing, the whole component counts as visible, so the buffer is fitted to all of
         * it rather than to the on-screen part.
         */
        @Override
        public Rectangle getVisibleRect() {
            return printing
                ? new Rectangle(0, 0, getWidth(), getHeight())
                : super.getVisibleRect();

        }

        @Override
        protected void printComponent(Graphics g) {
            // The finally block restores the flag even if printing throws.
            printing = true;
            try {
                super.printComponent(g);
            } finally {
                printing = false;
            }
        }

        /**
         * Copies the buffered image onto the visible area. When the visible rectangle leaves the
         * buffered region, it refits the buffer, reallocating the image if needed. Any exception
         * is swallowed.
         */
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            try {
                final Rectangle visBounds = getVisibleRect();
                // A zero-size visible area, such as a component scrolled fully out of view, has
                // nothing to draw.
                if (visBounds.width == 0 || visBounds.height == 0) {
                    return;
                }

                ImageBuffer cache = getBuffer();

                try {

                    int x1, y1, width, height;

                    // sync on double buffering image
                    synchronized (cache.displayLock) {

                        // prepare is paired with the release in the outer finally, so the buffer
                        // is released on every path after this.
                        cache.prepare();

                        // The buffer is refitted only when the visible rectangle is not fully
                        // inside the buffered bounds; otherwise the existing image is copied as
                        // is.
                        if (!cache.bounds.contains(visBounds)) {

                            // sync on image buffer
                            synchronized (cache.paintLock) {

                                // set buffer size, displaying visRect plus margin on each side
                                ExceptionFactory.growAndClip(visBounds, BUFFER_MARGIN, 0, 0, getWidth(), getHeight());

                                // Reallocates when the new area exceeds the allocated size, or is
                                // under half of it, in either dimension. With 800x600 allocated,
                                // 900x500 or 300x600 reallocates, while 600x400 reuses the image.
                                if (visBounds.width > cache.allocatedSize.width
                                    || visBounds.height > cache.allocatedSize.height
                                    || 2 * visBounds.width < cache.allocatedSize.width
                                    || 2 * visBounds.height < cache.allocatedSize.height)
                                {

                                    // The registry lock is held for the whole allocation loop and
                                    // released in the finally block.
                                    imageCache.get().lock();

                                    try {
                                        // scale applies to pixel area, so each side grows by its
                                        // square root. computeScale returns 1.0, which gives an
                                        // image the size of the visible bounds.
                                        double scale = computeScale(visBounds);
                                        while (true) {
                                            double sqrt = Math.sqrt(scale);
                                            int width1 = (int) Math.round(sqrt * visBounds.width);
                                            int height1 = (int) Math.round(sqrt * visBounds.height);
                                            try {
                                                // On OutOfMemoryError the scale is divided by 1.5
                                                // and the allocation retried, shrinking each side by
                                                // about 0.816: a 1000x800 area retries at 816x653.
                                                cache.allocate(width1, height1, true);
                                                cache.pixelSize.setSize(width1, height1);
                                                // allocatedSize records the logical size and
                                                // pixelSize the real image pixels; the two differ
                                                // once the image is scaled down.
                                                cache.allocatedSize.setSize(visBounds.width, visBounds.height);
                                                break;
                                            } catch (OutOfMemoryError e) {
                                                // retry with a smaller image
                                                scale /= 1.5;
                                            }
                                        }
                                    } finally {
                                        imageCache.get().unlock();
                                    }

                                } else {
                                    // When the image is reused, a scaled buffer maps logical to
                                    // pixel size proportionally, in long arithmetic to avoid int
                                    // overflow. A 400-wide view with an 800 px image allocated for
                                    // 1000 gives 320 px.
                                    if (cache.isScaled()) {
                                        cache.pixelSize.width = (int) ((long) visBounds.width * cache.getImageWidth() / cache.allocatedSize.width);
                                        cache.pixelSize.height = (int) ((long) visBounds.height * cache.getImageHeight() / cache.allocatedSize.height);
                                    } else {
                                        cache.pixelSize.setSize(visBounds.width, visBounds.height);
                                    }
                                }

                                // store new buffer margins
                                cache.bounds.setBounds(visBounds);
                                // this will also invalidate painted version
                                invalidateCache();

                                // Forced redraw into the refitted buffer while paintLock is still
                                // held, so no other draw can interleave.
                                updateImage(true);
                            }
                        }

                        // The bounds are read inside displayLock, so drawImage below uses a
                        // consistent snapshot even if another thread refits the buffer afterwards.
                        x1 = cache.bounds.x;
                        y1 = cache.bounds.y;
                        width = cache.bounds.width;
                        height = cache.bounds.height;
                    }

                    // Stretches the pixelSize region of the display image over the buffered bounds
                    // in component coordinates; for an unscaled buffer the copy is one to one.
                    g.drawImage(
                        cache.getDisplayImage(),
                        x1, y1, // dest x, y,
                        x1 + width - 1, y1 + height - 1, // dest x2, y2
                        0, 0, // src x, y,
                        cache.pixelSize.width - 1, cache.pixelSize.height - 1, // src x2, y2
                        null
                    );

                } finally {
                    cache.release();
                }
            } catch (Exception e) {
                // ignore
            }

        }

        /**
         * Returns 1.0, so the allocation loop in paintComponent starts with an image matching the
         * logical size.
         */
        private double computeScale(Rectangle visBounds) {
                return 1.0;
        }

        /**
         * Draws the plot fill and axis lines into the draw image, then swaps it in for display.
         * The early returns leave the method entirely, so they also skip the swap.
         */
        @Deprecated
        void updateImage(boolean force) {

            ImageBuffer buffer = getBuffer();

            // sync on current image before updating
            synchronized (buffer.paintLock) {

                if (buffer.bounds.width == 0 || buffer.bounds.height == 0) {
                    // image buffers are not initialized yet
                    return;
                }

                // Equal versions mean the buffer already shows this data. force does not bypass
                // this check; it is only passed on to swap.
                long currentVersion = getVersion();
                if (renderedVersion == currentVersion) {
                    // no need to repaint
                    return;
                }
                renderedVersion = currentVersion;

                Graphics2D i2g = buffer.getDrawImage().createGraphics();

                try {
                    // The clip and the clear cover the pixel area of the image, not the logical
                    // bounds; the two differ only when the buffer is scaled.
                    i2g.setClip(0, 0, buffer.pixelSize.width, buffer.pixelSize.height);
                    PresentationUtils.clearArea(i2g, 0, 0, buffer.pixelSize.width, buffer.pixelSize.height);

                    i2g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    // Maps component coordinates into buffer coordinates: a buffer starting at x
                    // 100 with offsetX 50 puts the plot origin at -50 in the image.
                    double offsetX = -buffer.bounds.x + Chart.this.offsetX;
                    double offsetY = -buffer.bounds.y + Chart.this.offsetY;
                    int width = Chart.this.plotWidth;
                    int height = Chart.this.plotHeight;

                    if (buffer.isScaled()) {
                        // Factors from logical to pixel size: a 500 px image for 1000 logical
                        // units gives 0.5, halving the offsets and the plot size.
                        double sx = (double) buffer.pixelSize.width / buffer.bounds.width;
                        double sy = (double) buffer.pixelSize.height / buffer.bounds.height;
                        offsetX *= sx;
                        offsetY *= sy;
                        width = (int) Math.round(width * sx);
                        height = (int) Math.round(height * sy);
                    }

                    i2g.translate(offsetX, offsetY);

                    paintBackground(i2g, width, height);
                    // Only the left axis and the bottom axis are drawn, both in the stroke color;
                    // a null stroke color draws neither.
                    if (style.picStroke != null) {
                        i2g.setColor(style.picStroke);
                        i2g.setStroke(PresentationUtils.getLineStroke());
                        i2g.drawLine(0, 0, 0, height);
                        i2g.drawLine(0, height, width, height);
                    }

                } finally {
                    i2g.dispose();
                }
            }

            // Runs after paintLock is released, and only when an image was actually drawn above.
            buffer.swap(force);
        }

        /**
         * On a size change, zeroing the buffer bounds makes the next paint refit it. If the new
         * size is smaller than the allocated image in either dimension, zeroing allocatedSize also
         * forces reallocation, because any visible width then exceeds it.
         */
        @Override
        public void setBounds(int x, int y, int width, int height) {

        	ImageBuffer cache = getBuffer();

            if (getWidth() != width || getHeight() != height) {
                synchronized (cache.displayLock) {
                    // reset buffer bounds to force its update
                    cache.bounds.setSize(0, 0);
                    if (width < cache.allocatedSize.width || height < cache.allocatedSize.height) {
                        // reset image to free image resources
                        cache.allocatedSize.setSize(0, 0);
                    }
                }
            }

            super.setBounds(x, y, width, height);
        }

        /**
         * Clears the image and drops the soft reference, unregistering it from the registry. A
         * later getBuffer creates a fresh buffer.
         */
        @Override
        public void removeNotify() {

            ImageBuffer cache = getBuffer();

            super.removeNotify();
            synchronized (cache.displayLock) {
                cache.bounds.setSize(0, 0);
                cache.allocatedSize.setSize(0, 0);
                // Locks are taken displayLock first, then paintLock, the same order as in
                // paintComponent.
                synchronized (cache.paintLock) {
                    cache.clear();
                    cache.pixelSize.setSize(0, 0);
                }
                SoftReference<ImageBuffer> oldRef = cacheRef.getAndSet(null);
                if (oldRef != null) {
                    imageCache.get().unregister(oldRef);
                }
            }
        }

        private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            initCache();
        }

        /**
         * Returns the live buffer, or creates and registers a new one. A reference whose buffer
         * was collected is unregistered first. If compareAndSet fails because another thread
         * installed a buffer meanwhile, the loop runs again and returns that one.
         */
        private ImageBuffer getBuffer() {
            while (true) {

                SoftReference<ImageBuffer> ref = cacheRef.get();

                if (ref != null) {
                    ImageBuffer cache = ref.get();
                    if (cache != null) {
                        return cache;
                    }
                    imageCache.get().unregister(ref);
                }

                ImageBuffer cache = new ImageBuffer();
                SoftReference<ImageBuffer> newRef = new SoftReference<ImageBuffer>(cache);
                imageCache.get().register(newRef);
                if (cacheRef.compareAndSet(ref, newRef)) {
                    return cache;
                }
            }
        }

        /**
         * Starts with an empty reference so the first getBuffer creates the buffer lazily; also
         * called after deserialization because cacheRef is transient.
         */
        private void initCache() {
            cacheRef = new AtomicReference<SoftReference<ImageBuffer>>(null);
        }
    }


    /**
     * Refreshes at once when there is no owner, no experiment, or the experiment is not RUNNING;
     * while it runs, this method does not refresh.
     */
    @Deprecated
    protected void refreshIfNotRunning() {
        if (owner == null
            || owner.getExperiment() == null
            || owner.getExperiment().getState() != Experiment.RUNNING)
        {
            refresh();
        }
    }

    @MireMexInternalAPI
    @Deprecated
    public void update() {
        refresh();
    }

    @Override
    @MireMexInternalAPI
    public void action() {

    }

    @Deprecated
    @MireMexInternalAPI
    public JComponent getJComponent() {
        return container;
    }

    /**
     * Copying a chart into a shape group always throws UnsupportedOperationException.
     */
    @Override
    protected Shape cloneForGroup(ShapeGroup group) {
        throw new UnsupportedOperationException(MessageKeys.GROUP_COPY_NOT_SUPPORTED);
    }

    @Override
    public final Shape clone() {
        return super.clone();
    }

    /**
     * Fills the plot rectangle at the translated origin; with a null picFill the cleared buffer
     * shows through.
     */
    @Deprecated
    protected void paintBackground(Graphics2D g2d, int width, int height) {
        if (style.picFill != null) {
            g2d.setColor(style.picFill);
            g2d.fillRect(0, 0, width, height);
        }
    }

    /**
     * Subclasses draw the swatch for item index here. LegendItem calls it after the selection
     * highlight and before the label, with antialiasing on.
     */
    @Deprecated
    protected abstract void paintItem(Graphics2D legendGraphics, int index);

    /**
     * An index outside the selected list throws from List.get.
     */
    protected boolean isItemSelected(int index) {
        return selected.get(index);
    }

    /**
     * Returns true as soon as any flag is true; returns false when no flag is set or the list is
     * empty.
     */
    protected boolean allSelected() {
        for (boolean flag : selected) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first pass counts the set flags, and the second fills the array; with exactly one flag
     * set, the index from the first pass is used directly. Flags false,true,false,true give [1,3];
     * no set flags give an empty array.
     */
    public int[] getSelectedItemIndices() {
        int count = 0;
        int last = -1;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i)) {
                count++;
                last = i;
            }
        }

        int[] indices = new int[count];
        if (count == 1) {
            indices[0] = last;
        } else {
            int j = 0;
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i)) {
                    indices[j++] = i;
                }
            }
        }

        return indices;
    }
    /**
     * Clears all flags, then sets the listed ones; indexes at or past the end are skipped, and
     * null leaves nothing selected. Only a real change invalidates, refreshes, calls the hook with
     * fromAPI true and marks the selection dirty.
     */
    public void setSelectedItemIndices(int[] selectedItems) {
        List<Boolean> oldSelected = new ArrayList<>(selected);
        for (int i = 0; i < selected.size(); i++) {
            selected.set(i, false);
        }
        if (selectedItems != null) {
            for (int index : selectedItems) {
                if (index < selected.size()) {
                    selected.set(index, true);
                }
            }
        }
        if (!oldSelected.equals(selected)) {
            invalidateCache();
            refresh();
            onSelectionChanged_xjal(getSelectedItemIndices(), true);
            markDirty(PresentationUtils.DIRTY_SELECTION);
        }
    }

    /**
     * Indexes past the end are ignored. Setting a flag to its current value does nothing, so the
     * hook runs only on a change.
     */
    public void selectItem(int index, boolean flag) {
        if (index > selected.size() - 1) return;
        if (selected.get(index) != flag) {
            selected.set(index, flag);
            invalidateCache();
            refresh();
            onSelectionChanged_xjal(getSelectedItemIndices(), true);
            markDirty(PresentationUtils.DIRTY_SELECTION);
        }
    }

    /**
     * Called after each actual selection change, with fromAPI true from setSelectedItemIndices and
     * selectItem and false from executeUserAction; empty here.
     */
    @MireMexInternalCodegenAPI
    public void onSelectionChanged_xjal(int[] selectedItems, boolean fromAPI) {
    }

    /**
     * Appends an unselected flag and a legend row. items and titles are not touched here and must
     * grow alongside to keep indexes aligned.
     */
    protected void addItemTitle(String itemTitle) {
        selected.add(false);
        if (legendPanel != null) {
            legendPanel.add(this.new LegendItem(itemTitle));
        }
    }

    /**
     * Reads the label from the legend component, not from titles, and returns null when no legend
     * exists.
     */
    protected String getItemTitle(int i) {
        if (legendPanel == null) {
            return null;
        }
        LegendItem item = (LegendItem) legendPanel.getComponent(i);
        return item.label;
    }

    /**
     * Changes only the legend label, not titles, and starts no relayout or repaint itself.
     */
    protected void setItemTitle(int i, String title) {
        LegendItem item = (LegendItem) legendPanel.getComponent(i);
        item.label = title;
    }

    /**
     * Does not relayout; the new orientation takes effect at the legend panel's next layoutItems,
     * as on an add, a remove or a resize.
     */
    @MireMexInternalAPI
    public void setLegendOrientation(LegendOrientation legendOrientation) {
        this.legendOrientation = legendOrientation;
        if (this.legendPanel != null) {
            this.legendPanel.orientation = this.legendOrientation;
        }
    }

    /**
     * Returns the SVG tag name of the {@link Chart} shape.
     *
     * @return the SVG tag name
     */
    @Override
    protected String getSvgTagName() {
        return "Chart";
    }

    /**
     * Supplies shape attributes that are specific for {@link Chart} shape.
     *
     * @param attributeNames shape's attribute names to which additional attribute names that are specific for the
     *          shape should be added
     * @param attributeValues shape's attribute values to which additional attribute values that are specific for the
     *          shape should be added
     * @param fullVersion passed on to the superclass
     */
    @Override
    public void postSVGShapeSpecificAttributes(
        List<String> attributeNames,
        List<String> attributeValues, boolean fullVersion)
    {
        // Superclass attributes come first, then the chart's colors and the plot and legend
        // settings from style, ending with the layout-completed flag.
        super.postSVGShapeSpecificAttributes(attributeNames, attributeValues, fullVersion);

        PresentationUtils.addAttribute(attributeNames, attributeValues, "fill", backgroundColor);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "stroke", borderColor);

        PresentationUtils.addAttribute(attributeNames, attributeValues, "pic-offset-x", style.picOffsetX);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "pic-offset-y", style.picOffsetY);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "pic-width", style.picWidth);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "pic-height", style.picHeight);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "pic-fill", style.picFill);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "pic-stroke", style.picStroke);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "leg-pos", style.legendPosition);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "leg-size", style.legendSize);
        PresentationUtils.addAttribute(attributeNames, attributeValues, "leg-text-color", style.legendTextColor);

        PresentationUtils.addFlag(attributeNames, attributeValues, "layout-completed");
    }

    @Override
    protected void collectSvgAttributes(
        List<String> attributeNames, List<String> attributeValues, boolean fullVersion)
    {
        // Marks DIRTY_DATA when the item version sum differs from the last one reported, then
        // writes the selection only while DIRTY_SELECTION is set.
        super.collectSvgAttributes(attributeNames, attributeValues, fullVersion);

        long version = computeVersion();
        if (version != lastVersion) {
            markDirty(PresentationUtils.DIRTY_DATA);
            lastVersion = version;
        }

        if (!hasFlags(PresentationUtils.DIRTY_SELECTION)) {
            return;
        }

        // Space-separated flags in item order with a trailing space: flags true and false give
        // "true false ".
        String selectionString = "";
        for (boolean select : selected) {
            selectionString += select + " ";
        }
        PresentationUtils.addAttribute(attributeNames, attributeValues, "selection", selectionString);
    }

    /**
     * Handles "setselection" followed by space-separated indexes; "setselection 0 2" selects items
     * 0 and 2, and empty tokens from doubled spaces are dropped. Unlike setSelectedItemIndices,
     * this does not refresh, invalidate or mark the selection dirty. A non-numeric token throws
     * NumberFormatException, and other actions are ignored.
     */
    @MireMexInternalAPI
    @Override
    public void executeUserAction(String action) {
        if (action.startsWith("setselection ")) {
            int[] selectedItems = Arrays
                .stream(
                    action
                        .substring("setselection ".length())
                        .split(" ")
                )
                .filter(s -> s.length() > 0)
                .mapToInt(s -> Integer.parseInt(s))
                .toArray();

            List<Boolean> oldSelected = new ArrayList<>(selected);
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, false);
            }
            for (int index : selectedItems) {
                if (index < selected.size()) {
                    selected.set(index, true);
                }
            }
            if (!oldSelected.equals(selected)) {
                onSelectionChanged_xjal(this.getSelectedItemIndices(), false);
            }
            return;
        }
    }


    /**
     * Null-layout panel placing LegendItems in a grid; each add and remove relayouts the rows, and
     * any exception from that layout is swallowed.
     */
    @Deprecated
    class LegendPanel extends JPanel {

        private static final long serialVersionUID = 7294298692708337945L;

        public LegendOrientation orientation;

        LegendPanel(LegendOrientation orientation) {
            this.orientation = orientation;
            setOpaque(false);
            setBackground(null);
            setLayout(null);
        }

        @Override
        public Component add(Component comp) {
            super.add(comp);
            try {
                layoutItems();
            } catch (Exception e) {
                // ignore
            }
            return comp;
        }

        @Override
        public void remove(int index) {
            super.remove(index);
            try {
                layoutItems();
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * Every cell gets the width of the widest label: 22 plus the text width plus 5, so a 60 px
         * label gives 87. It then lays out by orientation and validates the parent, which inside a
         * JScrollPane is the viewport.
         */
        private void layoutItems() {

            int num = getComponentCount();
            if (num == 0) {
                return;
            }

            Font font = PresentationUtils.getDefaultFont();

            int itemWidth = 0;
            for (int i = 0; i < num; i++) {
                int width = TEXT_X_OFFSET + (int)
                    PresentationUtils.getTextWidth(((LegendItem) getComponent(i)).label, font)
					+ PADDING;
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }

            if (orientation == LEGEND_HORIZONTAL) {
                layoutHorizontal(num, itemWidth);
            } else {
                layoutVertical(num, font, itemWidth);
            }
            getParent().validate();
        }
        /**
         * @param itemWidth - item's width that will have each of array cell
         */
        private void layoutVertical(int num, Font font, int itemWidth) {
            // Rows per column are estimated as the pane height over 14 plus the first label's text
            // height. With height 101 and text height 16 that is ceil(101/30) = 4 rows, so 10
            // items need 3 columns.
            int height = 1 + scrollPane.getHeight();

            // estimate number of items filling the height
            int maxItems = (int) Math.ceil((double) height
                    / (14 + (int) PresentationUtils.getTextBounds(((LegendItem) getComponent(0)).label, font).getHeight()));
            int cols = (int) Math.ceil((double) num / maxItems);
            int width;
            // One column uses the widest label's width; with several columns the pane width is
            // split evenly among them.
            if (cols == 1) {
                width = itemWidth;
            } else {
                width = scrollPane.getWidth() / cols;
            }
            int col = 0;
            int row;
            for (int i = 0; i < num; i++) {
                col = i / maxItems;
                row = i  % maxItems;
                getComponent(i).setBounds(col * width, row * ITEM_HEIGHT, width, ITEM_HEIGHT);
            }
            // col holds the last item's column here, so the preferred width reaches the start of
            // the last column plus one label width.
            setPreferredSize(new Dimension(col * width + itemWidth, height));
        }

        /**
         * @param num - number of legend items
         * @param itemWidth - item's width that will have each of array cell
         */
        private void layoutHorizontal(int num, int itemWidth) {
            // Columns are how many cells of itemWidth fit, and each cell then widens to share the
            // pane. A pane 300 wide with itemWidth 87 gives 3 columns of 100 px, and 7 items fill
            // 3 rows for a preferred height of 60. itemWidth is at least 27, so the division never
            // divides by zero.
            int width = scrollPane.getWidth();
            int cols;
            if (width < itemWidth) {
                cols = 1;
                width = itemWidth;
            } else {
                cols = width / itemWidth;
                width = width / cols;
            }
            for (int i = 0; i < num; i++) {
                getComponent(i).setBounds(
                    i % cols * width,
                    i / cols * ITEM_HEIGHT,
                    width,
                    ITEM_HEIGHT
                );
            }
            setPreferredSize(new Dimension(
                (cols - 1) * width + itemWidth,
                ITEM_HEIGHT * (int) Math.ceil((double) num / cols))
            );
        }
    }



    /**
     * One legend row that draws its own highlight, swatch and label. It finds its index by its
     * position in the parent, so it stays correct after removals.
     */
    @Deprecated
    class LegendItem extends JComponent {

        private static final long serialVersionUID = 878927706798370894L;

        String label;

        LegendItem(String label) {
            this.label = label;
            setOpaque(false);
            setBackground(null);
        }

        /**
         * Linear search for this component among the parent's children. It returns the child count
         * when not found, and -1 when there is no parent, because the NullPointerException is
         * caught.
         */
        protected int getIndex() {
            try {
                int num = getParent().getComponentCount();
                int i = 0;
                while (i < num && getParent().getComponent(i) != this) {
                    i++;
                }
                return i;
            } catch (Exception e) {
                return -1;
            }
        }

		@Override
        public void paintComponent(Graphics g) {
			paintBase(g);
            try {
                int index = getIndex();
                if (index < 0) {
                    return;
                }

                Graphics2D graphics = (Graphics2D) g.create();
                try {
                    graphics.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON
                    );

                    if (selected.get(index)) {
                        graphics.setColor(ColorConstants.MEDIUM_BLUE);
                        // The highlight is inset 2 px on each side: in a 100 px wide row it is a
                        // 96x16 rectangle at (2,2).
                        graphics.fillRect(INSET, INSET, getWidth() - 2 * INSET, ITEM_HEIGHT - 2 * INSET);
                    }
                    paintItem(graphics, index);

                    graphics.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_OFF
                    );

                    // Selected rows draw their label in white on the blue highlight; other rows
                    // use the legend text color from style.
                    graphics.setColor(
                        selected.get(index)
                            ?
                            Chart.SELECTED_TEXT_COLOR
                            :
                            style.legendTextColor
                    );
                    graphics.setFont(PresentationUtils.getDefaultFont());
					graphics.drawString(
							label,
							TEXT_X_OFFSET, TEXT_Y_OFFSET);
                } finally {
                    graphics.dispose();
                }
            } catch (Exception e) {
                // ignore
            }
        }
		/**
		 * Protected, so subclasses can replace the base painting step without touching the legend
		 * drawing.
		 */
		protected void paintBase(Graphics g)
		{
			super.paintComponent(g);
		}
    }

    /**
     * Serializable settings shared by the chart and its subclasses through style and settings. The
     * constructor overwrites the plot offsets and size, the legend position and size, the plot
     * fill and stroke and the legend text color; the remaining fields keep these defaults.
     */
    static class ChartStyle implements Serializable {

        private static final long serialVersionUID = 3522320165154423700L;
        
        /**
         * These defaults of 50 and 10 are always replaced by constructor arguments before any
         * validation reads them.
         */
        double picOffsetX = 50d;
        double picOffsetY = 10d;
        double picWidth;
        double picHeight;
        Direction legendPosition = SOUTH;
        double legendSize;
        Color picFill = ColorConstants.WHITE;
        Color picStroke = ColorConstants.BLACK;
        Color legendTextColor = ColorConstants.BLACK;

        Direction barDirection = NORTH;
        double barWidth = 0.6;
        GridPosition gridPosition = GRID_DEFAULT;
        GridPosition gridPositionY = GRID_DEFAULT;
        Color gridLineColor = ColorConstants.GRAY;
        Color gridTextColor = ColorConstants.BLACK;
        ScaleType scaleType = SCALE_AUTO;
        double scaleMinimum = 0;
        double scaleMaximum = 100;
        TimeWindowMovementType windowMovement = WINDOW_MOVES_WITH_TIME;
		ScaleType scaleTypeY = SCALE_AUTO;
		double fixedMinimumY = 0;
		double fixedMaximumY = 100;
		ScaleType scaleTypeX = SCALE_AUTO;
		double fixedMinX = 0;
		double fixedMaxX = 100;
		double timeWindow;
		String dateFormatPattern;
		Color tickColor;
		Font tickFont;
		boolean showPdf;
		boolean showCdf;
		boolean showMean;
		boolean drawEnvelopes;
		boolean showAxisA = true;
		boolean showAxisB = true;
		boolean showAxisC = true;
		boolean showLegend = true;
        String caption = null;
    }

	/**
	 * Holds the three patterns so loadPatterns can return them from one call.
	 */
	private static class DatePatterns {
		final String datePattern;
		final String timePattern;
		final String dateTimePattern;

		DatePatterns(String datePattern, String timePattern, String dateTimePattern) {
			this.datePattern = datePattern;
			this.timePattern = timePattern;
			this.dateTimePattern = dateTimePattern;
		}
	}
}
