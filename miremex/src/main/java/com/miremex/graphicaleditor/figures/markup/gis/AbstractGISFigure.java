/*
 * Base for markup figures placed on a GIS map, holding the model, the map's bounds and the
 * projection for subclasses to fill in. A temporary map set through setTempGisMap overrides the
 * model's own map in getGISMap(), and clipGisBorders clips drawing to gisBounds only when some map
 * is available.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.bbn.openmap.proj.Projection;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public abstract class AbstractGISFigure<T extends AbstractGISMarkup> extends AbstractShapeFigure
{
	protected PrecisionRectangle gisBounds;
	protected Projection projection;
	protected T model;

	protected GISMap tempGisMap;

	public AbstractGISFigure(final T model)
	{
		super(model);
		gisBounds = new PrecisionRectangle();
		this.model = model;
	}

	protected GISMap getGISMap( )
	{
		return tempGisMap != null ? tempGisMap : model.getGISMap( );
	}

	public void setTempGisMap(GISMap tempGisMap)
	{
		this.tempGisMap = tempGisMap;
	}


	/**
	 * The check looks only at the model's own map, so a figure stays temporary even after a
	 * temporary map is set.
	 */
	public boolean isTempFigure()
	{
		return model.getGISMap( ) == null;
	}

	protected void clipGisBorders(final Graphics graphics)
	{
		final GISMap gisMap = getGISMap( );
		if (gisMap != null)
		{
			graphics.setClip(gisBounds);
		}
	}

}
