/*
 * Draws a shadow copy of a model element by handing each call to a second figure, which
 * FigureFactory builds from the shadow's parent. Painting and updating cast that delegate to
 * IShadowedFigure, so the factory must return one. The relevant properties and the ignored state
 * both come from the parent.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;

public class ShadowFigure extends AbstractFigure {
	private OMShadow shadow;
	private AbstractFigure shadowFigure;

	public ShadowFigure(OMShadow shadow) {
		super(shadow);
		this.shadow = shadow;
		shadowFigure = FigureFactory.createShadowFigure(shadow.getParent());
	}

	@Override
    public Set<String> getRelevantProperties() {
        return shadowFigure.getRelevantProperties();
    }

    @Override
    public void paintFigure(final Graphics graphics) {
        ((IShadowedFigure)shadowFigure).paintShadow(graphics, shadow);
    }

    @Override
    public void update() {
        shadowFigure.setInheritanceAlpha(getAlpha());
        shadowFigure.update();
        // This must run after the delegate's own update, because StockFigure, for one, derives the
        // shadow rectangle from its freshly set bounds.
        bounds.setBounds(((IShadowedFigure)shadowFigure).getShadowBounds(shadow));
    }

	@Override
    public boolean isIgnored() {
	    return ModelUtilities.isIgnored(shadow.getParent());
    }

}
