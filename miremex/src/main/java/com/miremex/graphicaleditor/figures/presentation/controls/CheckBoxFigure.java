/*
 * Draws a check-box control through a Swing JCheckBox that is always shown ticked. The label text
 * is saved, compared and applied on top of the text-control base, in the same way as the font and
 * colors. Setting noDefaultFill changes how the base class fills the background.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Represents visual part of the CheckBox shape.
 * 
 */
public class CheckBoxFigure extends AbstractControlWithTextFigure<CheckBox> {

	private static final Set<String> checkBoxRelevantProperties = new HashSet<String>(AbstractControlWithTextFigure.relevantProperties);
	static {
		checkBoxRelevantProperties.add("Label Text");
	};
	
	/**
	 * Saved text of the CheckBox. 
	 */
	protected String labeledText;
	
	/**
	 * Creates new CheckBox figure.
	 * @param checkBox CheckBox
	 */
	public CheckBoxFigure(CheckBox checkBox) {
		super(checkBox);
		// With this flag the base paintComponent makes the check box opaque only when the control
		// has a fill color, and never uses the default background.
		noDefaultFill = true;
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		JCheckBox component = new JCheckBox();
		// The tick is set once at creation so the preview shows the checked look; no later code
		// changes it.
		component.setSelected(true);
		return component;
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JCheckBox getComponent() {
		return (JCheckBox) super.getComponent();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {
		getComponent().setText(labeledText);
		super.paintComponent(g2d);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlWithTextFigure
	 * #saveState()
	 */
	protected void saveState() {
		super.saveState();		
		// Read after super.saveState, so the label is stored alongside size, colors and font
		// before paintComponent uses it.
		labeledText = getControl().getLabelText();
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlWithTextFigure
	 * #equalsSavedState()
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
		return checkBoxRelevantProperties;
	}
	
}
