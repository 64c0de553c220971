package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Represents visual part of the RadioButtons shape: a button for each of its values, in a column
 * or a row as its orientation says, the first one chosen.
 */
public class RadioButtonsFigure extends AbstractListOfValuesControlFigure<RadioButtons> {

	public RadioButtonsFigure(RadioButtons radioButtons) {
		super(radioButtons);
	}

	@Override
	protected JComponent createComponent() {
		return new JPanel();
	}

	@Override
	protected void paintComponent(java.awt.Graphics2D g2d) {
		// The buttons are rebuilt from the saved values on every render.
		getComponent().removeAll();
		getComponent().setLayout(getControl().isVertical() ? new GridLayout(0, 1) : new GridLayout(1, 0));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < values.length; i++) {
			JRadioButton button = new JRadioButton(values[i], i == 0);
			button.setFont(new java.awt.Font(controlFont.name, controlFont.style, controlFont.size));
			button.setOpaque(false);
			group.add(button);
			getComponent().add(button);
		}
		super.paintComponent(g2d);
	}
}
