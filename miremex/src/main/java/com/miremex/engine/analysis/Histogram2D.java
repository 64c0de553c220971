/*
 * Draws one or more two-dimensional histograms as shaded cell grids inside a chart, and sends the
 * same data out as SVG attributes. The constructor stores the histogram, title and appearance
 * lists side by side, then setupAxes checks them and builds the optional axes. initState
 * recomputes the combined range of all histograms whenever the items change, and paintBackground
 * maps each histogram's cells into that range. A cell is shaded either by its count relative to
 * its column's peak or, when envelopes are on, by which envelope band its cumulative share
 * crosses. Appearance turns one base color into a 20-step alpha ramp used for the shading and the
 * legend icon.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Histogram2D item provides visualization a two-dimensional histogram.
 */
public class Histogram2D extends Chart<Histogram2DData>{

	private static final long serialVersionUID = 1021799467860292723L;

	/**
	 * Kept parallel to items and titles by index; addHistogram2D and removeFromLists change all of
	 * them together so index i names the same series everywhere.
	 */
	private List<Appearance> appearances;
	
	/**
	 * Union of the extents of every histogram, filled by initState; with no items they keep their
	 * previous values.
	 */
	private double minX, maxX, minY, maxY;
	/**
	 * Null when the matching grid position is GRID_NONE, in which case painting maps cells using
	 * the raw min/max fields instead of axis limits.
	 */
	private Axis xAxis, yAxis;
	
	public Histogram2D(Presentable owner, boolean visible, double x, double y, double width, double height, 
	                   Color backColor, Color borderColor, double insetLeft, double insetTop, double insetRight, double insetBottom, 
	                   Color titleColor, Color textColor, Color gridColor, double fontSize, 
	                   Direction legendPosition,                        
	                   GridPosition gridPosX, GridPosition gridPosY, Color gridLineColor, Color gridTextColor, 
	                   boolean drawEnvelopes, 
	                   List<Histogram2DData> histograms, List<String> histogramNames, List<Appearance> appearances) {
		
		super(owner, visible, x, y, width, height, backColor, borderColor, insetLeft, insetTop, insetRight, insetBottom, titleColor, textColor,
			  gridColor, fontSize, legendPosition, histogramNames);
		
		// Set before setupAxes runs, because it reads these positions and colors to decide whether
		// to build each axis.
		style.gridPosition = gridPosX;
		style.gridPositionY = gridPosY;
		style.gridLineColor = gridLineColor;
		style.gridTextColor = gridTextColor;
		style.drawEnvelopes = drawEnvelopes;

		// A null histogram list gives empty lists; otherwise the given lists are used as they are,
		// and setupAxes rejects null histograms or lists of different sizes.
		if(histograms == null){
			items = new ArrayList<>();
			this.appearances = new ArrayList<>();
			
		}else{
			items = histograms;
			this.appearances = appearances;
		}

		setupAxes();
	}
	
    /**
    * Adds a new two-dimensional histogram to the chart
    * @param histogram {@link Histogram2DData} instance holding histogram to visualise
    * @param itemTitle name of the data series
    * @param color color of the data series
    */
   public void addHistogram2D(Histogram2DData histogram, String itemTitle, Color color){
      items.add(histogram);
      titles.add(itemTitle);
      appearances.add(new Appearance(color));
      
      addItemTitle(itemTitle);
      markDirty(PresentationUtils.DIRTY_CONTENT);
      initState();
      refreshIfNotRunning();
	}
   
	@Override
	protected int removeFromLists(ChartItem item) {
		int index = super.removeFromLists(item);
		if(index >= 0) {
			appearances.remove(index);
			initState();
		}
		return index;
	}
   
	@Override
	public void setColor(int index, Color color) {
		// List.get throws for an index out of range; the null check only covers a null entry
		// stored in the list.
		Appearance app = appearances.get(index); 
		if(app == null) return;
		
		// setColor2 rebuilds the whole alpha ramp, so both the cell shading and the legend swatch
		// follow the new color.
		app.setColor2(color);
		super.setColor(index, color);
	}
	
	@Override
	public Color getColor(int index) {
		Appearance app = appearances.get(index);
		return app == null ? null : app.color;
	}
	
