/*
 * Creates SWT controls that each carry a validator and a ControlDecoration, and tracks per-widget
 * error and warning flags in parallel maps keyed by the widget. A shared listener revalidates a
 * single widget on each Modify or Selection event. isValid revalidates all widgets with messages
 * shown and reports the combined severity through onValidated, which subclasses can override. The
 * showMessages flag decides whether live edits show decorations and count as errors before isValid
 * is called.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/*
 * Class for decorating controls and validating them on-demand
 */
public class ValidatedControls {

    /**
     * Images are created once per class with Display.getCurrent(), which is null off the UI
     * thread, so the class must first be used on that thread.
     */
    private static final ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
    private static final Image errorImage = new Image(
            Display.getCurrent(),
            imageManager.findImage("etool16/error_cue", ImageManager.ImageType.ROOT).getImageData()
    );

    private static final Image warningImage = new Image(
            Display.getCurrent(),
            imageManager.findImage("etool16/warning_cue", ImageManager.ImageType.ROOT).getImageData()
    );

    private Listener listener = new Listener() {

        // Only the widget that fired is revalidated. With showMessages false, its decoration stays
        // hidden, it is not counted as an error, and onValidated is not called.
        public void handleEvent(Event event) {
            if (event.type == SWT.Modify || event.type == SWT.Selection) {
                Widget w = event.widget;
                WidgetStatusProvider w2 = validators.get(w);
                ControlDecoration dec = decorations.get(w);
                updateDecoration(dec, w2, w, showMessages);
                if (showMessages) {
                    onValidated(computeSeverity());
                }
            }
        }
    };

    /**
     * The four maps share widget keys. The create methods fill validators and decorations, and
     * updateDecoration fills the two state maps.
     */
    private Map<Widget, WidgetStatusProvider> validators = new HashMap<Widget, WidgetStatusProvider>();
    private Map<Widget, ControlDecoration> decorations = new HashMap<Widget, ControlDecoration>();
    private Map<Widget, Boolean> errorStates = new HashMap<Widget, Boolean>();
    private Map<Widget, Boolean> warningStates = new HashMap<Widget, Boolean>();
    private boolean showMessages;


    /**
     * showMessages governs only live validation from the listener. isValid always shows messages.
     */
    public ValidatedControls(boolean showMessages) {
        this.showMessages = showMessages;
    }


    /**
     * The validator must not be null, since updateDecoration calls it without a check. initText is
     * set before the listener is attached, so it does not trigger validation.
     */
    public Text createText(Composite parent, int style, String initText, WidgetStatusProvider validator) {
        Text result = new Text(parent, style);
        ControlDecoration dec = new ControlDecoration(result, SWT.LEFT | SWT.TOP, parent);
        if (initText != null) {
            result.setText(initText);
        }
        result.addListener(SWT.Modify, listener);
        validators.put(result, validator);
        decorations.put(result, dec);
        return result;
    }
    
    /**
     * Same as createText, except the caller picks the decoration position, for example SWT.RIGHT |
     * SWT.TOP.
     */
    public Text createStyledText(Composite parent, int style, int decorationPosition, String initText, WidgetStatusProvider validator) {
        Text result = new Text(parent, style);
        ControlDecoration dec = new ControlDecoration(result, decorationPosition, parent);
        if (initText != null) {
            result.setText(initText);
        }
        result.addListener(SWT.Modify, listener);
        validators.put(result, validator);
        decorations.put(result, dec);
        return result;
    }

    public Button createButton(Composite parent, int style, WidgetStatusProvider validator) {
        Button result = new Button(parent, style);
        ControlDecoration dec = new ControlDecoration(result, SWT.LEFT | SWT.TOP, parent);
        result.addListener(SWT.Selection, listener);
        validators.put(result, validator);
        decorations.put(result, dec);
        return result;
    }

    public Combo createCombo(Composite parent, int style, WidgetStatusProvider validator) {
        Combo result = new Combo(parent, style);
        ControlDecoration dec = new ControlDecoration(result, SWT.LEFT | SWT.TOP, parent);
        result.addListener(SWT.Selection, listener);
        validators.put(result, validator);
        decorations.put(result, dec);
        return result;
    }

