/*
 * Draws a container link as a small fixed-size icon at the link's position and gives it fixed
 * bounds. paintFigure builds one closed path from two half-ellipses and an arrow-shaped tail. It
 * fills that path with the container-link pattern and outlines it in a color that depends on
 * whether the element is ignored. update sets bounds from position alone, so the icon's size never
 * changes.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ContainerLinkFigure extends AbstractFigure
{
	private OMContainerLink containerLink;
	
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Rotation"
	});

	public ContainerLinkFigure(OMContainerLink containerLink)
	{
		super(containerLink);
		this.containerLink = containerLink;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(1);
		
		graphics.setForegroundColor(FigureColors.CONTAINER_LINK_LINE.getColor(isIgnored()));

		float sc = 1f;
		Path path = new Path(null);

		float r1 = 16f * sc;
		float r2 = 14f * sc;
		float k = 0.6f;
		float rotated_angle = 0.01f;
		float inputHeight = 3f * sc;
		float amp = 3f * sc;
		float arrowHeight = 6f * sc;
		
		// With r1=16 and k=0.6, the x shift is 23 - 12.8 = 10.2. Scaling by -1 on both axes then
		// flips the shape about the translated point.
		graphics.translate((float) (containerLink.getX() + 23 - (r1 + r1 * k) / 2) , (float) containerLink.getY());
		graphics.scale(-1, -1);
		
		float a1 = 0;
		
		// The outer half-ellipse is 16 by 14; the inner one, scaled by k, is 9.6 by 8.4 and sweeps
		// back to meet it.
		path.addArc(0, -r2 / 2, r1, r2, 0, 180 + a1);
		path.addArc(rotated_angle, -r2 * k / 2, r1 * k, r2 * k, 180 + a1, -180 - 2 * a1);
		// These points trace the arrow between the inner and outer ends, widened by amp on each
		// side.
		path.lineTo(r1 * k, inputHeight);
		path.lineTo(r1 * k - amp, inputHeight);
		path.lineTo((r1 + r1 * k) / 2, inputHeight + arrowHeight);
		path.lineTo(r1 + amp, inputHeight);
		path.lineTo(r1 , inputHeight);

		path.close();
		
		graphics.setBackgroundPattern(FigurePatterns.CONTAINER_LINK.getPattern(getAlpha()));
		graphics.fillPath(path);		
		graphics.drawPath(path);
		path.dispose();
	}

	@Override
	public void update()
	{
		double scaleX = 1.;
		double scaleY = 1.;
		
		double w = 30;
		double h = 25;

		w *= scaleX;
		h *= scaleX;

		// The box is 30 by 25, placed 20 left of the link x and centered vertically. For x=100 and
		// y=50 this gives x=80 and y=round(37.5)=38.
		bounds.x = (int) Math.round(containerLink.getX() * scaleX - w / 2 - 5);
		bounds.y = (int) Math.round(containerLink.getY() * scaleX - h / 2);
		bounds.width = (int) Math.floor(w);
		bounds.height = (int) Math.floor(h);

		// Grows the box by one unit on each side, giving 32 by 27.
		bounds.expand(scaleY, scaleY);
	}
}
