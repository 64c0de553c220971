package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.ComboBox;

import java.awt.Graphics2D;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Represents visual part of the ComboBox shape.
 * 
 */
public class ComboBoxFigure extends AbstractListOfValuesControlFigure<ComboBox> {
	
	/**
	 * Creates new ComboBox figure.
	 * @param comboBox ComboBox
	 */
	public ComboBoxFigure(ComboBox comboBox) {
		super(comboBox);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		return new JComboBox();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JComboBox getComponent() {
		return (JComboBox) super.getComponent();
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {
		// The items are rebuilt from the saved values on every render. Clearing first keeps them
		// from piling up across renders.
		getComponent().removeAllItems();
		for(int i = 0; i < values.length; i++) {
			getComponent().addItem(values[i]);
		}
		super.paintComponent(g2d);
	}
}
