package com.miremex.actions;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.texteditor.IStatusField;

/**
 * A Label which can be inserted into the Editor status line.
 */
public class StatusLineContributionItem extends ContributionItem implements IStatusField{
	/**
	 * The default character width for this label
	 */
	public static final int DEFAULT_CHAR_WIDTH= 40;

	/** 
	 * Separator label instance. 
	 */
	private Label separator;

	/** 
	 * Label instance. 
	 */
	protected CLabel label;

	
	/**
	 * Returns cached label instance 
	 * @return label instance 
	 */
	public CLabel getLabel() {
		return label;
	}
	
	/**
	 * Parent composite.
	 */
	private Composite parent= null;


	/**
	 * Up to date text. 
	 */
	private String text= "";


	/**
	 * Desired width for the label.
	 */
	private int widthHint= -1;


	/**
	 * Desired height for the label.
	 */
	private int heightHint= -1;


	/**
	 * Character count for this label.
	 */
	private int charCount;

	/**
	 * Foreground color
	 */
	private Color foreground= null;

	/**
	 * Creates a status line label contribution item with default character 
	 * width.
	 * 
	 * @param id the id for this label
	 */
	public StatusLineContributionItem(String id) {
		this(id, DEFAULT_CHAR_WIDTH);
	}


	/**
	 * Creates a status line label contribution item.
	 *
	 * @param id the id for this label
	 * @param charCount a min size in chars
	 */
	public StatusLineContributionItem(String id, int charCount) {
		super(id);
		this.charCount= charCount;
		// the label only becomes visible once its text is set
		setVisible(false);
	}


	/**
	 * Creates the status label and separator for this contribution item.
	 *
	 * @see StatusLineContributionItem#createLabels (Composite)
	 */
	@Override
	public void fill(Composite parent) {
		this.parent= parent;
		measureFont();
		createLabels(parent);
		label.setText(text);
		if(foreground != null)
			label.setForeground(foreground);
	}

	/**
	 * Computes metrics relative to currently active font
	 */
	private void measureFont() {

		// Hints are measured once and then cached, so later font changes do not resize the item.
		// For example, an average char width of 7 px times 40 chars gives a 280 px width hint.
		if (widthHint < 0 || heightHint < 0) {
			GC gc= new GC(parent);
			gc.setFont(parent.getFont());
			FontMetrics metrics= gc.getFontMetrics();
			widthHint= metrics.getAverageCharWidth() * charCount;
			heightHint= metrics.getHeight();
			gc.dispose();
		}
	}
	/**
	 * Creates the separator and the label if they don't exist yet.
	 *
	 * @param parent the composite.
	 */
	private void createLabels(Composite parent) {

		// Widgets are recreated only when missing or disposed, so repeated fill calls reuse them.
		if (separator == null || separator.isDisposed()) {
			separator= new Label(parent, SWT.SEPARATOR);
			new StatusLineLayoutData().heightHint= heightHint;


			StatusLineLayoutData data= new StatusLineLayoutData();
			data.heightHint= heightHint;
			separator.setLayoutData(data);
		}
		if (label == null || label.isDisposed()) {
			label= new CLabel(this.parent, SWT.SHADOW_NONE);
			StatusLineLayoutData data= new StatusLineLayoutData();
			data.widthHint= widthHint;
			label.setLayoutData(data);
		}
	}


	/**
	 * Returns the location of this label in Display
	 * coordinates.
	 *
	 * @return the location
	 */
	public Point getDisplayLocation() {
		// Null until fill has run.
		if (label == null || parent == null)
			return null;

		return parent.toDisplay(label.getLocation());
	}


	/*
	 * @see org.eclipse.ui.texteditor.IStatusField#getText()
	 */
	public String getText() {
		return this.text;
	}


	/*
	 * @see org.eclipse.ui.texteditor.IStatusField#setText(java.lang.String)
	 */
	public void setText(String text) {
		// Null is rejected, but an empty string is accepted and still makes the item visible.
		if (text == null) {
			throw new IllegalArgumentException("Text must be not null");
		}
		this.text= text;
		if (label != null && !label.isDisposed()) {
			label.setText(this.text);
			label.update();
		}
		// Every call makes the item visible and relayouts the parent manager, even before fill.
		// The stored text is applied when fill runs.
		setVisible(true);
		IContributionManager manager= getParent();
		if (manager != null) {
			manager.update(true);			
		}
	}

	public void setImage(Image image) {
	}
	
	/**
	 * The color is applied only in fill, so it takes effect only if set before fill.
	 */
	public void setForegroundColor(Color color) {
		foreground = color;
	}

	
	@Override
	public void dispose() {
		System.out.println("StatusLineContributionItem.dispose()");
		super.dispose();
		// Errors during widget disposal are ignored.
		try {
			if (label != null && !label.isDisposed()) {
				label.dispose();
			}
			if (separator != null  && !separator.isDisposed()) {
				separator.dispose();
			}
		} catch (Throwable t) {
		}
	}
}
