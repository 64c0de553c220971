package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

/**
 * Edits an element's name in place, in a text field over the element's label. Enter, a click
 * elsewhere, a zoom change or the loss of focus rename the element (one undoable command); Esc and
 * any change on the command stack end the editing without renaming.
 */
public class LabelEditTool extends AbstractTool {

	private OMAbstractGraphicalElement element;
	/** When true the caret goes to the end of the name, otherwise the whole name is selected. */
	private boolean caretAtEnd;
	private org.eclipse.swt.widgets.Text textWidget;
	private Font font;
	private LabelEditListener listener = new LabelEditListener();

	private Listener keyFilter = event -> {
		if (event.keyCode == SWT.ESC) {
			getToolManager().setDefaultTool();
		} else if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
			event.doit = false;
			listener.commitText();
		}
	};

	public LabelEditTool(OMAbstractGraphicalElement element, boolean caretAtEnd) {
		this.element = element;
		this.caretAtEnd = caretAtEnd;
	}

	/**
	 * Edits the label of the handle's element: the one element selected in the viewer.
	 */
	public LabelEditTool(LabelHandle handle) {
		this(null, false);
	}

	@Override
	public void activate(ToolManager manager) {
		super.activate(manager);
		if (element == null) {
			Collection<OMAbstractModelElement> selected = getViewer().getSelectedElements();
			if (selected.size() == 1 && selected.iterator().next() instanceof OMAbstractGraphicalElement) {
				element = (OMAbstractGraphicalElement) selected.iterator().next();
			}
		}
		if (element == null || element.getLabel() == null) {
			manager.setDefaultTool();
			return;
		}
		ActionUtilities.setKeyBindigsEnabled(false);
		getViewer().getHandleLayer().setVisible(false);
		createTextWidget();
		listener.register();
	}

	@Override
	public void deactivate() {
		if (!isActivated()) return;
		if (textWidget != null) {
			ActionUtilities.setKeyBindigsEnabled(true);
			Display.getCurrent().removeFilter(SWT.KeyDown, keyFilter);
			getViewer().getHandleLayer().setVisible(true);
			getViewer().setCursor(MireMexCursors.GE_NORMAL);
			listener.unregister();
			textWidget.dispose();
			Utilities.dispose(font);
			getViewer().notifySelectionListeners();
		}
		super.deactivate();
	}

	private void createTextWidget() {
		Display display = Display.getCurrent();
		textWidget = new org.eclipse.swt.widgets.Text(getViewer().getFigureCanvas(), SWT.SINGLE | SWT.BORDER);
		textWidget.setVisible(false);

		double zoom = getViewer().getZoomManager().getZoom();
		FontData fontData = FigureConstants.LABEL_FONT.getFontData()[0];
		// The label font's height in points, scaled so the field shows it at the zoomed size.
		fontData.setHeight(Math.max(1, (int) Math.round(fontData.getHeight() * zoom)));
		font = new Font(display, fontData);
		textWidget.setFont(font);
		textWidget.setText(element.getName() == null ? "" : element.getName());
		textWidget.setSize(textWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		// The label is placed relative to its element, and its position is the text's vertical
		// middle.
		OMLabel label = element.getLabel();
		PrecisionPoint pp = new PrecisionPoint(element.getX() + label.getX(), element.getY() + label.getY());
		Utilities.convertToAbsolute(pp, element.getParent());
		pp.scale(zoom);
		getViewer().translateToRelative(pp);
		int border = textWidget.getBorderWidth();
		pp.translate(-border, -border - textWidget.getSize().y / 2);
		textWidget.setLocation(pp.getSWTPoint());

		int length = textWidget.getText().length();
		if (caretAtEnd) {
			textWidget.setSelection(length);
		} else {
			textWidget.setSelection(0, length);
		}
		// The field grows with the name.
		textWidget.addModifyListener(e -> {
			Point size = textWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			textWidget.setSize(size);
		});
		display.addFilter(SWT.KeyDown, keyFilter);
		textWidget.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				listener.commitText();
			}
		});
		textWidget.setVisible(true);
		textWidget.setFocus();
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.IBEAM;
	}

	@Override
	public boolean mouseDown(MouseEvent me) {
		listener.commitText();
		return true;
	}

	/**
	 * Commits on zoom changes, ends the editing on stack changes.
	 */
	private class LabelEditListener implements ZoomListener, ICommandStackListener {

		public void register() {
			getViewer().getZoomManager().addZoomListener(this);
			MireMexWorkspace.getCommandStack().addCommandStackListener(this);
		}

		public void unregister() {
			getViewer().getZoomManager().removeZoomListener(this);
			MireMexWorkspace.getCommandStack().removeCommandStackListener(this);
		}

		public void zoomChanged(double zoom) {
			commitText();
		}

		/**
		 * Renames the element when the name is new and not empty.
		 */
		public void commitText() {
			if (!isActivated()) return;
			String name = textWidget.getText().trim();
			if (!name.isEmpty() && !name.equals(element.getName())) {
				new PropertyCommand(getViewer().getContainerElement(), element, "Name", name).executeInStack();
			}
			getViewer().repaint(true);
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
		}

		public void startExecution() {}

		public void endExecution() {}

		public void stackChanged() {
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
		}
	}
}
