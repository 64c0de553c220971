/*
 * Provides a base for dialog pages whose subclasses build their widgets in createContent, using
 * protected factory methods for check boxes, radio buttons, fixed-width push buttons, wrapping
 * labels and grid composites. Those methods give the widgets the parent's font and matching grid
 * layout data. Listeners registered on the page are told of changes that subclasses report through
 * firePropertyChange. computeFontMetrics must run before createFixedButton, which converts dialog
 * units into pixels with the stored metrics. The dialog may be null, and resolveShell then uses
 * the active shell of the current display.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog page abstraction.
 */
public abstract class BaseDialogPage {

    /**
     * Width hint in pixels for wrapping labels; a SWT.WRAP label needs a width hint so the layout
     * computes its height for that width rather than for one unbroken line.
     */
    protected static final int DEFAULT_WIDTH = 400;

    /**
     * Owning dialog; may be null, a case resolveShell handles.
     */
    protected Dialog dialog;
    /**
     * Set only by computeFontMetrics and read by createFixedButton; it is null until
     * computeFontMetrics has run.
     */
    protected FontMetrics fontMetrics;
    /**
     * Kept for subclasses; nothing in this class reads it.
     */
    protected IDialogSettings dialogSettings;

    /**
     * Raw list of IPropertyChangeListener objects; the order in which they were added is the order
     * in which they are notified.
     */
    protected List listeners = new ArrayList();

    public BaseDialogPage(Dialog dialog, IDialogSettings dialogSettings) {
        this.dialog = dialog;
        this.dialogSettings = dialogSettings;
    }

    /**
     * Adds the listener only if an equal one is not already registered, so registering it twice
     * still gives one notification per event.
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Builds one event with this page as its source and hands it synchronously, on the calling
     * thread, to each listener in the order they were registered.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((IPropertyChangeListener) iter.next()).propertyChange(event);
        }
    }

    protected void computeFontMetrics(Control source) {
        GC gc = new GC(source);
        // A new GC starts with a default font, so the control's font is set explicitly before the
        // metrics are read.
        gc.setFont(source.getFont());
        fontMetrics = gc.getFontMetrics();
        // A GC holds an operating system resource, so it is disposed as soon as the metrics are
        // read; the FontMetrics object stays usable afterwards.
        gc.dispose();
    }

    public abstract Control createContent(Composite parent);


    /**
     * Returns the dialog's own shell or, when there is no dialog, the active shell of the current
     * display; Display.getCurrent() is null off the UI thread, so the fallback only works when
     * called on that thread.
     */
    protected Shell resolveShell() {
        if (dialog == null) {
            // it is fine for layout retrieving purpose
            return Display.getCurrent().getActiveShell();
        } else {
            return dialog.getShell();
        }
    }

    /**
     * SWT.CHECK makes this a left-aligned check box, which takes the parent's font and spans span
     * grid columns.
     */
    protected Button createButton(Composite parent, String label, int span) {
        Button button = new Button(parent, SWT.LEFT | SWT.CHECK);
        button.setText(label);
        button.setFont(parent.getFont());

        GridData gd = new GridData();
        gd.horizontalSpan = span;
        button.setLayoutData(gd);

        return button;
    }

    /**
     * Creates button with fixed width
     */
    protected Button createFixedButton(Composite parent, String label, int alignment) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(parent.getFont());

        GridData gd = new GridData(alignment);
        // Reads fontMetrics, so computeFontMetrics must have run. The width is the larger of the
        // standard button width and the label's natural width: with IDialogConstants.BUTTON_WIDTH
        // of 61 units and an average character width of 6 pixels, the hint is about 92 pixels. A
        // short label gets 92 pixels and a longer one widens the button.
        int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
        gd.widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        button.setLayoutData(gd);

        return button;
    }

    /**
     * Radio button spanning span columns; unlike the other factories, it keeps the default font
     * instead of taking the parent's.
     */
    protected Button createRadioButton(Composite parent, String title, int span) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(title);

        GridData gd = new GridData();
        gd.horizontalSpan = span;
        button.setLayoutData(gd);

        return button;
    }

    /**
     * Wrapping label that fills and grabs the row's horizontal space; the 400-pixel hint keeps the
     * preferred width bounded, so long text breaks onto further lines.
     */
    protected Label createLabel(Composite parent, String text, int span) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        label.setText(text);
        label.setFont(parent.getFont());

        GridData gd = new GridData();
        gd.horizontalSpan = span;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = DEFAULT_WIDTH;
        label.setLayoutData(gd);

        return label;
    }

    /**
     * Composite that fills its cell in both directions but grabs no extra space, so it stays at
     * its preferred size when the parent grows.
     */
    protected Composite createGridComposite(Composite parent, int numColumns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // Layout
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        composite.setLayout(layout);

        GridData gd = new GridData();
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(gd);
        return composite;
    }

    /**
     * Differs from createGridComposite only by grabbing excess horizontal and vertical space, so
     * it grows with the parent.
     */
    protected Composite createFillingComposite(Composite parent, int numColumns) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // Layout
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        composite.setLayout(layout);

        GridData gd = new GridData();
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        composite.setLayoutData(gd);
        return composite;
    }

}
