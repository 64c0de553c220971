package com.miremex.engine.analysis;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A time color chart is a chart that represents a set of numeric time series as a stripe chart,
 * where each stripe (or row) corresponds to a time series.
 * A time series shown in a given stripe can be viewed as change of some parameter over time,
 * while that parameter's value is colored based on a value-color mapping.
 * This is useful if you want to show change of state of multiple objects over time.
 * 
 * See the {@link ColorMapping} class for more on constructing mappings.
 */
public class TimeColorChart extends Chart2D {
	private static final long serialVersionUID = -1945226205240078170L;
	
	private static final String ELLIPSIS = "...";

	/**
	 * Creates a {@link TimeColorChart} with the specific properties.
	 * 
	 * @param owner the object, used for runtime messages within this object and its children
	 * @param visible the initial visibility value
	 * @param leftPadding padding on the left
	 * @param rightPadding padding on the right
	 * @param topPadding padding on the top
	 * @param bottomPadding padding on the bottom
	 * @param color background color
	 * @param borderColor the line color for the chart contour
	 * @param leftMargin the property specifies the free space between the inner left edge of the chart padding and the plot area of the chart.
	 * @param rightMargin the property specifies the free space between the inner right edge of the chart padding and the plot area of the chart.
	 * @param topMargin the property specifies the free space between the inner top edge of the chart padding and the plot area of the chart.
	 * @param bottomMargin the property specifies the free space between the inner bottom edge of the chart padding and the plot area of the chart.
	 * @param titleTextColor color for title
	 * @param gridColor the line color for the chart grid
	 * @param labelsColor the color of labels of the axes of the chart (except the x axis)
	 * @param titlesFontSize the title font size
	 * @param orientation orientation of the time axis
	 * @param timeWindow time range covered by the chart
	 * @param timeWindowMovementType determines whether time range covered by the chart is fixed or moves over time, @see TimeWindowMovementType
	 * @param timeAxisTitle time axis title
	 * @param barWidth ratio of height of the bar to height of the corresponding stripe
	 * @param timeAxisGridDisplayMode time axis grid display mode
	 * @param timeAxisLabelColor color of time axis labels
	 * @param timeAxisColor color of time axis
	 * @param items list of data sets 
	 * @param titles list of strings that represent titles of data sets
	 * @param defaultColor color used for values that match none of the color mappings
	 * @param colorMappings array containing all color mappings of the chart
	 */
	public TimeColorChart(
		Presentable owner,
		boolean visible,
		double leftPadding,
		double topPadding,
		double rightPadding,
		double bottomPadding,
		Color color,
		Color borderColor,
		double leftMargin,
		double topMargin,
		double rightMargin,
		double bottomMargin,
		Color titleTextColor,
		Color gridColor,
		Color labelsColor,
		double titlesFontSize,
		Chart.Direction orientation,
		double timeWindow,
		Chart.TimeWindowMovementType timeWindowMovementType,
		String timeAxisTitle,
		double barWidth,
		Chart.GridPosition timeAxisGridDisplayMode,
		Color timeAxisLabelColor,
		Color timeAxisColor,
		List<DataSet> items,
		List<String> titles,
		Color defaultColor,
		ColorMapping[] colorMappings
	) {
		super(
			owner,
			visible,
			leftPadding,
			topPadding,
			rightPadding,
			bottomPadding,
			color,
			borderColor,
			leftMargin,
			topMargin,
			rightMargin,
			bottomMargin,
			titleTextColor,
			gridColor,
			labelsColor,
			titlesFontSize,
			orientation,
			SCALE_AUTO,
			0.0, 0.0,
			timeAxisGridDisplayMode,
			GRID_NONE,
			timeAxisLabelColor,
			timeAxisColor,
			items,
			titles
		);
		
		// set specific settings
		style.windowMovement = timeWindowMovementType;
		style.timeWindow = timeWindow;
		style.barWidth = barWidth;
		style.dateFormatPattern = timeAxisTitle;
		this.defaultColor = defaultColor;
		// The array is copied, so later changes to the caller's array do not affect the chart. A
		// null array fails here.
		this.colorMappings = Arrays.copyOf(colorMappings, colorMappings.length);
	    this.colorMap = new MappingColorMap();
		
		// Must run after the style fields above are set, because it validates and reads them.
		initSyncHandlers();
	}
	
