package com.miremex.ui;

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

/**
 * A status line item made of a separator and a fixed-width label. It stays hidden until setText is
 * first called.
 */
public class StatusLineContributionItem extends ContributionItem {

    /**
     * Default label width in characters (value <code>40</code>).
	 */
	public static final int DEFAULT_CHAR_WIDTH = 40;

	/** label widget of the item. */
	protected CLabel label;

    private Label separator;

	/** status line widget who created us. */
	private Composite composite = null;

	/** the text to be displayed. */
	private String text = ""; //$NON-NLS-1$

	/** width of the label in pixels, computed from the character width. */
	private int labelWidth = -1;

	/** height of toolbar label. */
	private int height = -1;

	/** width of the status text in characters */
	private int charWidth;

    private Color foregroundColor = null;

  /**
   * Creates a new status line contribution item with the given id. Sets the
   * item's width to DEFAULT_CHAR_WIDTH.
   */
  public StatusLineContributionItem(String id) {
    this(id, DEFAULT_CHAR_WIDTH);
  }

  //--------------------------------------------------------------------------

  /**
   * Creates a new status line contribution item with the given id. Sets the
   * item's label width to the given width in characters.
   */
  public StatusLineContributionItem(String id, int charWidth) {
    super(id);
    this.charWidth = charWidth;

    // Hidden until text is set; setText makes it visible.
    setVisible(false);
  }

  //--------------------------------------------------------------------------

  /**
   * Fills the status line with this contribution item. This implementation
   * creates two widgets (a separator and a label).
   */
  @Override
  public void fill(Composite composite) {
    this.composite = composite;

    // Compute label width and height.
    computeMetrics();

    // Create the labels.
    createControls(composite);

    label.setText(text);
    if (foregroundColor != null) {
      label.setForeground(foregroundColor);
    }
  }

  //--------------------------------------------------------------------------

  /**
   * Computes the width of label and the height of itself.
   */
  private void computeMetrics() {

    // Check if metrics need to be created or updated.
    if (labelWidth >= 0 && height >= 0) {
      return;
    }

    // Measure the size that the label needs.
    GC gc = new GC(composite);
    gc.setFont(composite.getFont());

    FontMetrics fm = gc.getFontMetrics();

    // For example, an average width of 7 pixels times 40 characters gives a label width of 280
    // pixels.
    labelWidth = fm.getAverageCharWidth() * charWidth;

    height = fm.getHeight();

    // A GC created here holds a native resource and must be disposed.
    gc.dispose();
  }

  //--------------------------------------------------------------------------

  /**
   * Creates and lays out the controls for this contribution.
   * 
   * @param composite This is the Composite to be used as parent for the created controls.
   */
  private void createControls(Composite composite) {
    if (separator == null || separator.isDisposed()) {
      // Create the separator.
      separator = new Label(composite, SWT.SEPARATOR);
      StatusLineLayoutData ldata = new StatusLineLayoutData();
      // The separator is given the height of one line of the composite's font.
      ldata.heightHint = height;
      separator.setLayoutData(ldata);
    }
    if (label == null || label.isDisposed()) {

      // Create the label.
      label = new CLabel(this.composite, SWT.SHADOW_NONE);
      StatusLineLayoutData ldata = new StatusLineLayoutData();

      ldata.widthHint = labelWidth;
      label.setLayoutData(ldata);
    }
  }

  //--------------------------------------------------------------------------

  public CLabel getLabel() {
    return label;
  }

  //--------------------------------------------------------------------------

  /**
   * Returns the location of the label.
   * 
   * @return the location in display coordinates
   */
  public Point getDisplayLocation() {
    // Returns null until fill has run.
    if (label != null && composite != null)
      return composite.toDisplay(label.getLocation());
    return null;
  }

  //--------------------------------------------------------------------------

  /**
   * Returns the current text of the status line.
   * 
   * @return the text of the status line
   */
  public String getText() {
    return text;
  }

  //--------------------------------------------------------------------------

  /**
   * Sets the text of the status line, makes the item visible and notifies
   * the parent manager.
   * 
   * @param text the text to set (must not be <code>null</code>)
   */
  public void setText(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Text must be not null"); //$NON-NLS-1$
    }
    this.text = text;

    // Update the label.
    if (label != null && !label.isDisposed()) {
      label.setText(this.text);
      label.update();
    }

    setVisible(true);

    // Notify the manager about changes.
    IContributionManager manager = getParent();
    if (manager != null)
      manager.update(true);
  }

  //--------------------------------------------------------------------------

  /**
   * Subclasses may override this method if they want to use an image.
   * 
   * @param image the image
   */
  public void setImage(Image image) {
    //nothing
  }

  //--------------------------------------------------------------------------

  public void setForegroundColor(Color color) {
    this.foregroundColor = color;
  }

  //--------------------------------------------------------------------------

  @Override
  public void dispose() {
    System.out.println("StatusLineContributionItem.dispose()");
    // The parent class is disposed first, then the widgets. Any throwable from widget disposal is
    // swallowed, so dispose never propagates one.
    super.dispose();
    try {
      if (label != null && !label.isDisposed())
        label.dispose();
      if (separator != null && !separator.isDisposed())
        separator.dispose();
    } catch (Throwable t) {
      // failures during disposal are ignored
    }
  }

}
