/*
 * Shows a model chart in the editor by painting a Swing chart component into an offscreen image
 * and then drawing that image. Subclasses build the component in createShape() and fill its
 * contents in createShapeData(). paintFigure calls these lazily, in that order, only when property
 * changes have flagged the shape or the data as invalid; otherwise it reuses the last image. The
 * figure listens to its model element from construction until dispose(), and update() keeps the
 * bounds absolute and whole-pixel sized.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.TimeColorChart;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ITimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.swing.JComponent;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public abstract class AbstractChartFigure extends AbstractShapeFigure implements PropertyChangeListener
{
    protected final Graphics2DRenderer	renderer = new Graphics2DRenderer();
    
    protected OMAbstractChart chart;

	/**
	 * Both flags start true, so the first paint builds and renders everything.
	 */
	private boolean shapeInvalid = true;
	private boolean dataInvalid = true;
    
    private int pixelWidth;
    private int pixelHeight;
    
    public AbstractChartFigure(OMAbstractChart chart)
	{
		super(chart);
		this.chart = chart;
		ModelUtilities.addPropertyChangeListener(chart, this);
	}
    
    @Override
	public void update()
    {
		double[] p = new double[2];
		p[0] = chart.getX();
		p[1] = chart.getY();
		// Converts the chart's position in place from its group's coordinates to absolute ones.
		Utilities.convertToAbsolute(p, chart.getGroup());
		
		// Rounds up so the image covers the whole chart; for example, width 100.2 gives 101
		// pixels.
		pixelWidth = Utilities.doubleToInteger(Math.ceil(chart.getWidth()));
		pixelHeight = Utilities.doubleToInteger(Math.ceil(chart.getHeight()));
		bounds.setPreciseBounds(p[0], p[1], pixelWidth, pixelHeight);
    }

	public abstract void createShapeData();

	public abstract void createShape();

    public abstract Chart<?> getShape();
    
    protected abstract Set<String> getDataRelevantProperties();
    
	protected void paintComponent(Graphics2D g)
	{
		if (getShape() != null)
		{
			JComponent c = getShape().getJComponent();
			// The component is never shown on screen, so it is made displayable, sized and laid
			// out before being painted into the offscreen graphics.
			c.addNotify();
			c.setSize(pixelWidth, pixelHeight);
			c.setVisible(true);
			c.validate();
			c.paint(g);
		}
	}
    
	@Override
	public void paint(Graphics graphics)
	{
		// Paints only the rendered image with the figure alpha, bypassing draw2d's default
		// painting of children and border.
		graphics.setAlpha(getAlpha());
		paintFigure(graphics);
	}

    @Override
    public void paintFigure(Graphics graphics)
    {
		if (shapeInvalid)
		{
			createShape();
			if (getShape() != null)
				Utilities.clearDoubleBuffering(getShape().getJComponent());
		}
		
		if (dataInvalid)
		{
			createShapeData();
		}

		// Re-renders when either part changed, passing the ignored state to the renderer, then
		// clears both flags so later paints reuse the image.
		if (shapeInvalid || dataInvalid)
		{
			renderer.prepareRendering(pixelWidth, pixelHeight);
			paintComponent(renderer.getGraphics2D());
			renderer.renderImage(isIgnored());
			
			shapeInvalid = false;
			dataInvalid = false;
		}

		graphics.translate((float)bounds.preciseX(), (float)bounds.preciseY());
		graphics.setAntialias(SWT.ON);

		renderer.paintRenderedImage(graphics);
	}

    @Override
    public Rectangle getBounds()
	{
		return bounds;
	}
    
    public boolean containsPoint(int x, int y)
	{
    	return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(final double x, final double y, final int tolerance)
	{
		// A half-open test widened by the tolerance on every side: bounds x=10, width 50,
		// tolerance 0 accepts x from 10 up to, but not including, 60.
		if (x >= bounds.x - tolerance && x < bounds.x + bounds.width + tolerance &&
			y >= bounds.y - tolerance && y < bounds.y + bounds.height + tolerance)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		renderer.dispose();
		ModelUtilities.removePropertyChangeListener(chart, this);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent aPropertyChangeEvent)
	{
		// Moves need no re-render because the image is painted at the current bounds. The data
		// check comes first, so a name that appears in both sets marks only the data as invalid.
		if ("x".equals(aPropertyChangeEvent.getPropertyName()) ||
			"y".equals(aPropertyChangeEvent.getPropertyName()))
		{
			// moving the chart needs no re-rendering
		}
		else if (getDataRelevantProperties().contains(aPropertyChangeEvent.getPropertyName())) 
		{
			dataInvalid = true;
		}
		else if (getRelevantProperties().contains(aPropertyChangeEvent.getPropertyName()) ||
			"Exclude From Build".equals(aPropertyChangeEvent.getPropertyName()))
		{
			shapeInvalid = true;
		}
	}

	protected static double createDoubleValue(double min, double max)
	{
		// Returns a uniform random value in [min, max).
		double val = min + (max - min) * Math.random();
		return val;
	}
	
	protected static void setupChartForDateFormatting(Chart<?> shape, ITimeChart chart)
	{
		String pattern = ModelUtilitiesEx.getDateFormatPattern(chart.getLabelFormat());
		if (pattern == null)
			return;

		long tickInterval;
		// Picks the finest time field in the pattern: milliseconds, seconds, minutes, hours
		// (including am/pm), and days otherwise. For example, "HH:mm" contains 'm' and gets 60000.
		if (pattern.indexOf('S') >= 0)
			tickInterval = 1;
		else if (pattern.indexOf('s') >= 0)
			tickInterval = 1000l;
		else if (pattern.indexOf('m') >= 0)
			tickInterval = 60000l;
		else if (pattern.indexOf('H') >= 0 || pattern.indexOf('k') >= 0 ||
			pattern.indexOf('K') >= 0 || pattern.indexOf('h') >= 0 ||
			pattern.indexOf('a') >= 0)
			tickInterval = 3600000l;
		else
			tickInterval = 86400000l;
		
		// The axis starts at midnight today in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date beginDate = cal.getTime();

		if (shape instanceof TimePlot)
		{
			TimePlot s = (TimePlot)shape;
			s.setIDEDrivenMode_xjal(beginDate, tickInterval);
		}
		else if (shape instanceof TimeStackChart)
		{
			TimeStackChart s = (TimeStackChart)shape;
			s.setIDEDrivenMode_xjal(beginDate, tickInterval);
		}
		else if (shape instanceof TimeColorChart)
		{
			TimeColorChart s = (TimeColorChart)shape;
			s.setIDEDrivenMode_xjal(beginDate, tickInterval);
		}
	}

	@Override
	public boolean isIgnored()
	{
		return ModelUtilities.isIgnored(chart);
	}
}
