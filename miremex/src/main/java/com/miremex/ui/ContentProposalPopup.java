/*
 * Shows proposals in a resizable on-top popup below a text control and writes the chosen one back
 * into that text. A listener added to the text at construction passes its KeyDown and Traverse
 * events to a KeyHandler, but only while the popup shell is alive and visible. Navigation keys
 * move the list selection, and Enter, Tab or Escape accept, move focus or close. After open, a
 * FocusWatcher closes the popup when focus leaves it or the owner shell moves or resizes, and
 * close detaches the watcher first. computeText merges the chosen item with the current text.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ContentProposalPopup extends PopupDialog {

    /**
     * The control that gets key forwarding and the accepted proposal; its display position anchors
     * the popup.
     */
    private Text text;
    /**
     * Created in createDialogArea, so it is null until the popup opens and disposed after close;
     * isListReady guards the uses that need it.
     */
    private List list;
    /**
     * When set and found in the text after position 0, the text is kept up to and including the
     * first character of its last occurrence, and the proposal is added after it.
     */
    private String prefix;
    /**
     * Used only in append mode: the text from its last occurrence onward is dropped before the
     * proposal is appended.
     */
    private String delimiter;

    public static final int MODE_APPEND = 1;
    public static final int MODE_REPLACE = 2;

    /**
     * Defaults to replacing the whole text; only the boolean constructor can switch to append.
     */
    private int insertMode = MODE_REPLACE;
    /**
     * Decides whether ordinary KeyDown events still reach the text, so typing goes on while the
     * popup is open.
     */
    private boolean propagateKeys = true;
    /**
     * True only while replaceText writes into the text, so modify listeners can tell popup writes
     * from user edits through isSettingText.
     */
    private boolean settingText;

    private Listener controlListener;
    /**
     * Created on first open and reused; attached on each open, detached on close or when the popup
     * is hidden.
     */
    private FocusWatcher focusWatcher;
    private Listener keyHandler;
    /**
     * Popup size reused for each placement; first taken from a packed shell, then updated whenever
     * the user resizes the popup.
     */
    private Point savedSize;

    /**
     * Gap in pixels between the text control and the popup, applied both across and down.
     */
    private static final int OFFSET = 3;

    /**
     * Creates the popup for the given text control.
     *
     * @param text the text control the proposals are inserted into
     * @param parent the parent shell
     * @param insertAtEnd whether proposals are appended to the existing text instead of replacing it
     */
    public ContentProposalPopup(Text text, Shell parent, boolean insertAtEnd) {
        this(text, parent);
        // Prefix stays null here, so the result of computeText depends only on this mode and the
        // delimiter.
        insertMode = insertAtEnd ? MODE_APPEND : MODE_REPLACE;
    }

    public ContentProposalPopup(Text text, Shell parent, String prefix) {
        this(text, parent);
        // Insert mode stays MODE_REPLACE, so when the prefix is not found the proposal replaces
        // the whole text.
        this.prefix = prefix;
    }

    public ContentProposalPopup(Text text, Shell parent) {
        // Style gives an on-top, resizable shell; the false flags and null title and info texts
        // leave the PopupDialog options off, including taking focus on open.
        super(parent, SWT.ON_TOP | SWT.RESIZE, false, false, false, false, false, null, null);
        this.text = text;
        // Listening starts here, before the popup is opened; events are ignored until it is
        // visible.
        addControlListeners(text);
    }

    private void addControlListeners(final Control control) {
        // Guard keeps the text from getting a second forwarding listener.
        if (controlListener != null)
            return;
        controlListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Keys typed while the popup is closed or hidden reach the text untouched.
                if (isAlive(getShell()) && isPopupVisible()) {
                    getKeyHandler().handleEvent(event);
                }
            }
        };
        control.addListener(SWT.KeyDown, controlListener);
        // Traverse is heard as well because Tab, Enter, Escape and arrow keys can arrive as
        // traversal events before any KeyDown.
        control.addListener(SWT.Traverse, controlListener);
    }

    /**
     * Maps keys from the text onto the list: key codes move the selection, and entered characters
     * accept, close or move focus; one instance is shared through getKeyHandler.
     */
    private final class KeyHandler implements Listener {

        @Override
        public void handleEvent(final Event e) {
            // Nothing to navigate before the list exists or after it is disposed.
            if (!isListReady())
                return;
            char character = e.character;
            // propagate all key events in the completion popup
            // specific keystrokes are handled explicitly below
            if (e.type == SWT.Traverse) {
                // Tab, Enter and Escape carry a character; cancelling the traversal lets the key
                // come back as a KeyDown event, where the character branch below handles it.
                if (character != '\0') {
                    e.doit = false;
                    return;
                }
                // Character-less traversals go on to the key code handling below without moving
                // focus.
                e.detail = SWT.TRAVERSE_NONE;
                e.doit = true;
            } else {
                // Plain KeyDown events go on to the text unless a case below cancels them.
                e.doit = propagateKeys;
            }
            // No character was entered - use the key code
            if (character == '\0') {
                int selection = list.getSelectionIndex();
                // Whole visible rows minus one, e.g. a 100-pixel list with 20-pixel rows pages by
                // 4.
                int pageIncrement = list.getSize().y / list.getItemHeight() - 1;
                int avail = list.getItemCount();
                switch (e.keyCode) {
                    case SWT.ARROW_UP:
                        // Moving up from the first row wraps to the last; on an empty list the
                        // result is -1 and no selection is made.
                        selection--;
                        if (selection < 0)
                            selection = list.getItemCount() - 1;
                        // Only the KeyDown is cancelled, so the caret in the text does not move as
                        // well.
                        if (e.type == SWT.KeyDown)
                            e.doit = false;
                        break;
                    case SWT.ARROW_DOWN:
                        // Moving down from the last row wraps to the first.
                        selection++;
                        if (selection > list.getItemCount() - 1)
                            selection = 0;
                        if (e.type == SWT.KeyDown)
                            e.doit = false;
                        break;
                    case SWT.PAGE_UP:
                        // Page moves clamp at the ends instead of wrapping, e.g. from row 2 with
                        // an increment of 4 the selection becomes 0.
                        selection -= pageIncrement;
                        selection = selection < 0 ? 0 : selection;
                        if (e.type == SWT.KeyDown)
                            e.doit = false;
                        break;
                    case SWT.PAGE_DOWN:
                        selection += pageIncrement;
                        // From row 8 of 10 with an increment of 4 the selection stops at 9.
                        selection = (selection < avail) ? selection : avail - 1;
                        if (e.type == SWT.KeyDown)
                            e.doit = false;
                        break;
                    case SWT.HOME:
                        selection = 0;
                        if (e.type == SWT.KeyDown)
                            e.doit = false;
                        break;
                    case SWT.END:
                        // On an empty list this gives -1, which the check after the switch skips.
                        selection = list.getItemCount() - 1;
                        if (e.type == SWT.KeyDown)
                            e.doit = false;
                        break;
                    default:
                        // lock and modifier keys keep the popup open, any other key closes it
                        if (e.keyCode != SWT.CAPS_LOCK && e.keyCode != SWT.NUM_LOCK && e.keyCode != SWT.MOD1
                                && e.keyCode != SWT.MOD2 && e.keyCode != SWT.MOD3 && e.keyCode != SWT.MOD4) {
                            // The return skips the selection update, and the key still reaches the
                            // text as doit was set above.
                            close();
                        }
                        return;
                }
                // A negative index can only come from an empty list and is skipped; an index past
                // the end is ignored by selectProposal.
                if (selection >= 0)
                    selectProposal(selection);
            } else {
                // a character was entered
                switch (character) {
                    case SWT.TAB:
                        // Prevent the default tab handling from changing the focus
                        e.doit = false;
                        // Focus moves into the popup, which the FocusWatcher's delayed check
                        // accepts without closing.
                        getShell().setFocus();
                        break;
                    // enter (\r) or linefeed (\n)
                    case '\r':
                    case '\n':
                        e.doit = false;
                        // Enter with a selected item applies it; with none it only closes.
                        if (getSelectedItem() != null)
                            acceptSelection();
                        else
                            close();
                        break;
                    // ESCAPE was pressed.
                    case 0x1b:
                        e.doit = false;
                        close();
                        break;
                }
            }
        }
    }

    /**
     * Selection set this way does not fire the list's selection listener, so the proposal is only
     * highlighted and scrolled into view, not applied.
     */
    private void selectProposal(int index) {
        final int size = list.getItemCount();

        Assert.isTrue(index >= 0, "Proposal index should never be negative");//$NON-NLS-1$

        // index may be >= size under some conditions.
        if (!isListReady() || index >= size)
            return;

        list.setSelection(index);
        list.showSelection();
    }

    /**
     * Created lazily and kept, so the forwarding listener always reaches the same handler.
     */
    Listener getKeyHandler() {
        if (keyHandler == null) {
            keyHandler = new KeyHandler();
        }
        return keyHandler;
    }

    /**
     * Places the popup at the text's lower left corner plus OFFSET, and flips it above the text
     * when the monitor constraint would push it up. Example: text at display y 500 and 20 high
     * gives startY 523; a 150-high popup on a screen ending at 600 is moved up by the constraint,
     * so it is placed at y 350 instead.
     */
    @Override
    protected void adjustBounds() {
        // Get the point just below the receiver
        try {
            // Text location is relative to its parent, so mapping from the parent to null gives
            // display coordinates.
            Point location = this.text.getDisplay().map(this.text.getParent(), null, this.text.getLocation());
            int startX = location.x + OFFSET;
            int startY = location.y + this.text.getSize().y + OFFSET;
            if (savedSize == null) {
                // Packing sizes the shell from the list's 300 by 100 hints, but only the first
                // time.
                getShell().pack();
                savedSize = getShell().getSize();
            }
            // show the popup above the text if it does not fit below it
            if (getConstrainedShellBounds(new Rectangle(startX, startY, savedSize.x, savedSize.y)).y < startY) {
                getShell().setBounds(startX, location.y - savedSize.y, savedSize.x, savedSize.y);
            } else {
                getShell().setBounds(startX, startY, savedSize.x, savedSize.y);
            }
            // Keeps savedSize in step with user resizing, so the next placement keeps the chosen
            // size.
            getShell().addListener(SWT.Resize, new Listener() {

                @Override
                public void handleEvent(Event event) {
                    savedSize = getShell().getSize();
                }
            });
        } catch (SWTException e) {
            e.printStackTrace();
        }
    }

    private boolean isListReady() {
        if (list == null || list.isDisposed())
            return false;
        return true;
    }

    /**
     * Closes the popup on events that mean the user has left it: focus leaving the list or text,
     * popup deactivation or close, mouse clicks in the text, text disposal, or the text's shell
     * moving or resizing.
     */
    private final class FocusWatcher implements Listener {
        /**
         * Set by vertical scrollbar drags, so a focus loss caused by scrolling does not close the
         * popup; each FocusOut clears it.
         */
        private boolean scrolling = false;

        @Override
        public void handleEvent(final Event event) {
            if (event.type == SWT.FocusOut) {
                scrolling = false;
                // delay the check until the focus change has completed
                event.display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Close the popup if popup/text does not have focus
                        if (isListReady()) {
                            if (scrolling || hasFocus())
                                return;
                            // don't close if focus is moving to the popup shell
                            if (event.display.getActiveShell() == getShell())
                                return;
                            close();
                        }
                    }
                });
            } else if (event.type == SWT.Selection) {
                // A scrollbar Selection that arrives before the delayed check cancels that close.
                scrolling = true;
            } else {
                // Every other registered event closes at once.
                close();
            }
        }

        /**
         * Needs both the popup shell and the list, so it runs only after super.open has built
         * them; the text-side listeners are skipped if the text is gone.
         */
        void attach() {
            list.addListener(SWT.FocusOut, this);
            ScrollBar bar = list.getVerticalBar();
            if (bar != null)
                bar.addListener(SWT.Selection, this);
            getShell().addListener(SWT.Deactivate, this);
            getShell().addListener(SWT.Close, this);
            if (isAlive(text)) {
                text.addListener(SWT.MouseDoubleClick, this);
                text.addListener(SWT.MouseDown, this);
                text.addListener(SWT.Dispose, this);
                text.addListener(SWT.FocusOut, this);
                Shell shell = text.getShell();
                // Moving or resizing the window that holds the text closes the popup rather than
                // placing it again.
                shell.addListener(SWT.Move, this);
                shell.addListener(SWT.Resize, this);
            }
        }

        /**
         * Each side is removed only if its widgets still exist, so detach can run after the list
         * or text is disposed; removing a listener that was never added has no effect in SWT.
         */
        void detach() {
            if (isListReady()) {
                list.removeListener(SWT.FocusOut, this);
                ScrollBar bar = list.getVerticalBar();
                if (bar != null)
                    bar.removeListener(SWT.Selection, this);
                getShell().removeListener(SWT.Deactivate, this);
                getShell().removeListener(SWT.Close, this);
            }
            if (isAlive(text)) {
                text.removeListener(SWT.MouseDoubleClick, this);
                text.removeListener(SWT.MouseDown, this);
                text.removeListener(SWT.Dispose, this);
                text.removeListener(SWT.FocusOut, this);
                Shell shell = text.getShell();
                shell.removeListener(SWT.Move, this);
                shell.removeListener(SWT.Resize, this);
            }
        }
    }

    /**
     * True when the popup shell or its list holds focus; false once the list is gone.
     */
    private boolean hasFocus() {
        if (!isListReady())
            return false;
        if (getShell().isFocusControl() || list.isFocusControl())
            return true;
        return false;
    }

    /**
     * Makes the receiver visible if the argument is true, and makes it invisible otherwise.
     *
     * @param visible
     */
    public void setPopupVisible(boolean visible) {
        Shell shell = getShell();
        if (isAlive(shell))
            shell.setVisible(visible);
        // Hiding also detaches the focus watcher, so a hidden popup is no longer closed by focus
        // or mouse events.
        if (focusWatcher != null && !visible)
            focusWatcher.detach();
    }

    /**
     * Returns true if the popup is visible
     *
     * @return true if the popup is visible
     */
    public boolean isPopupVisible() {
        Shell shell = getShell();
        return isAlive(shell) ? shell.isVisible() : false;
    }

    private static boolean isAlive(Widget control) {
        if (control == null || control.isDisposed())
            return false;
        return true;
    }

    /**
     * Opens the popup.
     *
     * @return the return code
     *
     * @see org.eclipse.jface.window.Window#open()
     */
    @Override
    public int open() {
        // super.open creates the shell and the list that attach needs, so the order cannot be
        // swapped.
        int code = super.open();
        if (focusWatcher == null)
            focusWatcher = new FocusWatcher();
        focusWatcher.attach();
        return code;
    }

    @Override
    public boolean close() {
        // Detaching comes before super.close, which disposes the shell and list, so the list-side
        // listeners can still be removed.
        if (focusWatcher != null)
            focusWatcher.detach();
        return super.close();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Single selection with a vertical scrollbar; FocusWatcher listens to that scrollbar to
        // detect scrolling.
        list = new List(area, SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        // These hints set the packed size that adjustBounds uses the first time.
        data.widthHint = 300;
        data.heightHint = 100;
        list.setLayoutData(data);
        // A user selection in the list, by click or by keyboard inside it, accepts at once.
        list.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Catch the exception if the widget has already
                // been disposed due to a double click
                try {
                    acceptSelection();
                } catch (SWTException ex) {
                    // Widget has been disposed
                }
            }
        });
        return area;
    }

    /**
     * Closes the popup and applies the selected proposal, if there is one.
     */
    private void acceptSelection() {
        // The item is read before close, since close disposes the list and getSelectedItem would
        // then return null.
        String proposal = getSelectedItem();
        close();
        if (proposal != null)
            applyProposal(proposal);
    }

    /**
     * Return the currently selected proposal, or <code>null</code> if none has been selected.
     *
     * @return the currently selected proposal, or <code>null</code> if none
     */
    private String getSelectedItem() {
        if (isListReady()) {
            int i = list.getSelectionIndex();
            if (i == -1)
                return null;
            return list.getItem(i);
        }
        return null;
    }

    private void applyProposal(String proposal) {
        replaceText(proposal);
    }

    /**
     * Writes the merged text and puts the caret at its end; finally clears settingText even if
     * computeText or setText throws.
     */
    private void replaceText(String proposal) {
        try {
            settingText = true;
            String newText = computeText(proposal);
            text.setText(newText);
            int length = newText.length();
            text.setSelection(length, length);
        } finally {
            settingText = false;
        }

    }

    public boolean isSettingText() {
        return settingText;
    }

    /**
     * Builds the new text in three ways. Prefix found after position 0: "a.b.c" with prefix "."
     * gives lastIndexOf 3 and keeps "a.b." before the proposal. Append mode: "x,y" with delimiter
     * "," keeps "x" and appends the proposal, so the delimiter itself is dropped; with no
     * delimiter the proposal follows the whole text. Otherwise the proposal replaces everything.
     */
    private String computeText(String proposal) {
        // Get the original text from the control
        String preText = text.getText();
        String result;
        int index;
        // A prefix that is absent or found only at position 0 falls through to the insert mode
        // handling.
        if (prefix != null && (index = preText.lastIndexOf(prefix)) > 0) {
            result = preText.substring(0, index + 1).concat(proposal);
        } else {
            // Keep the text up to the last delimiter and append the proposal
            if (insertMode == MODE_APPEND) {
                String content = preText;
                if (delimiter != null && !"".equals(delimiter)) {
                    int delimiterIndex = preText.lastIndexOf(delimiter);
                    if (delimiterIndex >= 0) {
                        content = preText.substring(0, delimiterIndex);
                    }
                }
                result = content.concat(proposal);
            } else {
                result = proposal;
            }
        }
        return result;
    }

    /**
     * Null or empty input leaves the current items. Items are set only once the list exists, after
     * the popup is opened, and the first one is preselected so Enter works at once.
     */
    public void setProposals(String[] keyString) {
        if (keyString == null || keyString.length == 0)
            return;
        if (list != null && !list.isDisposed()) {
            list.setItems(keyString);
            list.select(0);
        }
    }

    /**
     * Read only by computeText in append mode; null or empty means the proposal is appended to the
     * whole text.
     */
    public void setDelimiter(String delimiterText) {
        this.delimiter = delimiterText;
    }

}
