/*
 * Previews a file-chooser control as a Swing panel holding a text field in the center and a "..."
 * button on the east. paintComponent replaces the base painting entirely. It styles the two
 * children from the saved font and colors, sets the panel's opacity and colors, then sizes, lays
 * out and paints the panel itself.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Represents visual part of the FileChooser shape.
 * 
 */
public class FileChooserFigure extends AbstractControlWithTextFigure<FileChooser> {

	/**
	 * Creates new FileChooser figure.
	 * @param fileChooser FileChooser
	 */
	public FileChooserFigure(FileChooser fileChooser) {
		super(fileChooser);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		JPanel component = new JPanel(new BorderLayout());
		component.add(new JTextField(), BorderLayout.CENTER);
		component.add(new JButton("..."), BorderLayout.EAST);
		Utilities.clearDoubleBuffering(component);
		return component;
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JPanel getComponent() {
		return (JPanel) super.getComponent();
	}

	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {
		Font newControlFont = new Font(controlFont.name, controlFont.style, controlFont.size);
		
		// Children are found by position: index 0 is the text field and index 1 the button,
		// matching the order createComponent added them in.
		JTextField field = (JTextField) getComponent().getComponent(0);
		field.setFont(newControlFont);
		field.setForeground(textColor == null ? defaultTextColor : new Color(textColor));
		field.setBackground(fillColor == null ? defaultFillColor : new Color(fillColor));
		
		JButton button = (JButton) getComponent().getComponent(1);
		button.setFont(newControlFont);
		button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// As in the base noDefaultFill branch, the panel is opaque only when a fill color is set,
		// while the text field falls back to the default fill.
		getComponent().setOpaque(fillColor != null);
		if(fillColor != null) {
			getComponent().setBackground(new Color(fillColor));
		}
		
		if(textColor != null) {
			getComponent().setForeground(new Color(textColor));
		}
						
		// super.paintComponent is not called, so sizing, layout and painting all happen here.
		getComponent().setSize(width, height);   
		getComponent().doLayout();
		getComponent().paint(g2d);		
	}
}
