/*
 * Previews a progress-bar control through a Swing JProgressBar. saveState turns the control's text
 * properties into numbers and flags. The determinate code counts only when it trims to "true", and
 * only then are the limits and value parsed, with fallbacks for text that is not an integer.
 * equalsSavedState repeats the same parsing to detect changes. paintComponent copies the saved
 * fields onto the bar, making it indeterminate when not determinate and labeling it with the
 * control's name in angle brackets.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Represents visual part of the ProgressBar shape.
 * 
 */
public class ProgressBarFigure extends AbstractControlFigure<ProgressBar> {

	/**
	 * Relevant properties of the figure. 
	 */
	private static final Set<String> progressBarRelevantProperties = new HashSet<String>(AbstractControlFigure.relevantProperties);
	static {
		// Adds the progress-specific properties to the plain control set; there are no text
		// properties, since this figure extends the control base directly.
		progressBarRelevantProperties.add("Minimum Value");
		progressBarRelevantProperties.add("Maximum Value");
		progressBarRelevantProperties.add("Value Code");
		progressBarRelevantProperties.add("Progress String");
		progressBarRelevantProperties.add("Determinate Code");
	};
	
	/**
	 * Orientation of the progress bar. 
	 */
	private OrientationEnum orientation;

	/**
	 * Minimum value of the progress bar. 
	 */
	private int minimum;
		
	/**
	 * Maximum value of the progress bar. 
	 */
	private int maximum;
	
	/**
	 * Current value of the progress bar. 
	 */
	private int value;
	
	/**
	 * <code>true</code> if progress string must be shown. 
	 */
	boolean showProgressString;
	
	/**
	 * <code>true</code> if progress bar must be determinate. 
	 */
	private boolean determinate;
	
	/**
	 * Creates new progress bar.
	 * @param progress progress bar
	 */
	public ProgressBarFigure(ProgressBar progress) {
		super(progress);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		return new JProgressBar();		
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JProgressBar getComponent() {
		return (JProgressBar) super.getComponent();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {
		// Any orientation other than HORIZONTAL maps to vertical.
		getComponent().setOrientation(orientation == OrientationEnum.HORIZONTAL ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
		getComponent().setMinimum(minimum);
		getComponent().setMaximum(maximum);
		getComponent().setValue(value);
		getComponent().setIndeterminate(!determinate);
		getComponent().setStringPainted(showProgressString);
		if(showProgressString) {
			getComponent().setString("<" + getControl().getName() + ">");
		}
		super.paintComponent(g2d);
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #saveState()
	 */
	protected void saveState() {
		orientation = getControl().getOrientation();
		showProgressString = getControl().isShowProgressString();
		// These fields are saved before super.saveState. When not determinate, minimum, maximum
		// and value keep their previous values, and equalsSavedState does not compare them.
		determinate = "true".equals(getControl().getDeterminateCode().trim());
		if(determinate) {
			minimum = parseMinValue();
			maximum = parseMaxValue();
			value = parseValue();
		}
		super.saveState();		
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #equalsSavedState()
	 */
	protected boolean equalsSavedState() {
		if(super.equalsSavedState() &&
			Utilities.equals(orientation, getControl().getOrientation()) &&
			Utilities.equals(showProgressString, getControl().isShowProgressString()) &&
			Utilities.equals(determinate, "true".equals(getControl().getDeterminateCode().trim()))) {
			
			// The numeric fields are compared only in determinate mode, the same case in which
			// saveState fills them.
			if(determinate) {
				return Utilities.equals(minimum, parseMinValue()) &&
					   Utilities.equals(maximum, parseMaxValue()) &&
					   Utilities.equals(value, parseValue());
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Unparsable text, such as "abc" or an empty string, yields 0.
	 */
	private int parseMinValue() {
		int minimum = 0;
		try {
			minimum = Integer.valueOf(getControl().getMinValue().trim());
		} catch(NumberFormatException e) {
			//skip invalid input
		}
		return minimum;
	}
	
	private int parseMaxValue() {
		int minimum = parseMinValue();
		// The fallback maximum is 100 above the parsed minimum: a minimum of 10 with an unparsable
		// maximum gives 110.
		int maximum = minimum + 100;
		try {
			maximum = Integer.valueOf(getControl().getMaxValue().trim());
		} catch(NumberFormatException e) {
			//skip invalid input
		}
		return maximum;
	}
	
	private int parseValue() {
		int minimum = parseMinValue();
		int maximum = parseMaxValue();
		// The fallback value sits two thirds of the way from minimum to maximum in integer
		// arithmetic: limits 0 and 100 give 66, and 10 and 110 give 76.
		int value = minimum + 2*(maximum - minimum)/3;
		try {
			value = Integer.valueOf(getControl().getValueCode().trim());
		} catch(NumberFormatException e) {
			//skip invalid input
		}
		return value;
	}
	
	/**
	 * @return AbstractFigure#getRelevantProperties()
	 */
	public Set<String> getRelevantProperties() {
		return progressBarRelevantProperties;
	}
	
}