   private void setupAxes(){
       
	   for(Histogram2DData h:items)
          if(h == null) throw ExceptionFactory.create(owner, ErrorMessages.ecj);
              
       // A length mismatch here would otherwise surface later as an index error in drawBars,
       // paintItem or the SVG output.
       if(titles.size() != items.size() || appearances.size() != items.size())
         throw ExceptionFactory.create(owner, ErrorMessages.jmm);

       if(style.gridPosition != GRID_NONE){
    	   xAxis = new Axis(EAST, false, false, style.gridPosition, PresentationUtils.defaultFont(), style.gridLineColor, style.gridTextColor, true);
    	   xAxis.setLabelStyle(style.tickColor, style.tickFont);
       }
       if(style.gridPositionY != GRID_NONE){
    	   yAxis = new Axis(NORTH, false, false, style.gridPositionY, PresentationUtils.defaultFont(), style.gridLineColor, style.gridTextColor, true);
    	   yAxis.setLabelStyle(style.tickColor, style.tickFont);
       }
       
       for(int i=0; i<items.size(); i++){
         addItemTitle(titles.get(i));
      }

      initState();
   }
   
   private void initState(){
	   // With no items the previous range and axis ranges are left untouched.
	   if(items.size() == 0) return;
	   
		minX = Double.POSITIVE_INFINITY;
		maxX = Double.NEGATIVE_INFINITY;
		minY = Double.POSITIVE_INFINITY;
		maxY = Double.NEGATIVE_INFINITY;

		for(Histogram2DData h:items){
			if(h.getXMin() < minX) minX = h.getXMin();
			if(h.getXMax() > maxX) maxX = h.getXMax();
			if(h.getYMin() < minY) minY = h.getYMin();
			if(h.getYMax() > maxY) maxY = h.getYMax();
		}

		// propagate range on axis
		if(xAxis != null)
			xAxis.setRange(minX, maxX);
		
		if(yAxis != null)
			yAxis.setRange(minY, maxY);
   }

   @Override
   protected void paintBackground(Graphics2D g, int w, int h) {
	   super.paintBackground(g, w, h);

	   if(xAxis != null)
		   xAxis.setSize(w, h);
	   
	   if(yAxis != null)
		   yAxis.setSize(w, h);
		
	   if(items.size() > 0){
		   g.setClip(0, 0, w, h);
		   
		   // When an axis exists, its limits define the data-to-pixel mapping; otherwise the raw
		   // combined range does.
		   double x_min = xAxis == null ? minX : xAxis.getMin(); 
		   double x_max = xAxis == null ? maxX : xAxis.getMax();
		   double y_min = yAxis == null ? minY : yAxis.getMin();
		   double y_max = yAxis == null ? maxY : yAxis.getMax();
		   
		   // In this mode unselected series are painted grayed first, so the selected ones are
		   // drawn on top in color.
		   if(allSelected()) {
			   for(int i=0; i<items.size(); i++)
				   if(! isItemSelected(i)) 
					   drawBars(g, i, true, x_min, x_max, y_min, y_max, w, h);
			   
			   for(int i=0; i<items.size(); i++) 
				   if(isItemSelected(i))
					   drawBars(g, i, false, x_min, x_max, y_min, y_max, w, h);
		   }else {
			   for(int i=0; i<items.size(); i++) 
				   drawBars(g, i, false, x_min, x_max, y_min, y_max, w, h);
		   }
		   // Clears the clip so the axes painted next are not confined to the plot area.
		   g.setClip(null);		   
	   }
	   
	   if(xAxis != null)
		   xAxis.paint(g);
	   
	   if(yAxis != null)
		   yAxis.paint(g);
   }

