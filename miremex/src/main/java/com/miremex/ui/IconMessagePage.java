/*
 * Wizard page showing the system error icon next to a wrapping message label, laid out in a
 * two-column grid. createControl must run before setMessageText; otherwise setMessageText throws
 * IllegalStateException, and it throws IllegalArgumentException for a null message. Next is
 * offered only when the page is complete.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

final class IconMessagePage extends HintWizardPage {
  private Label messageLabel;
  private Composite iconComposite;

  public IconMessagePage(String pageName, String title, ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
    setDescription(DialogMessages.lfj);
  }

  public void createControl(Composite parent) {
    // create message area
    Composite c = UiUtils.createGridComposite(parent, 2, false);
    final Image icon = getShell().getDisplay().getSystemImage(SWT.ICON_ERROR);

    iconComposite = new Composite(c, SWT.NONE);
    // The background is matched to the parent, so only the drawn icon shows.
    iconComposite.setBackground(c.getBackground());
    // The composite is sized exactly to the icon's bounds and top-aligned; the icon is drawn at
    // its origin by the paint listener below.
    GridData iconLayoutData =
        new GridData(icon.getBounds().width, icon.getBounds().height);
    iconLayoutData.verticalAlignment = SWT.BEGINNING;
    iconComposite.setLayoutData(iconLayoutData);
    iconComposite.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        e.gc.drawImage(icon, 0, 0);
      }
    });
    // The label starts with 500 repetitions of "a ", which is 1000 characters, until
    // setMessageText replaces the text.
    String example = "";
    for (int i = 0; i < 500; i++)
      example += "a ";
    messageLabel = UiUtils.createWrappedLabel(c, example, SWT.NONE);
    setControl(c);
  }

  @Override
  public boolean canFlipToNextPage() {
    return isPageComplete();
  }

  public void setMessageText(String message) {
    if (message == null)
      throw new IllegalArgumentException("text must be not null");
    if (messageLabel == null)
      throw new IllegalStateException();
    messageLabel.setText(message);
  }
}