	/**
	 * Adds new time series.
	 * @param item data set to add
	 * @param title a title for the associated stripe of the chart
	 */
	@Override
	public void addDataSet(DataSet item, String title) {
		// items, titles and selected are kept index-aligned.
		items.add(item);
		titles.add(title);
		selected.add(Boolean.FALSE);
		// Marks items as changed so the next SVG update resends titles, mappings and all data.
		markDirty(PresentationUtils.DIRTY_CONTENT);
    	addSyncHandler(item.createSvgSyncHandler());
		refreshIfNotRunning();
	}
	
    /**
	 * Adds new time series.
	 * @param item data set to add
	 */
    public void addDataSet(DataSet item)
	{
		addDataSet(item, ErrorMessages.DATA_SET_DEFAULT_TITLE);
	}

	/**
     * Removes the given data set from appropriate lists.
     * @param item data series to remove
     * @return index removed data set
     */
    @Override
    protected int removeFromLists(ChartItem item) {
    	// Returns -1 and leaves the lists unchanged when the item is absent.
    	int index = items.indexOf(item);
        if (index>=0) {
        	items.remove(index);
            titles.remove(index);
            selected.remove(index);
            loadPatterns(index);
        }
		return index;
    }
    
    /**
     * Does nothing: legend entries come from color mappings, not data set titles.
     */
    @Override
    protected void addItemTitle(String itemTitle) {
    }

    @MireMexInternalAPI
    public int getColorMappingsCount() {
    	return colorMappings.length;
    }
    
    /**
     * Retrieves (internal) color mapping object.
     * 
     * @param index ordinal number, valid indexes range from 0 through the count of 
     * color mappings added to the chart (see {@link #getColorMappingsCount()}).
     * 
     * @return the requested mapping object
     */
    @MireMexInternalAPI
    public ColorMapping getColorMapping(int index) {
        // Throws ArrayIndexOutOfBoundsException outside 0..getColorMappingsCount()-1.
        return colorMappings[index];
    }

    /**
     * @return default color used for values that match none of the color mappings
     */
    @MireMexInternalAPI
    public Color getDefaultColor() {
    	return defaultColor;
    }
    
    /**
     * Per-data-set colors do not apply here, because colors come from the value mappings.
     */
    @Override
    public void setColor(int itemIndex, Color color) {
    	return;
    }
    
    @Override
    public Color getColor(int itemIndex) {
    	return null;
    }
    
	/**
	 * Places the window so it ends at the latest X of all data sets, or at engine time if the
	 * window moves. It never starts below 0. For example, window 100 with end 250 gives 150..250,
	 * and end 40 gives 0..100.
	 */
	@Override
	public void refresh() {
    	if (items.size() > 0) {
    		double endTime = Double.NEGATIVE_INFINITY;
    		for (DataSet ds : items) {
    			if (ds.getXMax() > endTime) endTime = ds.getXMax();
	        }
    		if (windowMovesWithTime) endTime = owner.getEngine().time();
    		windowStart = (endTime < style.timeWindow) ? 0.0 : (endTime - style.timeWindow);
    		if (timeWindow != null) timeWindow.setRange(windowStart, windowStart + style.timeWindow);
    	}
		super.refresh();
	}
	
    private void initSyncHandlers() {
    	if (style.windowMovement == WINDOW_MOVES_WITH_TIME && !(owner instanceof Agent))
    		throw new RuntimeException(ErrorMessages.WINDOW_MOVES_WITH_TIME_NEEDS_AGENT);
    	windowMovesWithTime = (style.windowMovement == WINDOW_MOVES_WITH_TIME) && (owner instanceof Agent);
    	
    	// The window length is later a divisor when mapping time to pixels, so it must be
    	// positive.
    	if (style.timeWindow <= 0.0) 
    		throw ExceptionFactory.createError(owner, ErrorMessages.TIME_WINDOW_NOT_POSITIVE);
    	// The axis exists only when a grid is shown. Otherwise timeWindow stays null and painting
    	// uses windowStart directly.
    	if (style.gridPosition != GRID_NONE) {
        	timeWindow = (style.dateFormatPattern != null) ?
    			new LabeledAxis(owner, style.gridPosition, PresentationUtils.getDefaultFont(), style.gridTextColor, style.gridLineColor, true, style.dateFormatPattern)
    			: new Axis(EAST, true, false, style.gridPosition, PresentationUtils.getDefaultFont(), style.gridTextColor, style.gridLineColor, true);
    		timeWindow.setSize(style.picWidth, style.picHeight);
    		timeWindow.setRange(0.0, style.timeWindow);
    		windowStart = 0.0;
    	}
    	
    	// One FALSE per constructor title keeps selected index-aligned with items and titles.
    	selected.addAll(Collections.nCopies(titles.size(), Boolean.FALSE));
        if (legendPanel != null) {
	        // Legend entries are per color mapping, not per data set. paintItem therefore indexes
	        // colorMappings.
	        for (ColorMapping m : colorMappings) {
	        	legendPanel.add(new ColorLegendItem(m.getTitle()));
	        }
        }
    }
    