   private void drawBars(Graphics2D g2, int i, boolean grayed, 
		                 double x_min, double x_max, double y_min, double y_max,
		                 int w, int h){
	   	
	   	Histogram2DData histogram = items.get(i);
	   	Appearance app = appearances.get(i);
	   	
		// Maps the histogram's box into pixels. For example, with axis x 0..10, w = 200 and
		// histogram x 2..6, rect_x = 40 and rect_width = 80; y is flipped, so with y range 0..10,
		// h = 100 and YMin 2, rect_y = 80 is the box's bottom edge.
		double rect_x = (histogram.getXMin() - x_min) / (x_max - x_min) * w;
		double rect_width = (histogram.getXMax() - histogram.getXMin()) / (x_max - x_min) * w;
		double rect_y = (1 - (histogram.getYMin() - y_min) / (y_max - y_min)) * h;
		double rect_height = (histogram.getYMax() - histogram.getYMin()) / (y_max - y_min) * h;
		
	   	// Each column and row of cells gets an equal share, e.g. 80 px over 4 x intervals gives
	   	// binWidth 20.
	   	double binWidth = rect_width / histogram.getNumberOfXIntervals();
		double binHeight = rect_height / histogram.getNumberOfYIntervals();
		
	   	for(int x=0; x<histogram.getNumberOfXIntervals(); x++){
	   		
	   		// l is the column's total count; empty columns draw nothing.
	   		int l = histogram.count(x);
	   		if(l == 0) continue;
	   		
		 	double[] envelopes = AnalysisInternalsAccessor_xjal.envelopes(histogram);
		   	int n = envelopes.length;
		   	
		   	// idx carries the current envelope band upward through the column's cells; starting at
		   	// n gives shade (n-n)/n = 0, the faintest color.
		   	int idx = n;

		   	for (int y=0; y<histogram.getNumberOfYIntervals(); y++) {
				int cdfi = AnalysisInternalsAccessor_xjal.pdfRaw(histogram, x, y);
				int cdf = AnalysisInternalsAccessor_xjal.cdfRaw(histogram, x, y);
				
				if (style.drawEnvelopes) {
					// As used here, cdf is the count up to and including this cell and cdfi the
					// count in the cell. Cells with nothing at or below them, and empty cells
					// above all of the column's data, are skipped.
					if (cdf == 0) continue;
					if (cdf == l && cdfi == 0) continue;

					Color c = null;
					if (grayed) {
						c = DEFAULT_BACKGROUND;
					} else {
						// Fractions of the column at the cell's lower and upper edges, e.g. l =
						// 10, cdf = 6, cdfi = 2 gives bot 0.4 and top 0.6.
						double bot = (double) (cdf - cdfi) / l;
						double top = (double) cdf / l;
						c = app.colorAt((double) (n - idx) / n);
						
						// Lower tail limits (1-e)/2. The loop runs downward, so the smallest
						// matching index wins. With envelopes {0.5, 0.9} the limits are 0.25 and
						// 0.05; a cell spanning 0.2..0.3 gets idx 0 and shade (2-0)/2 = 1.0.
						for (int i1 = n - 1; i1 >= 0; i1--) {
							double lim = (1 - envelopes[i1]) / 2;
							if (bot <= lim && lim <= top) {
								idx = i1;
								c = app.colorAt((double) (n - idx) / n);
							}
						}
						// Upper tail limits (1+e)/2 only move idx after the color is chosen, so
						// the new band takes effect from the next cell up. With the same
						// envelopes, crossing 0.75 sets idx 1, giving later cells shade 0.5.
						for (int i1 = 0; i1 < n; i1++) {
							double lim = (1 + envelopes[i1]) / 2;
							if (bot <= lim && lim <= top)
								idx = i1 + 1;
						}
					}
					g2.setColor(c);
				} else {
					if (cdfi == 0) continue;
					
					Color c = null;
					if (grayed) {
						c = DEFAULT_BACKGROUND;
					} else {
						// Shade scales the cell's count against the column value returned by
						// pdfmax.
						c = app.colorAt(cdfi / AnalysisInternalsAccessor_xjal.pdfmax(histogram, x));
					}
					g2.setColor(c);
				}
				
				// Rows grow upward from rect_y, hence y+1 for the cell's top edge; ceil widens
				// cells so adjacent ones leave no pixel gaps.
				g2.fillRect((int) (rect_x + x*binWidth), (int)(rect_y - (y+1)*binHeight),
						    (int) Math.ceil(binWidth), (int) Math.ceil(binHeight));
		   	}
	   }
   }
   
   @Override
   protected void paintItem(Graphics2D g, int i) {
      Appearance app = appearances.get(i);
      // Legend swatch: four stripes at ramp indices 4, 9, 12 and 19, from faint to full strength.
      g.setColor(app.colors[4]);
      g.fillRect(5, 7, 12, 2);
      g.setColor(app.colors[9]);
      g.fillRect(5, 9, 12, 2);
      g.setColor(app.colors[12]);
      g.fillRect(5, 11, 12, 2);
      g.setColor(app.colors[19]);
      g.fillRect(5, 13, 12, 2);
   }
	
   @Override
   protected String getSvgTagName() {
		return "ChartHistogram2D";
	}
   