    /**
     * The style is fixed to include SWT.CHECK, and checking a row fires Selection, so it
     * revalidates the table. The caller's listener, when given, is added first and so runs before
     * validation.
     */
    public Table createTable(Composite parent, SelectionListener selectionListener, WidgetStatusProvider validator) {
        Table result = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        ControlDecoration dec = new ControlDecoration(result, SWT.LEFT | SWT.TOP, parent);
        if (selectionListener != null) {
            result.addSelectionListener(selectionListener);
        }
        result.addListener(SWT.Selection, listener);
        validators.put(result, validator);
        decorations.put(result, dec);
        return result;
    }

    public List createList(Composite parent, int style, WidgetStatusProvider validator) {
        List result = new List(parent, style);
        ControlDecoration dec = new ControlDecoration(result, SWT.LEFT | SWT.TOP, parent);
        result.addListener(SWT.Selection, listener);
        validators.put(result, validator);
        decorations.put(result, dec);
        return result;
    }


    public final boolean isValid() {
        int compound = validateAll();
        onValidated(compound);
        // Warnings pass: with one warning and no errors the severity is WARNING, which is below
        // ERROR, so the method returns true.
        if (compound < IStatus.ERROR) {
            return true;
        }
        return false;
    }

    /**
     * Revalidates every decorated widget with messages on, so errors count even when the
     * constructor turned showMessages off. It then reduces the flags to one severity.
     */
    protected int validateAll() {
        for (Widget w : decorations.keySet()) {
            ControlDecoration dec = decorations.get(w);
            updateDecoration(dec, validators.get(w), w, true);
        }
        return computeSeverity();
    }

    /**
     * Errors outrank warnings, and the result is only ever OK, WARNING or ERROR.
     */
    private int computeSeverity() {
        int compound;
        if (hasErrors()) {
            compound = IStatus.ERROR;
        }
        else if (hasWarnings()) {
            compound = IStatus.WARNING;
        }
        else {
            compound = IStatus.OK;
        }
        return compound;
    }

    /**
     * Hides decorations and forgets the error and warning flags, so hasErrors is false until the
     * next validation. Validators stay registered.
     */
    public void clearDecorations() {
        errorStates.clear();
        warningStates.clear();
        for (Widget w : decorations.keySet()) {
            ControlDecoration dec = decorations.get(w);
            dec.hide();
        }
    }

    public void removeWidget(Widget w) {
        ControlDecoration dec = decorations.get(w);
        // Listeners are removed only when a decoration was registered and the widget is still
        // alive. The map entries are dropped in every case.
        if (dec != null) {
            dec.dispose();
            if (!w.isDisposed()) {
                w.removeListener(SWT.Modify, listener);
                w.removeListener(SWT.Selection, listener);
            }
        }
        decorations.remove(w);
        errorStates.remove(w);
        warningStates.remove(w);
        validators.remove(w);
    }

    public boolean hasErrors() {
        for (Boolean state : errorStates.values()) {
            if (state) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWarnings() {
        for (Boolean state : warningStates.values()) {
            if (state) {
                return true;
            }
        }
        return false;
    }

    private void updateDecoration(ControlDecoration dec, WidgetStatusProvider p, Widget widget, boolean showMessages) {
        // An OK status hides the decoration and clears the tooltip, and a non-OK status is shown
        // only when showMessages is true. The error flag is set only for a shown error, while the
        // warning flag follows severity alone.
        IStatus status = p.validate(widget);
        int severity = status.getSeverity();
        if (severity == IStatus.OK) {
            dec.hide();
            dec.getControl().setToolTipText(null);
        }
        else if (showMessages) {
            showStatus(dec, status);
        }
        errorStates.put(widget, showMessages && severity == IStatus.ERROR);
        warningStates.put(widget, severity == IStatus.WARNING);
    }

    private static void showStatus(ControlDecoration dec, IStatus status) {
        dec.show();
        dec.getControl().setToolTipText(status.getMessage());
        dec.setDescriptionText(status.getMessage());
        // A status such as INFO reaches the default branch and keeps whatever image the decoration
        // already had.
        switch (status.getSeverity()) {
            case IStatus.OK:
                break;
            case IStatus.WARNING:
                dec.setImage(warningImage);
                break;
            case IStatus.ERROR:
                dec.setImage(errorImage);
                break;
            default: {
                // Do nothing
            }
        }

    }

    /**
     * Called with OK, WARNING or ERROR after isValid, and after each live edit when showMessages
     * is on.
     */
    protected void onValidated(int severity) {
        // Do nothing. Sub-classes may override this
    }

    public void disposeWidgets() {
        // Disposes the controls but leaves their map entries in place.
        for (Widget w : decorations.keySet()) {
            w.dispose();
        }
    }
}
