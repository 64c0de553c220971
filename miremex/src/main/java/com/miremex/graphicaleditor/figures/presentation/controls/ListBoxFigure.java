/*
 * Previews a list-box control as a Swing JList inside a JScrollPane, filled from the saved values,
 * font and colors. paintComponent sizes the list to at least the control's size and lays out the
 * scroll pane and its bars. It then hands over to the base painting, which resizes, lays out and
 * paints the whole pane.
 */
package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.objectmodel.elements.graphical.controls.ListBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Represents visual part of the ListBox shape.
 * 
 */
public class ListBoxFigure extends AbstractListOfValuesControlFigure<ListBox> {
		
	/**
	 * Creates new ListBox figure.
	 * @param listBox ListBox
	 */
	public ListBoxFigure(ListBox listBox) {
		super(listBox);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #createComponent()
	 */
	protected JComponent createComponent() {
		JList list = new JList();
		return new JScrollPane(list);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #getComponent()
	 */
	public JScrollPane getComponent() {
		return (JScrollPane) super.getComponent();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlFigure
	 * #paintComponent(java.awt.Graphics2D)
	 */
	protected void paintComponent(Graphics2D g2d) {
		// The list is reached as the viewport view, which is where createComponent placed it.
		JList list = (JList) getComponent().getViewport().getView();
		list.setFont(new Font(controlFont.name, controlFont.style, controlFont.size));
		list.setBackground(fillColor == null ? defaultFillColor : new Color(fillColor));
		list.setForeground(textColor == null ? defaultTextColor : new Color(textColor));
		list.setListData(values);
		
		Dimension preferredScrollableViewportSize = list.getPreferredScrollableViewportSize();		
		// Each axis takes the larger of the list's preferred viewport size and the control's size.
		// A preferred 80x120 list in a 100x60 control becomes 100x120, taller than the pane.
		list.setSize(Math.max(preferredScrollableViewportSize.width, width),
					 Math.max(preferredScrollableViewportSize.height, height));
		getComponent().doLayout();
		getComponent().setSize(width, height);
		getComponent().doLayout();
		
		JScrollBar horizontalBar = getComponent().getHorizontalScrollBar();
		horizontalBar.doLayout();
		JScrollBar verticalBar = getComponent().getVerticalScrollBar();
		verticalBar.doLayout();
		
		super.paintComponent(g2d);
	}

}
