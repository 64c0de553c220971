package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.EditBox;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Represents visual part of the EditBox shape.
 * 
 */
public class EditBoxFigure extends AbstractControlWithTextFigure<EditBox> {
	
	/**
	 * Creates new EditBox figure.
	 * @param editBox EditBox
	 */
	public EditBoxFigure(EditBox editBox) {
		super(editBox);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		// Only font, colours and size are applied; the field has no text of its own.
		return new JTextField();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JTextField getComponent() {
		return (JTextField) super.getComponent();
	}
}