	@Override
	public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean all) {
		super.postSVGShapeSpecificAttributes(attributes, values, all);
		PresentationUtils.addAttribute(attributes, values, "scale-type-x", SCALE_AUTO);
		PresentationUtils.addAttribute(attributes, values, "scale-type-y", SCALE_AUTO);
		PresentationUtils.addAttribute(attributes, values, "grid-pos-x", style.gridPosition);
		PresentationUtils.addAttribute(attributes, values, "grid-pos-y", style.gridPositionY);
		PresentationUtils.addAttribute(attributes, values, "grid-line-color", style.gridLineColor);
		PresentationUtils.addAttribute(attributes, values, "grid-text-color", style.gridTextColor);
		PresentationUtils.addAttribute(attributes, values, "grid-completed");
		PresentationUtils.addAttribute(attributes, values, "draw-envelopes", style.drawEnvelopes);
	}
	
	@Override
	protected void collectSvgAttributes(List<String> attributes, List<String> values, boolean all){
		super.collectSvgAttributes(attributes, values, all);
		// The item list is resent only on content changes, while the data string is resent on
		// content or data changes.
		if(hasFlags(PresentationUtils.DIRTY_CONTENT)){
			PresentationUtils.addAttribute(attributes, values, "clear-items");
			for(int i=0; i<titles.size(); i++){
				Appearance app = appearances.get(i);
				// Each item value is the SVG color, then the title, each ending with a newline.
				String val = "";
				val += SVGUtils.svgColor(app.color) + "\n";
				val += titles.get(i) + "\n";
				
				PresentationUtils.addAttribute(attributes, values, "item", val);
			}
			PresentationUtils.addAttribute(attributes, values, "items-completed");
		}
		
		if(hasFlags(PresentationUtils.DIRTY_CONTENT) || hasFlags(PresentationUtils.DIRTY_DATA)){

			// Per histogram: xmin:xmax:nx:ymin:ymax:ny:, then per column either "empty" or one
			// value plus "|" per cell, then "#", and a space after each histogram.
			StringBuilder sb = new StringBuilder();
			for(Histogram2DData h:items){
				sb.append(SVGUtils.svgNumberFormat(h.getXMin()) + ":");
				sb.append(SVGUtils.svgNumberFormat(h.getXMax()) + ":");
				sb.append(h.getNumberOfXIntervals() + ":");
				
				sb.append(SVGUtils.svgNumberFormat(h.getYMin()) + ":");
				sb.append(SVGUtils.svgNumberFormat(h.getYMax()) + ":");
				sb.append(h.getNumberOfYIntervals() + ":");
					
				for(int x=0; x<h.getNumberOfXIntervals(); x++){
					int l = h.count(x);
					if(l == 0) sb.append("empty");
					else {
						
						double[] envelopes = AnalysisInternalsAccessor_xjal.envelopes(h);
					   	int n = envelopes.length;
					   	int idx = n;
					   	
					   	for (int y=0; y<h.getNumberOfYIntervals(); y++) {
					   		if (style.drawEnvelopes) {
								int cdfi = AnalysisInternalsAccessor_xjal.pdfRaw(h, x, y);
								int cdf = AnalysisInternalsAccessor_xjal.cdfRaw(h, x, y);
								if (cdf == 0 || (cdf == l && cdfi == 0)) {
									// Skipped cells still emit a value so cell positions in the
									// string stay aligned with the y index.
									sb.append("0|");
									continue;
								}
								
								double bot = (double) (cdf - cdfi) / l;
								double top = (double) cdf / l;
								// Mirrors the band logic of drawBars but emits the shade fraction
								// instead of a color.
								double res = (double) (n - idx) / n;
								
								for (int i1 = n - 1; i1 >= 0; i1--) {
									double lim = (1 - envelopes[i1]) / 2;
									if (bot <= lim && lim <= top) {
										idx = i1;
										res = (double) (n - idx) / n;
									}
								}
								for (int i1 = 0; i1 < n; i1++) {
									double lim = (1 + envelopes[i1]) / 2;
									if (bot <= lim && lim <= top)
										idx = i1 + 1;
								}
								sb.append(SVGUtils.svgNumberFormat(res) + "|");
							} else {
								 sb.append(SVGUtils.svgNumberFormat(h.getPDF(x, y)) + "|");								
							}
					   	}
				   	}
					sb.append("#");
				}
				
				sb.append(" ");
				
			}			
			PresentationUtils.addAttribute(attributes, values, "data", sb.toString());
		}
	}
	
	public static class Appearance implements Serializable{
		
		private static final long serialVersionUID = 8348281538379876451L;

		Color color;
		/**
		 * Ramp of 20 alpha steps, built by setColor2 and read by colorAt and paintItem.
		 */
		Color[] colors = new Color[20];
		
		public Appearance(Color color) {
			setColor2(color);
		}
		
		void setColor2(Color c) {
			this.color = c;
			
			float r = c.getRed() / 255.0F, g = c.getGreen() / 255.0F, b = c.getBlue() / 255.0F, a = c.getAlpha() / 255.0F;
			for(int i=0; i<colors.length; i++) {
				// Step i has alpha (i+1)/20 times the base alpha: i = 0 gives 5%, i = 19 the full
				// base alpha.
				float alpha = (float) (i + 1) / colors.length;
				colors[i] = new Color(r, g, b, alpha * a);
			}
		}
		
		Color colorAt(double relStrength) {
			// Values at or above 1.0 are clamped to the last step; e.g. 1.0 gives index 20,
			// clamped to 19, and 0.5 gives index 10.
			return colors[Math.min(colors.length - 1, (int) (relStrength * colors.length))];
		}
	}
}
