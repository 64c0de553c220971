package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.controls.ControlWithText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

/**
 * Represent abstract control with text.
 * 
 */
public abstract class AbstractControlWithTextFigure<T extends ControlWithText> extends AbstractControlFigure<T> implements Disposable {
	
	/**
	 * Relevant properties of the figure. 
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractControlFigure.relevantProperties);
	static {
		// Adds to a copy, so the parent's property set is left unchanged.
		relevantProperties.add("Text Color");
		relevantProperties.add("Font");
	};
	
	/**
	 * Saved font of the control. 
	 */
	protected Font controlFont;
	
	/**
	 * Saved text color of the control. 
	 */
	protected Integer textColor;
	
	/**
	 * Default Swing component text color. 
	 */
	protected Color defaultTextColor;
		
	/**
	 * Creates new control with text.
	 * @param control control
	 */
	public AbstractControlWithTextFigure(T control) {
		super(control);
		// Read from the component the super constructor has already created, before any text
		// colour is applied.
		defaultTextColor = getComponent().getForeground();
	}
		
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #saveState()
	 */
	protected void saveState() {
		super.saveState();		
		// Text colour and font are saved after the base state, from the same control.
		textColor = getControl().getTextColor();
		controlFont = getControl().getFont();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #equalsSavedState()
	 */
	protected boolean equalsSavedState() {
		if(super.equalsSavedState() &&
			Utilities.equals(textColor, getControl().getTextColor()) &&
			Utilities.equals(controlFont, getControl().getFont())) {
			return true;
		}
		return false;
	}
		
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {
		// The font is rebuilt from the saved state on every paint. A null text colour falls back
		// to the component's default foreground.
		getComponent().setFont(new java.awt.Font(controlFont.name, controlFont.style, controlFont.size));
		getComponent().setForeground(textColor == null ? defaultTextColor : new Color(textColor));
		super.paintComponent(g2d);
	}

	/**
	 * @return AbstractFigure#getRelevantProperties()
	 */
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
}
