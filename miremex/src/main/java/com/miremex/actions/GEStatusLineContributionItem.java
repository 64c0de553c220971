package com.miremex.actions;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A contribution item for adding a text label to the status line.
 * <p>
 * The item must be added to the status line manager before it is realized.
 * </p>
 * It is hidden until its text is set, and gives access to its label.
 */
public class GEStatusLineContributionItem extends ContributionItem {
	/**
	 * Default width in characters
	 */
	public static final int DEFAULT_CHAR_WIDTH = 80;

	protected Label separator;

	protected CLabel label;

	public CLabel getLabel() {
		return label;
	}

	private Composite host = null;

	private String text = ""; //$NON-NLS-1$

	private int labelWidth = -1;

	private int labelHeight = -1;

	private int charWidth;

	private Color foregroundColor = null;

	/**
	 * Creates an item with the given id and the default character width.
	 * 
	 * @param id
	 */
	public GEStatusLineContributionItem(String id) {
		this(id, DEFAULT_CHAR_WIDTH);
	}

	/**
	 * Creates an item with the given id and character width.
	 * 
	 * @param id
	 * @param nChars
	 */
	public GEStatusLineContributionItem(String id, int nChars) {
		super(id);
		charWidth = nChars;
		// Hidden until setText is called; setText always makes it visible, even for an empty
		// string.
		setVisible(false);
	}

	@Override
	public void fill(Composite parent) {
		this.host = parent;
		// Metrics read the host's font, so host must be assigned first. They are computed once,
		// and later fills reuse the first result.
		computeMetrics();
		createControls(parent);
		// Applies text set before the controls existed.
		label.setText(text);
		if (foregroundColor != null) {
			label.setForeground(foregroundColor);
		}
	}

	private void computeMetrics() {
		if (labelHeight < 0) {
			GC gc = new GC(host);
			gc.setFont(host.getFont());

			FontMetrics fm = gc.getFontMetrics();
			// A negative width gives widthHint -1, meaning no hint, so the label sizes to its
			// text. For example, 80 chars at an average 7 px is 560 px.
			labelWidth = charWidth < 0 ? -1 : fm.getAverageCharWidth()
					* charWidth;
			labelHeight = fm.getHeight();

			gc.dispose();
		}
	}

	private void createControls(Composite parent) {
		// Controls are recreated only when missing or disposed, so a repeated fill reuses live
		// ones.
		if (separator == null || separator.isDisposed()) {
			separator = new Label(parent, SWT.SEPARATOR);
			StatusLineLayoutData separatorData = new StatusLineLayoutData();
			separatorData.heightHint = labelHeight;
			separator.setLayoutData(separatorData);
		}
		if (label == null || label.isDisposed()) {
			label = new CLabel(parent, SWT.SHADOW_NONE);
			StatusLineLayoutData labelData = new StatusLineLayoutData();
			labelData.widthHint = labelWidth;
			label.setLayoutData(labelData);
		}
	}

	/**
	 * Returns the location of this contribution item on the display.
	 * 
	 * @return the location of this contribution item on the display
	 */
	public Point getDisplayLocation() {
		// Null until fill has run.
		if ((label == null) || (host == null)) {
			return null;
		}
		return host.toDisplay(label.getLocation());
	}

	/**
	 * Return the display text.
	 * 
	 * @return String
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the display text.
	 * 
	 * @param newText
	 *            new text
	 * @exception IllegalArgumentException
	 *                if newText is null
	 */
	public void setText(String newText) {
		if (newText == null) {
			throw new IllegalArgumentException("Text should be not null"); //$NON-NLS-1$
		}
		this.text = newText;
		if (label != null && !label.isDisposed()) {
			label.setText(text);
			label.update();
			if (charWidth < 0 && getParent() != null) {
				// Since the width is variable, we have to re-layout the label
				// when its
				// verbiage changes.
				label.getParent().layout(false);
			}
		}
		// Visibility is set even if the label is not created yet; the manager update then realizes
		// it.
		setVisible(true);
		IContributionManager mgr = getParent();
		if (mgr != null) {
			mgr.update(false);
		}
	}

	/**
	 * Sets the foreground color used to display the text.
	 * 
	 * @param color
	 *            the foreground color
	 */
	public void setForegroundColor(Color color) {
		// Applied only in fill; a color set afterwards does not reach an existing label.
		foregroundColor = color;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Failures are logged, not rethrown, so the rest of the status line still gets disposed.
		try {
			Utilities.dispose(label);
			Utilities.dispose(separator);
		} catch (Throwable e) {
			ErrorHandlingUtils.log(e);
		}
	}
}
