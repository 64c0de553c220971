/*
 * Draws a button control through a Swing JButton, adding the label text to the state kept by the
 * text-control base. saveState records the label after the base fields, and equalsSavedState also
 * compares it. paintComponent copies the saved label onto the button before the base class applies
 * font, colors and size and then paints. The property set extends the text-control set with "Label
 * Text".
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.Button;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Represents visual part of the Button shape.
 * 
 */
public class ButtonFigure extends AbstractControlWithTextFigure<Button> {

	/**
	 * Relevant properties of the figure. 
	 */
	private static final Set<String> buttonRelevantProperties = new HashSet<String>(AbstractControlWithTextFigure.relevantProperties);
	static {
		buttonRelevantProperties.add("Label Text");
	};
	
	/**
	 * Saved text of the button. 
	 */
	protected String labeledText;
	
	/**
	 * Creates new Button figure.
	 * @param button Button
	 */
	public ButtonFigure(Button button) {
		super(button);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		// The base constructor calls this once and then reads the button's default background and
		// foreground as fallback colors.
		return new JButton();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JButton getComponent() {
		return (JButton) super.getComponent();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {				
		// The label comes from the saved field, not from the control, so the rendered image
		// matches the state that equalsSavedState compares against.
		getComponent().setText(labeledText);		
		super.paintComponent(g2d);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlWithTextFigure
	 * #saveState()
	 */
	protected void saveState() {
		super.saveState();		
		labeledText = getControl().getLabelText();
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlWithTextFigure#equalsSavedState()
	 */
	protected boolean equalsSavedState() {
		if(super.equalsSavedState() &&
			Utilities.equals(labeledText, getControl().getLabelText())) {
			return true;
		}
		return false;
	}

	/**
	 * @return AbstractFigure#getRelevantProperties()
	 */
	public Set<String> getRelevantProperties() {
		return buttonRelevantProperties;
	}	
}
