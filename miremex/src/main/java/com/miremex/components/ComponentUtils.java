package com.miremex.components;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Small helpers for SWT widgets shared by the dialogs, wizards and views.
 */
public final class ComponentUtils {

	/** The bold variant of the dialog font. */
	public static final Font dialogBoldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);

	private ComponentUtils() {
	}

	/** The display of the calling thread, or the default display. */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/** True while the widget exists and is not disposed. */
	public static boolean okToUse(Widget widget) {
		return widget != null && !widget.isDisposed();
	}

	public static boolean isEmpty(ISelection selection) {
		return selection == null || selection.isEmpty();
	}

	/** Disposes all children of the composite. */
	public static void disposeCompositeChildren(Composite composite) {
		for (Control child : composite.getChildren()) {
			child.dispose();
		}
	}

	/** Enables or disables the control and, for a composite, all its descendants. */
	public static void setEnabled(Control control, boolean enabled) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		}
		control.setEnabled(enabled);
	}

	/** Sets the height hint of a control laid out in a grid or row layout. */
	public static void setHeight(Control control, int height) {
		Object data = control.getLayoutData();
		if (data instanceof GridData) {
			((GridData) data).heightHint = height;
		} else if (data instanceof RowData) {
			((RowData) data).height = height;
		} else {
			control.setSize(control.getSize().x, height);
		}
		control.getParent().layout(true, true);
	}

	/** The width in pixels of the widest of the texts in the dialog font. */
	public static int getMaxLabelWidth(String[] texts) {
		GC gc = new GC(getDisplay());
		try {
			gc.setFont(JFaceResources.getDialogFont());
			int max = 0;
			for (String text : texts) {
				if (text != null) {
					max = Math.max(max, gc.textExtent(text).x);
				}
			}
			return max;
		} finally {
			gc.dispose();
		}
	}

	/** The greatest preferred height of the controls at the given width. */
	public static int getMaxHeight(Collection<? extends Control> controls, int width) {
		int max = 0;
		for (Control control : controls) {
			max = Math.max(max, control.computeSize(width, SWT.DEFAULT).y);
		}
		return max;
	}

	/**
	 * Shows or hides the controls; a hidden control in a grid layout is also excluded, so it takes
	 * no horizontal room.
	 */
	public static void setControlsVisibilityHorizontally(boolean visible, Control[] controls) {
		for (Control control : controls) {
			control.setVisible(visible);
			if (control.getLayoutData() instanceof GridData) {
				((GridData) control.getLayoutData()).exclude = !visible;
			}
		}
		if (controls.length > 0) {
			controls[0].getParent().layout(true, true);
		}
	}

	/** Shows the decoration with the error image and the text when show is true, else hides it. */
	public static void decoratorHandler(ControlDecoration decoration, boolean show, String text) {
		if (show) {
			decoration.setImage(FieldDecorationRegistry.getDefault()
					.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
			decoration.setDescriptionText(text);
			decoration.show();
		} else {
			decoration.hide();
		}
	}

	/**
	 * Shows the status on the decoration: an error or warning image with its message, nothing for
	 * an OK status.
	 */
	public static void decoratorHandler(ControlDecoration decoration, IStatus status) {
		if (status == null || status.isOK()) {
			decoration.hide();
			return;
		}
		String id = status.getSeverity() == IStatus.ERROR ? FieldDecorationRegistry.DEC_ERROR
				: status.getSeverity() == IStatus.WARNING ? FieldDecorationRegistry.DEC_WARNING
				: FieldDecorationRegistry.DEC_INFORMATION;
		decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage());
		decoration.setDescriptionText(status.getMessage());
		decoration.show();
	}

	/** The text on the clipboard split at the separator; no text gives an empty array. */
	public static String[] getClipboardData(String separator) {
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			String text = (String) clipboard.getContents(TextTransfer.getInstance());
			if (text == null || text.isEmpty()) {
				return new String[0];
			}
			return text.split(java.util.regex.Pattern.quote(separator), -1);
		} finally {
			clipboard.dispose();
		}
	}

	/** The caret's offset within its line. */
	public static int getOffsetInLine(StyledText text) {
		int caret = text.getCaretOffset();
		return caret - text.getOffsetAtLine(text.getLineAtOffset(caret));
	}

	/** The text of the caret's line. */
	public static String getLineAtOffset(StyledText text) {
		return text.getLine(text.getLineAtOffset(text.getCaretOffset()));
	}
}
