/*
 * Draws a slider control through a Swing JSlider whose orientation follows the control's vertical
 * flag.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.Slider;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * Represents visual part of the Slider shape: a slider along its orientation.
 */
public class SliderFigure extends AbstractControlFigure<Slider> {

	public SliderFigure(Slider slider) {
		super(slider);
	}

	@Override
	protected JComponent createComponent() {
		return new JSlider();
	}

	/**
	 * The orientation is set before the inherited painting, so a change shows on the next render
	 * without a new component.
	 */
	@Override
	protected void paintComponent(java.awt.Graphics2D g2d) {
		((JSlider) getComponent()).setOrientation(getControl().isVertical() ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		super.paintComponent(g2d);
	}
}
