/*
 * Builds a bordered composite with a form layout: a top part holding the bold title and
 * description in a one-column grid, then the cases label and the picture label. Every one of these
 * controls feeds mouse-up, enter and exit events to one handler. The handler highlights the button
 * and, on a left-button release, tells the listeners. While disabled, every event is ignored. The
 * picture is created from the plug-in and disposed with the button, and disabling also clears the
 * highlight.
 */
package com.miremex.components.button;

import com.miremex.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A large choice button of the wizards: a bold title with its description (the top part), the cases it suits
 * and a picture (icons/&lt;image&gt;.png of the UI plug-in, where it has one). A click anywhere on it tells the
 * listeners, while it is enabled; the pointer over it highlights it. Laid out top to bottom, or with the picture
 * on the left where it is not vertical.
 */
public class WizardButton extends Composite {

	private static final String PLUGIN_ID = "com.miremex.ui"; //$NON-NLS-1$

	private final List<ICButtonSelectionListener> listeners = new ArrayList<>();
	private final Composite topPart;
	private final Label descLabel;
	private final Label casesLabel;
	private final Label imageLabel;
	/**
	 * Owned by this button: created from the descriptor and disposed by the dispose listener;
	 * stays null when there is no image name or the plug-in has no such file.
	 */
	private Image image;

	public WizardButton(Composite parent, String title, String description, String cases, String imageName) {
		this(parent, title, description, cases, imageName, true);
	}

	public WizardButton(Composite parent, String title, String description, String cases, String imageName,
			boolean vertical) {
		super(parent, SWT.BORDER);
		setLayout(new FormLayout());

		topPart = new Composite(this, SWT.NONE);
		GridLayout topLayout = new GridLayout(1, false);
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		topPart.setLayout(topLayout);
		Label titleLabel = new Label(topPart, SWT.WRAP);
		titleLabel.setText(title);
		titleLabel.setFont(ComponentUtils.dialogBoldFont);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		descLabel = new Label(topPart, SWT.WRAP);
		descLabel.setText(description);
		descLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		casesLabel = new Label(this, SWT.WRAP);
		casesLabel.setText(cases);

		imageLabel = new Label(this, SWT.NONE);
		// A null or empty name skips the lookup and leaves the label blank; a name of "wizard"
		// looks for icons/wizard.png.
		ImageDescriptor descriptor = imageName == null || imageName.isEmpty() ? null
				: org.eclipse.ui.plugin.AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + imageName + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
		if (descriptor != null) {
			image = descriptor.createImage(false);
			imageLabel.setImage(image);
		}
		addListener(SWT.Dispose, e -> {
			if (image != null) {
				image.dispose();
			}
		});

		FormData topData = new FormData();
		FormData casesData = new FormData();
		FormData imageData = new FormData();
		topData.top = new FormAttachment(0, 10);
		topData.right = new FormAttachment(100, -10);
		casesData.top = new FormAttachment(topPart, 12);
		casesData.right = new FormAttachment(100, -10);
		// Vertical: the top part, cases and picture stack down the left edge, 10 pixels in, with
		// the picture pinned 10 above the bottom. Otherwise the picture sits at the top left, the
		// text parts attach 10 pixels to its right, and the cases reach down to the bottom.
		if (vertical) {
			topData.left = new FormAttachment(0, 10);
			casesData.left = new FormAttachment(0, 10);
			imageData.top = new FormAttachment(casesLabel, 10);
			imageData.left = new FormAttachment(0, 10);
			imageData.bottom = new FormAttachment(100, -10);
		} else {
			imageData.top = new FormAttachment(0, 10);
			imageData.left = new FormAttachment(0, 10);
			topData.left = new FormAttachment(imageLabel, 10);
			casesData.left = new FormAttachment(imageLabel, 10);
			casesData.bottom = new FormAttachment(100, -10);
		}
		topPart.setLayoutData(topData);
		casesLabel.setLayoutData(casesData);
		imageLabel.setLayoutData(imageData);

		// Mouse events go to the child under the pointer, not to this composite, so each child
		// gets the listener for a click anywhere to count.
		Listener mouse = this::handleMouse;
		for (Control control : new Control[] { this, topPart, titleLabel, descLabel, casesLabel, imageLabel }) {
			control.addListener(SWT.MouseUp, mouse);
			control.addListener(SWT.MouseEnter, mouse);
			control.addListener(SWT.MouseExit, mouse);
		}
	}

	private void handleMouse(Event event) {
		if (!isEnabled()) {
			return;
		}
		switch (event.type) {
		case SWT.MouseEnter:
			setHighlighted(true);
			break;
		case SWT.MouseExit:
			// Moving from one child to another sends an exit to the first; the highlight stays
			// while the control under the cursor is still this button or one of its descendants.
			setHighlighted(getDisplay().getCursorControl() != null && isOwnControl(getDisplay().getCursorControl()));
			break;
		case SWT.MouseUp:
			if (event.button == 1) {
				// Only the left button selects; a copy of the list lets a listener add listeners
				// while being told.
				for (ICButtonSelectionListener listener : new ArrayList<>(listeners)) {
					listener.cButtonSelected();
				}
			}
			break;
		default:
			break;
		}
	}

	private boolean isOwnControl(Control control) {
		// Climbs the parent chain from the control, so any nested child of this button counts as
		// its own.
		for (Control c = control; c != null; c = c.getParent()) {
			if (c == this) {
				return true;
			}
		}
		return false;
	}

	private void setHighlighted(boolean highlighted) {
		// A null color returns each control to its default colors.
		Color background = highlighted ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : null;
		Color foreground = highlighted ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : null;
		for (Control control : new Control[] { this, topPart, descLabel, casesLabel, imageLabel }) {
			control.setBackground(background);
		}
		// The title label has no field, so it is reached through the top part's children.
		for (Control child : topPart.getChildren()) {
			child.setBackground(background);
			child.setForeground(foreground);
		}
		descLabel.setForeground(foreground);
		casesLabel.setForeground(foreground);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Events are ignored while disabled, so a later exit could not clear a highlight left from
		// before; it is cleared here.
		if (!enabled) {
			setHighlighted(false);
		}
		// Recurses, so the title and description are disabled along with the top part itself.
		ComponentUtils.setEnabled(topPart, enabled);
		casesLabel.setEnabled(enabled);
		imageLabel.setEnabled(enabled);
	}

	public void addCButtonSelectionListener(ICButtonSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * The title and description, whose height the caller may use to line up the cases of several buttons.
	 */
	public Composite getTopPart() {
		return topPart;
	}

	public Label getDescLabel() {
		return descLabel;
	}

	/**
	 * The cases label; its layout data is a FormData.
	 */
	public Label getCasesLabels() {
		return casesLabel;
	}
}
