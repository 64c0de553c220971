/*
 * Draws data series as sectors of an ellipse filling the chart area, each sized by its share from
 * the inherited percentages and totalSum. Sectors start at twelve o'clock and proceed clockwise.
 * With no items or a zero sum, a dashed empty outline is drawn instead. One transient Arc2D is
 * reused for every sector and recreated after deserialization.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Pie chart represents several data series in one pie diagram as a percentage of their sum
 * 
 */
public class PieChart extends Chart1DSum {
	
	private static final long serialVersionUID = 2375309794965686239L;

	/**
	 * Transient, so it is not serialized; readObject recreates it.
	 */
	private transient Arc2D.Double arc =  new Arc2D.Double();	// holds the sector shape to re-use
	
	/**
	 * @deprecated use
	 * {@link PieChart#PieChart(Presentable, boolean, double, double, double, double, Color, Color, double, double, 
	 * double, double, Color, Color, double, Chart.Direction, List, List, List)}
	 */
	@Deprecated
	public PieChart(Presentable owner, boolean visible, double x, double y, double width, double height, 
			    Color backgroundColor, Color frameColor, 
			    double insetLeft, double insetTop, double insetRight, double insetBottom, 
			    Color titleColor, Color labelColor, Color gridColor, double labelFontSize,
			    Direction legendPosition, List<DataItem> data, List<String> titles, List<Color> colors) {

		// The titleColor argument is dropped; all other arguments pass through unchanged.
		this(owner, visible, x, y, width, height, backgroundColor, frameColor, insetLeft, insetTop, insetRight, insetBottom,
			 labelColor, gridColor, labelFontSize, legendPosition, data, titles, colors);
	}
	
	public PieChart(Presentable owner, boolean visible, double x, double y, double width, double height, 
            Color backgroundColor, Color frameColor, 
            double insetLeft, double insetTop, double insetRight, double insetBottom, 
            Color labelColor, Color gridColor, double labelFontSize,
            Direction legendPosition, List<DataItem> data, List<String> titles, List<Color> colors) {

		// Null is passed in the title color position.
		super(owner, visible, x, y, width, height, backgroundColor, frameColor, insetLeft, insetTop, insetRight, insetBottom,
			  null, labelColor, gridColor, labelFontSize, legendPosition, data, titles, colors);
	}

	@Override
	public void refresh() {
		updateVisibility();
		super.refresh();
	}
	
	@Deprecated
	@Override
	protected void paintBackground(Graphics2D g, int w, int h) {
		double start = 0;
		
		if(items.size() > 0 && totalSum > 0) {
			for(int i=0; i<items.size(); i++) {
				// Fraction to radians, e.g. a 0.25 share gives π/2, which is 90 degrees.
				double v = Math.PI * 2 * percentages.get(i);
				// Arc2D angles are degrees counterclockwise from three o'clock, so 90 minus the
				// accumulated angle starts at twelve o'clock and a negative extent sweeps
				// clockwise. A first 25% item spans start 90, extent -90, from twelve to three
				// o'clock.
				arc.setArc(0, 0, w, h, 90-Math.toDegrees(start), -Math.toDegrees(v), Arc2D.PIE);
				
				// When allSelected is true, unselected sectors are drawn gray with an outline and
				// selected ones keep their item color.
				boolean defaultColor = ! isItemSelected(i) && allSelected();
				if(defaultColor){
					g.setColor(DEFAULT_BACKGROUND);	
					g.fill(arc);
					g.setColor(LIGHT_BACKGROUND);
					g.setStroke(PresentationUtils.defaultStroke());
					g.draw(arc);
				}else{
					g.setColor(itemColors.get(i));
					g.fill(arc);	
				}

				start += v;
			}
		}else { 
			// draw an empty pie chart		
			arc.setArc(0, 0, w, h, 0, 360, Arc2D.OPEN);
			g.setColor(Color.white);
			g.fill(arc);
			g.setColor(Color.gray);
			g.setStroke(PresentationUtils.createStroke(1f, Presentable.LINE_STYLE_DASHED, false));
			g.draw(arc);
		}	 
	}
	
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// After default deserialization the transient arc is null, and paintBackground would throw
		// on setArc without this.
		arc = new Arc2D.Double();
	}

	@Override
	protected String getSvgTagName() {
		return "ChartPie";
	}
}
