/*
 * Edits a Text element in place by laying an SWT multi-line text widget over its figure at the
 * current zoom, with matching font, color and alignment. activate hides the figure and the handle
 * and feedback layers, builds the widget and registers a listener for zoom and command stack
 * changes; deactivate reverses all of that and disposes the widget, font and color. Edits are
 * written back through commitText, which runs on focus loss, on a canvas click, on Ctrl+Enter or
 * on a zoom change. It executes a PropertyCommand on the "Text" property only if the text differs,
 * then returns to the default tool. Escape or any command stack change switches to the default
 * tool directly.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.shapes.Text;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

public class TextEditTool extends AbstractTool {

    private Text textElement;
    private org.eclipse.swt.widgets.Text textWidget;
    /**
     * Font and color are created for each widget and owned by this tool; disposeResources releases
     * them.
     */
    private Font font;
    private Color color;
    private TextEditListener listener = new TextEditListener();

    /**
     * The filter is registered on the whole display, so it sees these keys before the widget does.
     * Escape leaves the tool. Ctrl+Enter commits, with doit cleared so no line break is inserted.
     * Ctrl+A selects all of the text.
     */
    private Listener keyFilter = event -> {
        if (event.keyCode == SWT.ESC) {
            getToolManager().setDefaultTool();
        } else if (event.keyCode == SWT.CR && (event.stateMask & CTRL) != 0) {
            event.doit = false;
            listener.commitText();
        } else if (event.keyCode == 'a' && (event.stateMask & CTRL) != 0) {
            textWidget.selectAll();
        }
    };

    /**
     * Only its presence matters: when set, the caret goes to the end of the text instead of the
     * whole text being selected.
     */
    private PrecisionPoint initialPoint;

    /**
     * Creates a text edit tool.
     */
    public TextEditTool(Text textElement) {
        this.textElement = textElement;
    }

    public TextEditTool(Text textElement, PrecisionPoint p) {
        this(textElement);
        this.initialPoint = new PrecisionPoint(p);
    }

    /**
     * @see com.miremex.graphicaleditor.tools.AbstractTool#activate(ToolManager)
     */
    public void activate(ToolManager manager) {
        super.activate(manager);

        // Editor key bindings are off while typing, so keystrokes reach the widget instead of
        // triggering actions; deactivate turns them back on.
        ActionUtilities.setKeyBindigsEnabled(false);

        if (textElement == null) {
            manager.setDefaultTool();
        } else {
            // The figure and both overlay layers are hidden, so only the widget shows the text
            // during editing.
            AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(textElement);
            if (figure != null) figure.setVisible(false);
            getViewer().getHandleLayer().setVisible(false);
            getViewer().getFeedbackLayer().setVisible(false);

            createTextWidget();

            listener.register();
        }
    }

    public void deactivate() {
        // Returns early when the tool is not active, so repeated calls do nothing.
        if (!isActivated()) return;

        ActionUtilities.setKeyBindigsEnabled(true);

        // The filter sits on the display, not on the widget, so it has to be removed here or it
        // would keep acting after the widget is gone.
        Display.getCurrent().removeFilter(SWT.KeyDown, keyFilter);

        AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(textElement);
        if (figure != null) {
            figure.setVisible(true);
            // The figure is refreshed so that any committed text is redrawn.
            figure.update();
            getViewer().repaint(false);
        }

        getViewer().getHandleLayer().setVisible(true);
        getViewer().getFeedbackLayer().setVisible(true);

        getViewer().setCursor(MireMexCursors.GE_NORMAL);

        listener.unregister();
        disposeResources();

        getViewer().notifySelectionListeners();

        super.deactivate();
    }

    private void createTextWidget() {
        // Any font or color left from an earlier widget is released before new ones are made.
        Utilities.dispose(font);
        Utilities.dispose(color);

        int style = getAlignmentFlags();
        Display display = Display.getCurrent();

        textWidget = new org.eclipse.swt.widgets.Text(getViewer().getFigureCanvas(), SWT.MULTI | SWT.BORDER | style);
        // The widget stays hidden until its size, font, location and listeners are set, and is
        // shown at the end.
        textWidget.setVisible(false);

        // The element's color is used only when isDarkColor returns false; otherwise the widget
        // keeps its default foreground.
        if (textElement.getColor() != null && !isDarkColor()) {
            color = Utilities.createSWTColor(textElement.getColor());
            textWidget.setForeground(color);
        }

        double zoom = getViewer().getZoomManager().getZoom();

        FontData fontData = new FontData(getFontName(), textElement.getFont().getSize(), getFontStyleFlags());
        FontData[] datas = new FontData[] {fontData};
        Point dpi = display.getDPI();
        // The element's font size is scaled by the zoom and converted with the horizontal DPI:
        // size 12 at zoom 2 and 96 DPI gives 72*2*12/96 = 18.
        for (int i = 0; i < datas.length; ++i) {
            datas[i].setHeight((int) Math.round(72 * zoom * datas[i].getHeight() / dpi.x));
        }
        font = new Font(textWidget.getDisplay(), datas);

        textWidget.setFont(font);
        textWidget.setText(textElement.getText());
        textWidget.setSize(textWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

        // The element's origin is made absolute through its parents, scaled by the zoom and then
        // made relative to the viewer.
        PrecisionPoint pp = new PrecisionPoint(textElement.getX(), textElement.getY());
        Utilities.convertToAbsolute(pp, textElement.getParent());
        pp.scale(zoom);

        getViewer().translateToRelative(pp);

        // The widget is shifted by its border width, and for centered or right-aligned text also
        // by half or all of its client width, so the text lines up with the element's anchor. For
        // example, a border of 2 and a client width of 100 with centered text moves it 52 left and
        // 2 up.
        int wdth = textWidget.getBorderWidth();
        int hght = wdth;

        if (style == SWT.CENTER) {
            wdth += textWidget.getClientArea().width / 2;
        }

        if (style == SWT.RIGHT) {
            wdth += textWidget.getClientArea().width;
        }

        pp.translate(-wdth, -hght);
        textWidget.setLocation(pp.getSWTPoint());

        int length = textWidget.getText().length();
        if (initialPoint != null) {
            textWidget.setSelection(length);
        } else {
            textWidget.setSelection(0, length);
        }

        textWidget.addModifyListener(new ModifyListener() {
            // On each change the widget grows to fit its text. The selection is briefly moved to
            // the start and shown, which scrolls the view back to the beginning, and is then
            // restored.
            public void modifyText(ModifyEvent e) {
                Point p = textWidget.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                textWidget.setSize(p);

                p = textWidget.getSelection();
                textWidget.setSelection(0, 0);
                textWidget.showSelection();
                textWidget.setSelection(p.x, p.y);
            }
        });

        display.addFilter(SWT.KeyDown, keyFilter);

        textWidget.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {}

            // Leaving the widget, for example by clicking elsewhere, commits the edit.
            public void focusLost(FocusEvent e) {
                listener.commitText();
            }
        });

        textWidget.setVisible(true);
        textWidget.setFocus();
    }

    private String getFontName() {
        String name = textElement.getFont().getName();

        // The Java logical name SansSerif is replaced by Arial for the SWT font; other names pass
        // through unchanged.
        if ("SansSerif".equals(name)) {
            name = "Arial";
        }

        return name;
    }

    private boolean isDarkColor() {
        int rgb = textElement.getColor();
        // True when the three RGB channels sum to within 60 of 765: 0xFFFFF0 sums to 750, and 765
        // - 750 = 15, so it returns true and no foreground color is set.
        return (3 * 255 - (((rgb & 0xFF0000) >> 16) + (rgb & 0xFF) + ((rgb & 0xFF00) >> 8))) < 60;
    }

    private int getFontStyleFlags() {
        int style = 0;
        int javaStyle = textElement.getFont().getStyle();

        // Maps AWT style bits to SWT ones; a bold italic font yields SWT.BOLD | SWT.ITALIC.
        if ((javaStyle & java.awt.Font.BOLD) != 0) {
            style |= SWT.BOLD;
        }

        if ((javaStyle & java.awt.Font.ITALIC) != 0) {
            style |= SWT.ITALIC;
        }

        return style;
    }

    private int getAlignmentFlags() {
        int style = 0;

        // Any other alignment leaves 0, which createTextWidget positions the same way as left
        // alignment.
        switch (textElement.getAlignment()) {
            case LEFT:
                style = SWT.LEFT;
                break;
            case RIGHT:
                style = SWT.RIGHT;
                break;
            case CENTER:
                style = SWT.CENTER;
                break;
        }

        return style;
    }

    private void disposeResources() {
        textWidget.dispose();
        Utilities.dispose(font);
        Utilities.dispose(color);
    }

    /**
     * @see com.miremex.graphicaleditor.tools.AbstractTool#getCursor()
     */
    public Cursor getCursor() {
        return MireMexCursors.IBEAM;
    }

    /**
     * @see com.miremex.graphicaleditor.tools.AbstractTool#mouseDown(org.eclipse.swt.events.MouseEvent)
     */
    public boolean mouseDown(MouseEvent me) {
        // A click anywhere on the canvas commits and ends the edit, and the event counts as
        // handled.
        listener.commitText();
        return true;
    }

    /**
     * Listens for zoom and stack changes and repaints/applies the changes in
     * text editable primitive.
     *
     */
    private class TextEditListener implements ZoomListener, ICommandStackListener {

        public void register() {
            getViewer().getZoomManager().addZoomListener(this);
            MireMexWorkspace.getCommandStack().addCommandStackListener(this);
        }

        public void unregister() {
            getViewer().getZoomManager().removeZoomListener(this);
            MireMexWorkspace.getCommandStack().removeCommandStackListener(this);
        }

        /**
         * The widget's font and position are fixed at the zoom in effect when it was created, so a
         * zoom change commits and closes the editor instead of rescaling it.
         */
        public void zoomChanged(double zoom) {
            commitText();
        }

        public void endExecution() {}

        public void commitText() {
            // Does nothing once the tool is inactive, so a trigger that arrives after the tool has
            // been left has no effect.
            if (!isActivated()) return;

            String text = textWidget.getText();
            // Unchanged text creates no command, so the stack gains no empty step.
            if (!text.equals(textElement.getText())) {
                OMAbstractContainerElement container = getViewer().getContainerElement();
                new PropertyCommand(container, textElement, "Text", text).executeInStack();
            }

            getViewer().repaint(true);

            // Executing the command can itself end the tool through stackChanged, so the tool is
            // switched only if it is still active.
            if (isActivated()) {
                getToolManager().setDefaultTool();
            }
        }

        public void startExecution() {}

        /**
         * Any change to the command stack, an undo for instance, ends editing.
         */
        public void stackChanged() {
            if (isActivated()) {
                getToolManager().setDefaultTool();
            }
        }
    }

}
