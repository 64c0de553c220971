/*
 * Paints a parameter as a 14-unit circle centered on its position. The circle is filled with the
 * SD pattern at the figure's alpha and outlined in the SD line color. An arrow polygon sits on
 * top: filled white when the model marks the parameter as a method and black otherwise, and always
 * outlined in black. The listed properties are the ones the figure reports as relevant; update()
 * reserves a 21 × 21 square around the position.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/*
 * Figure for parameter element 
 */
public class ParameterFigure extends AbstractSimpleFigure {
	
	/** Statically relevant properties */
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet(
			"x", "y", "Modificator", "Type");
	
	private OMParameter parameter;
	
	private static final int markerSize = 3;

    /**
     * Circle box in local coordinates, at (0,0). Painting first shifts the origin 7 units up and
     * left of the element, so the circle ends up centered on its position.
     */
    private static final Rectangle circleBounds = new Rectangle(0, 0, 14, 14);

	public ParameterFigure(OMParameter element) {
		super(element);
		this.parameter = element;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}	

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) parameter.getX() - 7f, (float) parameter.getY() - 7f);
		
		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));		
		graphics.fillOval(circleBounds);		
		graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);		
		graphics.drawOval(circleBounds);						
		// The method check is repeated on every paint, so a change in the model shows at the next
		// repaint.
		graphics.setBackgroundColor(ModelUtilities.isMethod(parameter) ? ColorConstants.white : ColorConstants.black);
		graphics.fillPolygon(FigureConstants.PARAMETER_ARROW_POINTS);				
		graphics.setForegroundColor(ColorConstants.black);		
		graphics.drawPolygon(FigureConstants.PARAMETER_ARROW_POINTS);							
	}	

	@Override
	public void update() {
		final int r = 10;
		// Half-size 10 leaves 3 units around the circle's radius of 7. For example, an element at
		// (50, 50) gets bounds from (40, 40), 21 wide.
		bounds.setPreciseBounds(parameter.getX() - r, parameter.getY() - r, 2*r + 1, 2*r + 1);
	}
}