    private Color colorForValue(double v) {
    	if (colorMap != null) {
        	return colorMap.colorFromDouble(v);
    	}
    	return null;
    }
    
    /**
     * In moving-window mode the version changes with every engine time step, which forces a redraw
     * even without new data.
     */
    @Override
    long getVersion() {
    	return windowMovesWithTime ? Double.doubleToLongBits(owner.getEngine().time()) : super.getVersion();
    }
    
    @Override
    protected void paintBackground(Graphics2D g, int width, int height) {
    	super.paintBackground(g, width, height);

    	// Keeps the axis scale in step with the current plot size before it is read below.
    	if (timeWindow != null) timeWindow.setSize(width, height);
    	
        if (items.size() > 0) {
        	g.setClip(0, 0, width, height);
			double endTime = windowMovesWithTime ? owner.getEngine().time() : Double.NaN;
			// Uses the axis range when there is an axis, so bars and axis labels agree.
			double localWindowStart = (timeWindow == null) ? windowStart : timeWindow.getMin();
	        double localWindowRange = ((timeWindow == null) ? windowStart + style.timeWindow : timeWindow.getMax()) - localWindowStart; 
	        
	        // When allSelected() is false every stripe is drawn normally. Otherwise unselected
	        // stripes are drawn faint first and selected ones on top.
	        if (!allSelected()) {
	            for (int i=0; i<items.size(); i++) {
	            	drawBars(g, i, false, localWindowStart, localWindowRange, endTime, width, height);
	            }
	        }
	        else {
	            for (int i=0; i<items.size(); i++) {
	            	if (!isItemSelected(i)) drawBars(g, i, true, localWindowStart, localWindowRange, endTime, width, height);
	            }
	            for (int i=0; i<items.size(); i++) {
	            	if (isItemSelected(i)) drawBars(g, i, false, localWindowStart, localWindowRange, endTime, width, height);
	            }
	        }
	        
	        // Clears the clip so titles can be drawn left of the plot, in the margin.
	        g.setClip(null);
	        
	        // draw titles
	        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	    	g.setColor(style.gridLineColor);

	        // Titles end 5 px left of the plot origin. For example, a translation of 80 px leaves
	        // 75 px for text.
	        int maxStringWidth = (int)(g.getTransform().getTranslateX()) - 5;
	        for (int i = 0; i < items.size(); i++) {

	        	String label = truncateLabel(getTitle(i), maxStringWidth, g.getFontMetrics());
	            // The baseline is at the stripe's vertical centre, shifted 4 px down.
	            g.drawString(label, -maxStringWidth, (int)((i+0.5)*height/items.size())+4);
	        }

	    	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        
        if (timeWindow != null) timeWindow.paint(g);
    }
    
    private String truncateLabel(String label, int maxWidth, FontMetrics fm) {
    	int labelWidth = fm.stringWidth(label);
    	if(labelWidth <= maxWidth) {
    		return label;
    	}
    	
    	// Room left for the text once the ellipsis is reserved. If nothing is left, the title is
    	// dropped entirely.
    	maxWidth = maxWidth - fm.stringWidth(ELLIPSIS);
    	if(maxWidth <= 0) {
    		return "";
    	}
    	
    	// Starts one char short because the full label is known to be too wide. length stops at 0
    	// at worst, since zero chars have width 0.
    	int length = label.length()-1;
    	char[] arr = label.toCharArray();
    	while(fm.charsWidth(arr, 0, length) > maxWidth) {
    		length--;
    	}
    	
    	return label.substring(0, length) + ELLIPSIS;
    }
    
    private static boolean equalsNullSafe(Object o1, Object o2) {
    	return o1 != null ? o1.equals(o2) : o2 == null;
    }
    
    
    @Override
    protected List<List<Object>> getDataTable() {
    	return getDataTableRows();
    }
    
    /**
     * Draws one stripe. Each stripe gets an equal share of the height and the bar fills barWidth
     * of it, centred. For example, height 200 with 4 data sets gives 50 px per stripe; barWidth
     * 0.6 gives h = 30, and stripe 1 has y0 = 50 + 10 = 60.
     */
    private void drawBars(Graphics2D g, int itemIndex, boolean faint, double startTime, double windowRange, double endTime, int width, int height) {
        DataSet item = items.get(itemIndex);
        int N = item.size();
        double elemHeight = ((double)height)/items.size();
    	double heightFactor = elemHeight*style.barWidth;
    	int y0 = (int)((itemIndex*elemHeight) + (elemHeight - heightFactor)/2);
    	int h = (int)heightFactor;
    
    	int startIndex = 0;
    	
        // find the appropriate start bar
        double startX = item.getXMax() - style.timeWindow;
    	while (startIndex<N && item.getX(startIndex) < startX) startIndex++;
        
        // Every point lies before the window, so this stripe is left empty.
        if (startIndex == N) return;
        
        // Steps back one point so the value that began before the window start, and still holds at
        // it, is drawn from the left edge.
        if (startIndex>0 && item.getX(startIndex) > startX)  startIndex--;
        Color prevColor;
        double barStart;
        // A point's value lasts until the next point. So without a moving window the last point
        // has no end and gets no bar. With a moving window it extends to the current engine time.
        int barEnd = (windowMovesWithTime) ? N : N-1;
        int endIndex = startIndex;
        for (int i=startIndex; i<barEnd; i++) {
        	barStart = item.getX(i);
            prevColor = colorForValue(item.getY(i));
            // Advances at least one point, then merges following points of the same color into a
            // single bar. Two null colors count as equal.
            do {
            	endIndex++;
            } while (endIndex < barEnd && equalsNullSafe(colorForValue(item.getY(endIndex)), prevColor));
        	
            // Maps time to pixels. For example, startTime 10, windowRange 100, width 400 and
            // barStart 35 give x = 100.
            int x = (int)(((barStart-startTime)/windowRange)*width);
        	int w;
        	// The last run stretches to the current time only in moving-window mode. endTime is
        	// NaN otherwise and must not be used.
        	if (endIndex >= N && windowMovesWithTime) {
        		w = (int)(((endTime - startTime)/windowRange)*width) - x;
        	}
        	else {
        		w = (int)(((item.getX(endIndex)-startTime)/windowRange)*width) - x;
        	}

        	// X values must not decrease. A bar ending before it starts is reported as an error
        	// rather than drawn.
        	if (w < 0) {
        		throw ExceptionFactory.createError(owner, ErrorMessages.NEGATIVE_BAR_WIDTH);
        	}
        	else {
            	// Draw item if any part of bar is on the screen
            	if (x + w >= 0 && x <= width && w != 0) {
            		// Faint bars ignore the value colors and draw an outlined placeholder.
            		if (faint) {
                		g.setColor(DEFAULT_BACKGROUND);
                		g.fillRect(x, y0, w, h);
                		g.setColor(LIGHT_BACKGROUND);
                		g.drawRect(x, y0, w, h);
            		}
            		else if (prevColor != null) {
                		g.setColor(prevColor);
                		g.fillRect(x, y0, w, h);
            		}
        		}
            }
            // The loop's i++ then lands on endIndex, the first point of the next color run.
            i = endIndex - 1;
        }
    }
    
    /**
     * index is a color mapping index. The 12x7 swatch's bottom sits at y = 14, level with the
     * legend text baseline.
     */
    @Override
    protected void paintItem(Graphics2D g, int index) {
    	g.setColor(colorMappings[index].getColor());
    	final int itemHeight = 7;
   		g.fillRect(5, 14-itemHeight, 12, itemHeight);
    }
    
    @MireMexInternalAPI
    public void setIDEDrivenMode_xjal(Date ref, long ts1) {
    	// Only a labeled axis, which exists only with a time axis title, supports this mode.
    	// Otherwise the call does nothing.
    	if (timeWindow instanceof LabeledAxis) {
    	    ((LabeledAxis)timeWindow).setIDEDrivenMode(ref, ts1);
    	}
    }

	@Override
	@Deprecated @MireMexInternalCodegenAPI
	public void restoreOwner(Object owner) {
		super.restoreOwner(owner);
		
        if (timeWindow instanceof LabeledAxis) {
		    ((LabeledAxis)timeWindow).restoreOwner(owner);
        }
	}

	@Override
	protected String getSvgTagName() {
		return "ChartTimeColor";
	}

	@Override
	public void postSVGShapeSpecificAttributes(List<String> attrNames, List<String> attrValues, boolean animation)
	{
		super.postSVGShapeSpecificAttributes(attrNames, attrValues, animation);

		// Specific properties - bar-width						
		PresentationUtils.addSvgAttribute(attrNames, attrValues, "bar-width", style.barWidth);
				
		// Specific properties - color-mapping	
		String mappings = "";
		for (int i = 0; i < colorMappings.length; ++i) {
			ColorMapping comparisonColor = colorMappings[i];
			// Each mapping is written as "operator:value:color" followed by a space.
			mappings = mappings 
					+ comparisonColor.getComparisonOperator() 
					+ ":" 
					+ SVGUtils.svgNumberFormatPrecise(comparisonColor.getRightHandSide())
					+ ":"
					+ SVGUtils.svgColor(comparisonColor.getColor())
					+ " ";			
		}
		PresentationUtils.addSvgAttribute(attrNames, attrValues, "color-mapping", mappings);
		
		// Specific properties - default-color
		PresentationUtils.addSvgAttribute(attrNames, attrValues, "default-color", SVGUtils.svgColor(defaultColor));
	}

	@Override
	protected void collectSvgAttributes(List<String> names, List<String> values, boolean dataOnly) {
		super.collectSvgAttributes(names, values, dataOnly);
		
		if (hasFlags(PresentationUtils.DIRTY_CONTENT)) {
			PresentationUtils.addSvgAttribute(names, values, "clear-items");
	        String s = String.join("\n", titles);
	        PresentationUtils.addSvgAttribute(names, values, "item-titles", s);
	        for (ColorMapping m : colorMappings) {
	        	String cmi = SVGUtils.svgColor(m.getColor())+"\n"+m.getTitle();
	        	PresentationUtils.addSvgAttribute(names, values, "cm-item", cmi);
	        }
	        PresentationUtils.addSvgAttribute(names, values, "items-completed", titles.size());
		}
		// A change of items sends the data with the false flag. Only a data-only change uses true.
		if (hasFlags(PresentationUtils.DIRTY_CONTENT)) {
			addDataSvgAttributes(names, values, false);
		}
		else if (hasFlags(PresentationUtils.DIRTY_DATA))
			addDataSvgAttributes(names, values, true);
	}

	
	
	@Deprecated
	class ColorLegendItem extends Chart.LegendItem {
		private static final long serialVersionUID = 5827089497215076527L;

		ColorLegendItem(String title) {
			super(title);
		}
		
	   	@Override
	   	public void paintComponent(Graphics g) {
			paintBase(g);

	        // paint text
	    	try {
	    		int itemIndex = getIndex();
	    		if (itemIndex < 0) return;
	        	// Works on a copy so color and hint changes do not leak into the caller's
	        	// Graphics.
	        	Graphics2D g2d = (Graphics2D)g.create();
	        	try {
		    		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		            TimeColorChart.this.paintItem(g2d, itemIndex);
		            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		    	    g2d.setColor(TimeColorChart.this.style.legendTextColor);
		    	    g2d.setFont(PresentationUtils.getDefaultFont());
		    	    g2d.drawString(label, 22, 14);
	        	 } finally {
	        		g2d.dispose();
	        	 }
			} catch (Exception e) {}
		}
	}
	
	private class MappingColorMap extends ColorMap {
		private static final long serialVersionUID = -6112322174961158680L;
	
		@Override
		public Color colorFromDouble(double v) {
			// The first matching mapping wins, so array order matters. If none matches,
			// defaultColor is used.
			for (ColorMapping m : colorMappings) {
				if (m.matches(v)) return m.getColor();
			}
			return defaultColor;
		}
	}
	
	/**
	 * ColorMap maps a value to a color. Subclasses should implement {@link #colorFromDouble(double)} method.
	 * 
	 * @deprecated use {@link com.miremex.engine.analysis.ColorMapping} instead
	 */
	@Deprecated
	@MireMexLegacyAPI
	static public abstract class ColorMap implements Serializable {
		private static final long serialVersionUID = -2279736616773309803L;
    
		/**
		 * 
		 * @param v double value
		 * @return the color value corresponding to the input value
		 */
		public abstract Color colorFromDouble(double v);
    }

	@Deprecated
	private final ColorMap colorMap;
	private final ColorMapping[] colorMappings;
	private final Color defaultColor;
	
    private double windowStart;
    private Axis timeWindow;
    private boolean windowMovesWithTime;
}
