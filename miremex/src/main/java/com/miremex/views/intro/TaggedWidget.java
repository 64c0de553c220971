/*
 * Combines a row of tag widgets and a single-line input field with a borderless popup listing
 * searcher suggestions for the word under the caret. Typing runs the validator, notifies content
 * listeners and rebuilds the popup, which drops tags already present and sorts the rest. Enter or
 * a click hands the chosen suggestion to insertTag, which adds it and cuts the word from the text.
 * The modify listener ignores edits while updatingFlag is unset or updatesSuspended is true, which
 * covers placeholder swaps, insertion and setState. Dispose listeners tie the popup, preference
 * listener and display filter to this composite's lifetime.
 */
package com.miremex.views.intro;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ImageConstants;
import com.miremex.internal.util.FileUtils2;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.searchers.Searcher;
import com.miremex.views.intro.sequences.CollectionSeq;
import com.miremex.views.intro.sequences.Seq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A combination of an input text field and a set of tags that it contains. Also shows the popup window with suggestions that can
 * be clicked to add a corresponding (value + tip) to the list of tags.
 *
 * @param <T> Type of the tag values stored.
 */
public class TaggedWidget<T extends TextToken> extends Composite {

    /**
     * Value passed to TokenTextWidget.highlight when addTag meets a tag that is already shown.
     */
    private static final int HIGHLIGHT_MS = 2000;
    private static final int PADDING = 4;
    private static final int POPUP_MARGIN = 8;
    private static final int SPACING = 2;
    
    /**
     * These colours are read from Display.getCurrent() when the class loads, so the class must
     * first be loaded on a thread that has a Display.
     */
    private static final Color BACKGROUND_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    private static final Color UNFOCUSED_TEXT_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
    private static final Color FOCUSED_TEXT_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

    /**
     * updateLayout swaps these onto tokenContainer: the stacked data grabs space in both
     * directions once the tags need a full row, and the inline data takes only what the tags need
     * beside the input field.
     */
    private final GridData stackedLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    private final GridData inlineLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);

    /**
     * Preference string of the completion shortcut, re-read by loadShortcut and formatted into the
     * tooltip and the popup message.
     */
    private String keySequence;
    
    /**
     * Modifier bits plus natural key of the shortcut, compared against keyCode | stateMask in the
     * KeyDown handler.
     */
    private int shortcutCode;
    
    private final String placeholder;
    
    private final Searcher<T, String> searcher;

    private final List<TokenTextWidget<T>> tokenWidgets = new ArrayList<>();

    private final Composite tokenContainer;

    private final Text inputText;

    private final Shell popupShell;
    
    private final Label messageLabel;

    private final Table suggestionTable;

    /**
     * Constructed with true; the modify listener reacts to edits only while it is set.
     */
    private final Flag updatingFlag = new Flag(true);
    
    private final boolean autoFocus;
    
    private final List<Consumer<TaggedWidget<T>>> contentChangedListeners = new LinkedList<>();
    
    /**
     * True once the user has typed non-empty text; while false, the field shows the placeholder
     * when unfocused and getText reports an empty string.
     */
    private boolean textEntered = false;

    /**
     * Set during setState, so the modify listener, showSuggestions, notifyContentChanged and
     * addTag's refresh stay quiet while tags are replayed.
     */
    private boolean updatesSuspended = false;
    
    /**
     * When true, Enter with no selected suggestion builds a tag from the raw input through
     * tagFactory, and a successful insert clears the field.
     */
    private boolean tagCreationEnabled = false;
    
    /**
     * Kept in a field so that the dispose listener can remove this same instance from the
     * preference store.
     */
    private IPropertyChangeListener preferenceListener = e -> {
        if (e.getProperty().equals("MireMex.CodeCompletionKeySequence"))
            loadShortcut();
    };
    
    public TaggedWidget(Composite parent, int style, Searcher<T, String> searcher, String placeholder, boolean autoFocus) {
        super(parent, style);
        this.searcher = searcher;
        // The refresh is posted with asyncExec rather than run inline, so it runs on the display
        // thread after the current event.
        this.searcher.addContentChangedListener(changes -> getDisplay().asyncExec(this::showSuggestions));
        this.placeholder = placeholder;
        this.autoFocus = autoFocus;
        // Layout settings - input field is always to the right of any tags.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = SPACING;
        layout.marginHeight = SPACING;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.horizontalSpacing = SPACING;
        layout.verticalSpacing = SPACING;
        setLayout(layout);
        // The tag container is created first and the text field second, so they take the first and
        // second grid columns; that order lets updateLayout stack them by dropping to one column.
        tokenContainer = createTagContainer(this);
        inputText = createTextField(this);
        // The popup is a child of the parent's top-level shell, not of this composite, so it can
        // float over other controls; installListeners disposes it together with this widget.
        popupShell = createPopupShell(parent.getShell());
        disableTraversalKeys(inputText, popupShell);
        // Disable traversal keys in the popup shell, since we will handle them in the text field.
        popupShell.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN)
                e.doit = false;
        });
        messageLabel = createMessageLabel(popupShell);
        suggestionTable = createSuggestionTable(popupShell);
        // loadShortcut sets a tooltip on inputText, so it must run after the text field exists.
        loadShortcut();
        MireMexPreferences.getPreferenceStore().addPropertyChangeListener(this.preferenceListener);
        popupShell.layout(true, true);
        layout(true);
        installListeners(parent);
    }

    /**
     * Clearing doit on Escape and Return traverse events stops SWT from treating them as dialog
     * cancel or default-button keys, so they reach the KeyDown listener instead.
     */
    private void disableTraversalKeys(Control... controls) {
        Arrays.stream(controls).forEach(c -> {
            c.addListener(SWT.Traverse, e -> {
                if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN)
                    e.doit = false;
            });
        });
    }

    /**
     * Keeps the popup in step with its surroundings: it follows this widget when it moves, hides
     * on outside clicks and on shell move, resize, minimise or close, and every hook is removed
     * again on dispose.
     */
    private void installListeners(Composite parent) {
        // Remove preference listener and dispose the popup shell on dispose.
        addDisposeListener(e -> {
            MireMexPreferences.getPreferenceStore().removePropertyChangeListener(this.preferenceListener);
            if (!this.popupShell.isDisposed())
                this.popupShell.dispose();
        });
        addListener(SWT.Move, e -> {
            // Move the popup shell together with this widget.
            if (this.popupShell == null || this.popupShell.isDisposed() || !this.popupShell.isVisible())
                return;
            this.popupShell.setLocation(getPopupLocation());
        });
        Display display = parent.getDisplay();
        // Hide suggestion dialog if user clicks outside of it.
        Listener mouseDownFilter = e -> {
            if (this != e.widget && !isDisposed()) {
                if (!isOwnWidget(e.widget))
                    hideSuggestions();
            }
        };
        display.addFilter(SWT.MouseDown, mouseDownFilter);
        addDisposeListener(e -> display.removeFilter(SWT.MouseDown, mouseDownFilter));
        // Moving or resizing the top-level shell hides the popup on a later event cycle, and only
        // if both this widget and its parent are still alive.
        Listener hideListener = e -> display.asyncExec(() -> {
            if (!parent.isDisposed() && !isDisposed())
                hideSuggestions();
        });
        // Minimising or closing the top-level shell hides the popup at once, and
        // hideSuggestionsSafely skips this once the widget is disposed.
        ShellAdapter shellAdapter = new ShellAdapter() {

            private void hideSuggestionsSafely() {
                if (TaggedWidget.this.isDisposed())
                    return;
                hideSuggestions();
            }

            @Override
            public void shellIconified(ShellEvent e) {
                hideSuggestionsSafely();
            }

            @Override
            public void shellClosed(ShellEvent e) {
                hideSuggestionsSafely();
            }
        };
        Shell wholeShell = parent.getShell();
        wholeShell.addListener(SWT.Move, hideListener);
        wholeShell.addListener(SWT.Resize, hideListener);
        wholeShell.addShellListener(shellAdapter);
        addDisposeListener(e -> {
            wholeShell.removeShellListener(shellAdapter);
            wholeShell.removeListener(SWT.Move, hideListener);
            wholeShell.removeListener(SWT.Resize, hideListener);
        });
    }

    @Override
    public void setBackground(Color color) {
        // The text field and the tag container take the colour too, so the whole control looks
        // like one field.
        inputText.setBackground(color);
        tokenContainer.setBackground(color);
        super.setBackground(color);
    }

    @Override
    public boolean setFocus() {
        // Focus goes to the text field, the only child that accepts typing.
        return inputText.setFocus();
    }

    public String getText() {
        // While textEntered is false the field may hold the placeholder, so an empty string is
        // returned instead.
        return textEntered ? inputText.getText() : "";
    }

    public Seq<T> getTags() {
        // Maps each tag widget to its value, in the order the tags were added.
        return new CollectionSeq<>(tokenWidgets).map(TokenTextWidget::getValue);
    }

    public void addContentChangedListener(Consumer<TaggedWidget<T>> consumer) {
        contentChangedListeners.add(consumer);
    }

    public void removeContentChangedListener(Consumer<TaggedWidget<T>> consumer) {
        contentChangedListeners.remove(consumer);
    }

    /**
     * Builds the input field and wires its behaviour: the placeholder on focus change, suggestions
     * on click and on the shortcut, keyboard navigation of the popup, validation on each edit and
     * optional auto focus.
     */
    private Text createTextField(Composite parent) {
        Text inputText = new Text(parent, SWT.SINGLE | SWT.WRAP);
        inputText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        inputText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent event) {
                // Once real text exists, the placeholder logic is skipped and the user's text is
                // left untouched.
                if (textEntered)
                    return;
                inputText.setForeground(UNFOCUSED_TEXT_COLOR);
                // The placeholder is written with updatingFlag cleared, so the modify listener
                // does not treat it as user input.
                updatingFlag.with(false, f -> inputText.setText(placeholder));
            }
            @Override
            public void focusGained(FocusEvent event) {
                if (textEntered)
                    return;
                inputText.setForeground(FOCUSED_TEXT_COLOR);
                updatingFlag.with(false, f -> inputText.setText(""));
            }
        });
        inputText.addMouseListener(new MouseAdapter() {

            public void mouseUp(MouseEvent e) {
                showSuggestions();
            }
        });
        inputText.addListener(SWT.KeyDown, e -> {
            // The shortcut is checked before the key switch and consumes the key, so the
            // configured combination opens the popup instead of typing.
            if ((e.keyCode | e.stateMask) == shortcutCode) {
                showSuggestions();
                e.doit = false;
                return;
            }
            switch (e.keyCode) {
            case SWT.BS: {
                Point caretPosition = inputText.getSelection();
                // Do nothing if selection occurred, because the only reason to delete a tag is if no text is selected and the caret is at
                // the beginning.
                if (caretPosition.x != caretPosition.y || caretPosition.x > 0)
                    break;
                // With the caret at position 0 and nothing selected, Backspace closes the last
                // tag, and the popup is refreshed on a later cycle.
                int tagCount = tokenWidgets.size();
                if (tagCount == 0)
                    return;
                tokenWidgets.get(tagCount - 1).close();
                getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        showSuggestions();
                    }
                });
                break;
            }
            case SWT.ARROW_UP: {
                if (suggestionTable.getItemCount() > 0) {
                    // Up wraps to the last row from the first row (0 becomes -1) or from no
                    // selection (-1 becomes -2).
                    int nextInd = suggestionTable.getSelectionIndex() - 1;
                    if (nextInd < 0)
                        nextInd = suggestionTable.getItemCount() - 1;
                    suggestionTable.setSelection(nextInd);
                }
                // doit is cleared so the arrow keys move only the table selection and not the
                // caret.
                e.doit = false;
                break;
            }
            case SWT.ARROW_DOWN: {
                int itemCount = suggestionTable.getItemCount();
                if (itemCount > 0) {
                    // Down wraps with modulo: with 5 items, index 4 goes to 0, and no selection
                    // (-1) also goes to 0.
                    int nextInd = (suggestionTable.getSelectionIndex() + 1) % itemCount;
                    suggestionTable.setSelection(nextInd);
                }
                e.doit = false;
                break;
            }
            case SWT.ESC: {
                if (popupShell.isDisposed())
                    return;
                // Content listeners are told only when Escape dismisses a popup that was open.
                if (popupShell.isVisible()) {
                    notifyContentChanged();
                }
                popupShell.setVisible(false);
                e.doit = false;
                break;
            }
            case SWT.CR: {
                // selectedTag prefers the highlighted suggestion and falls back to a tag built
                // from the raw text only when tag creation is enabled; if neither applies, Enter
                // does nothing but is still consumed.
                T tag = selectedTag();
                if (tag != null) {
                    insertTag(tag);
                    popupShell.setVisible(false);
                }
                e.doit = false;
                break;
            }
            }
        });
        // The decoration sits on this composite's top-left corner and stays hidden until
        // validation reports a problem.
        ControlDecoration inputErrorDecoration = new ControlDecoration(this, SWT.TOP | SWT.LEFT);
        inputErrorDecoration.hide();
        inputText.addModifyListener(e -> {
            // Programmatic edits are skipped here, either because updatingFlag is cleared or
            // because setState has suspended updates.
            if (!updatingFlag.isSet() || updatesSuspended)
                return;
            // An invalid entry only hides the popup and leaves textEntered and the listeners
            // alone; valid text updates textEntered, notifies the listeners and refreshes the
            // suggestions.
            if (validateText(inputText, inputErrorDecoration)) {
                textEntered = !inputText.getText().isEmpty();
                notifyContentChanged();
                showSuggestions();
            } else {
                hideSuggestions();
            }
        });
        if (autoFocus) {
            // This one-shot paint listener takes focus at the field's first paint, when the field
            // is on screen, and then removes itself.
            this.focusPaintListener = new PaintListener() {
                
                @Override
                public void paintControl(PaintEvent e) {
                    inputText.setFocus();
                    inputText.removePaintListener(this);
                }
            };
            inputText.addPaintListener(this.focusPaintListener);
        }
        return inputText;
    }
    
    /**
     * Stores the latest status in validationStatus, which addTag and showSuggestions also check.
     * INFO and WARNING show a tooltip marker but still count as valid. ERROR alone returns false
     * and shows hover text. Any other severity, such as CANCEL, returns true and leaves the
     * decoration as it was.
     */
    private boolean validateText(Text inputText, ControlDecoration decoration) {
        this.validationStatus = this.validator.apply(inputText.getText());
        switch (this.validationStatus.getSeverity()) {
            case IStatus.OK: {
                decoration.hide();
                break;
            }
            case IStatus.INFO:
            case IStatus.WARNING: {
                decoration.setImage(ImageConstants.TOOLTIP_DECORATOR);
                decoration.setDescriptionText(this.validationStatus.getMessage());
                decoration.show();
                break;
            }
            case IStatus.ERROR: {
                decoration.setImage(ImageConstants.ERROR_DECORATOR);
                decoration.setDescriptionText(this.validationStatus.getMessage());
                decoration.show();
                decoration.showHoverText(this.validationStatus.getMessage());
                return false;
            }
        }
        return true;
    }
    
    /**
     * A table row is used only while the popup is visible and a row is selected; otherwise
     * tagFactory maps the whole input text, not just the word under the caret. The cast holds
     * because showSuggestions stores a T as each item's data.
     */
    private T selectedTag() {
        return popupShell.isVisible() && suggestionTable.getSelectionIndex() != -1 ?
                (T) suggestionTable.getSelection()[0].getData() :
                this.tagCreationEnabled ? this.tagFactory.apply(inputText.getText()) : null;
    }
    
    /**
     * Style NONE gives a shell with no border or title bar, so it acts as a popup.
     */
    private static Shell createPopupShell(Shell parent) {
        Shell shell = new Shell(parent, SWT.NONE);
        GridLayout shellLayout = new GridLayout(1, false);
        shellLayout.verticalSpacing = PADDING;
        shellLayout.marginWidth = PADDING;
        shellLayout.marginHeight = PADDING;
        shell.setBackground(BACKGROUND_COLOR);
        shell.setLayout(shellLayout);
        return shell;
    }
    
    private static Label createMessageLabel(Composite parent) {
        Label messageLabel = new Label(parent, SWT.WRAP | SWT.LEFT);
        // measureText replaces this text with the formatted message each time suggestions are
        // shown.
        messageLabel.setText(DialogMessages.SUGGESTIONS_MESSAGE);
        messageLabel.setBackground(BACKGROUND_COLOR);
        messageLabel.setForeground(UNFOCUSED_TEXT_COLOR);
        messageLabel.setFont(Fonts.italicFont);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        return messageLabel;
    }
    
    private Table createSuggestionTable(Composite parent) {
        String[] columns = new String[] { "Tag" };
        Table table = new Table(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setLinesVisible(false);
        for (String column : columns)
            new TableColumn(table, SWT.NONE).setText(column);
        // Each row's background is filled with the popup's white by hand, so the items match the
        // popup.
        table.addListener(SWT.EraseItem, e -> {
            e.gc.setBackground(BACKGROUND_COLOR);
            e.gc.fillRectangle(e.getBounds());
        });
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                int index = table.getSelectionIndex();
                // Guards against clicks on empty table area, where no row is selected; with a row
                // selected and the popup visible, selectedTag returns that row's tag.
                if (index < 0 || index >= table.getItemCount())
                    return;
                insertTag(selectedTag());
            }
        });
        table.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.ESC) {
                // Here parent is the popup shell, so Escape in the table only hides the popup and,
                // unlike the text field's Escape, notifies no content listeners.
                parent.setVisible(false);
            }
        });
        return table;
    }

    private Composite createTagContainer(Composite parent) {
        // The tags go in a horizontal RowLayout with no margins, and the container starts with the
        // inline layout data.
        Composite container = new Composite(this, SWT.NONE);
        RowLayout layout = new RowLayout(SWT.HORIZONTAL);
        GridData layoutData = this.inlineLayoutData;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.spacing = SPACING;
        container.setLayout(layout);
        container.setLayoutData(layoutData);
        return container;
    }

    /**
     * Rejects the tag when the last validation was an ERROR, also clearing the input. It also
     * rejects null and any tag equal to one already shown. Otherwise it appends a read-only token
     * widget, notifies listeners, relayouts and, unless updates are suspended, schedules a
     * suggestion refresh. The result tells whether a widget was added.
     */
    public boolean addTag(T tag) {
        if (this.validationStatus.getSeverity() == IStatus.ERROR) {
            inputText.setText("");
            return false;
        }
        if (tag == null)
            return false;
        // peek highlights the matching widget when findAny reaches it, so a duplicate both flashes
        // the existing tag and makes the method return false.
        if (findTagWidgets(tag).peek(w -> w.highlight(HIGHLIGHT_MS)).findAny().isPresent())
            return false;
        TokenTextWidget<T> widget = new TokenTextWidget<>(tokenContainer, 0);
        tokenWidgets.add(widget);
        // SWT.DEFAULT in both directions lets RowLayout give each token its preferred size.
        widget.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
        widget.addCloseListener(this::removeTagWidget);
        widget.setValue(tag);
        widget.setEditable(false);
        notifyContentChanged();
        updateLayout();
        if (!updatesSuspended)
            getDisplay().asyncExec(this::showSuggestions);
        return true;
    }

    /**
     * Reverses addTag's bookkeeping: drops the widget from the list, notifies listeners, relayouts
     * and hides the popup if it is open.
     */
    private void removeTagWidget(TokenTextWidget<T> widget) {
        tokenWidgets.remove(widget);
        notifyContentChanged();
        updateLayout();
        if (!this.popupShell.isDisposed() && this.popupShell.isVisible())
            this.popupShell.setVisible(false);
    }
    
    /**
     * Steps to the parent but stays on the top composite, so repeated use never puts null into the
     * Optional chain.
     */
    private static final Function<Composite, Composite> PARENT_OF = c -> {
        Composite parent = c.getParent();
        return parent == null ? c : parent;
    };
    
    /**
     * Relayouts from three levels up, or from the topmost ancestor if there are fewer levels. It
     * then stacks the field below the tags when their summed widths leave under 100 pixels.
     * Example: a 400-pixel widget with tags of 120 and 200 leaves 80 and switches to one column;
     * removing the 200 tag leaves 280 and switches back to two columns. The second layout call
     * applies the new column count.
     */
    private void updateLayout() {
        Optional.of(this)
                .map(PARENT_OF)
                .map(PARENT_OF)
                .map(PARENT_OF)
                .ifPresent(shell -> {
            shell.layout(true, true);
            GridLayout layout = (GridLayout) getLayout();
            int tagSize = tokenWidgets.stream()
                    .map(Control::getBounds)
                    .map(bounds -> bounds.width)
                    .reduce(0, Integer::sum);
            if (getBounds().width - tagSize < 100) {
                // Converting into stacked layout.
                if (layout.numColumns == 2) {
                    layout.numColumns = 1;
                    tokenContainer.setLayoutData(stackedLayoutData);
                }
            } else {
                // Converting into inline layout.
                if (layout.numColumns == 1) {
                    layout.numColumns = 2;
                    tokenContainer.setLayoutData(inlineLayoutData);
                }
            }
            shell.layout(true, true);
        });
    }
    
    /**
     * Matches on the value's equals, so for Tag values, two tags with the same name count as the
     * same tag even if their text or colours differ.
     */
    private Stream<TokenTextWidget<T>> findTagWidgets(T tag) {
        return tokenWidgets.stream().filter(widget -> widget.getValue().equals(tag)); 
    }

    /**
     * Rebuilds the popup for the word around the caret. An empty word lists everything the
     * searcher holds; otherwise only the searcher's matches are listed. Tags already added are
     * removed and the rest sorted. The popup is hidden when nothing remains, when validation last
     * failed or while updates are suspended.
     */
    private void showSuggestions() {
        if (this.validationStatus.getSeverity() == IStatus.ERROR)
            return;
        if (this.updatesSuspended)
            return;
        if (suggestionTable.isDisposed())
            return;
        String text = inputText.getText();
        // Example: with the text "foo bar" and the caret at 5, the bounds are (4, 7) and the word
        // searched is "bar".
        Point bounds = findWordBounds(text, inputText.getCaretPosition());
        // Remove all suggestions and show again.
        suggestionTable.removeAll();
        Set<T> suggestions;
        if (bounds.x == bounds.y)
            suggestions = searcher.all();
        else suggestions = searcher.find(text.substring(bounds.x, bounds.y));
        Set<T> added = getTags().collect(Collectors.toSet());
        
        // removeIf changes the set returned by the searcher in place, so the searcher must return
        // a set that can be modified.
        suggestions.removeIf(added::contains);
        
        if (suggestions.size() == 0) {
            popupShell.setVisible(false);
            return;
        }
        // Sort the suggestions for more user-friendly presentation.
        SortedSet<T> sorted = new TreeSet<>(suggestions);
        // The height of the table contents - messageLabel plus paddings.
        int tableHeight = messageLabel.getBounds().height +  2 * PADDING;
        
        int tableWidth = getBounds().width;
        
        if (sorted.size() == 0) {
            popupShell.setVisible(false);
            return;
        }
        
        // measureText also writes the formatted message into the label, so the popup shows the
        // current shortcut.
        int messageWidth = measureText(DialogMessages.SUGGESTIONS_MESSAGE_FORMAT); 
        // The column starts at the message width, capped at this widget's width, and wider items
        // then raise it. Example: a 300-pixel widget, a 180 message and a longest item of 220 give
        // 220, and adding POPUP_MARGIN makes the shell 228 wide.
        int maxTokenWidth = Math.min(tableWidth, messageWidth);
        // Add all the filtered suggestions, and also recalculate their width and height.
        for (TextToken tagInfo : sorted) {
            TableItem tableItem = new TableItem(suggestionTable, SWT.NONE);
            tableItem.setData(tagInfo);
            tableItem.setText(0, tagInfo.getText());
            tableHeight += tableItem.getBounds().height;
            maxTokenWidth = Math.max(maxTokenWidth, tableItem.getBounds().width);
        }
        // Actually set the table width and height.
        for (TableColumn column : suggestionTable.getColumns())
            column.setWidth(maxTokenWidth);
        // Adding paddings and platform specific offsets to the calculated table width and height.
        tableHeight += PADDING;
        maxTokenWidth += POPUP_MARGIN;
        // The height is capped at 650 pixels, with the table's vertical scroll bar for the rest,
        // and platformOffset is then added.
        int shellHeight = Math.min(650, tableHeight) + platformOffset();
        // Get the current caret location, and size the popup shell accordingly.
        Point shellLocation = computePopupLocation(maxTokenWidth);
        // Set calculated suggestion shell size and location, and position contents inside
        // using the updated table size.
        popupShell.setBounds(shellLocation.x, shellLocation.y, maxTokenWidth, shellHeight);
        popupShell.layout(true, true);
        suggestionTable.pack();
        // Make it visible.
        popupShell.setVisible(true);
    }

    /**
     * Splits the text around the word under the caret before adding the tag. On success that word
     * is cut out and the rest kept, or the field is cleared when tag creation is enabled. Example:
     * "foo bar baz" with the caret at 6 gives bounds (4, 7), left "foo " and right " baz", so the
     * text becomes "foo  baz" with the caret at 5.
     */
    private void insertTag(T tag) {
        String text = inputText.getText();
        Point bounds = findWordBounds(text, inputText.getCaretPosition());
        String left = text.substring(0, bounds.x);
        String right = text.substring(bounds.y, text.length());
        boolean tagAdded = addTag(tag);
        // If tag addition was unsuccessful (i.e. tag already added or any other reason) leave the text as is.
        if (!tagAdded)
            return;
        // The text is set with updatingFlag cleared, so the modify listener does not treat this
        // edit as typing.
        updatingFlag.with(false, f -> {
            inputText.setText(this.tagCreationEnabled ? "" : left + right);
        });
        inputText.setSelection(bounds.x + 1);
    }

    /**
     * Adds extra popup height only on the platform that FileUtils2 reports as
     * PLATFORM_WITH_POPUP_OFFSET.
     */
    private static int platformOffset() {
        if (FileUtils2.getOperatingSystem() == FileUtils2.PLATFORM_WITH_POPUP_OFFSET)
            return 0x8;
        return 0;
    }

    /**
     * Scans left and right from the caret for the nearest character that is not a letter or digit.
     * x lands just after the left one, or at 0 if there is none, and y lands on the right one, or
     * at the text length. Example: "a,b" with the caret at 2 gives (2, 3). In "a, b" with the
     * caret at 2, x equals y and showSuggestions treats the word as empty.
     */
    private static Point findWordBounds(String text, int from) {
        Point bounds;
        int length = text.length();
        bounds = new Point(0, length);
        for (int pos = from - 1; pos >= 0; --pos) {
            char ch = text.charAt(pos);
            if (!Character.isLetterOrDigit(ch)) {
                bounds.x = pos + 1;
                break;
            }
        }
        for (int pos = from; pos < length; ++pos) {
            char ch = text.charAt(pos);
            if (!Character.isLetterOrDigit(ch)) {
                bounds.y = pos;
                break;
            }
        }
        return bounds;
    }

    /**
     * Stays silent while updatesSuspended is set, so setState sends no notice for each replayed
     * tag.
     */
    private void notifyContentChanged() {
        if (updatesSuspended)
            return;
        this.contentChangedListeners.forEach(l -> l.accept(this));
    }

    private void hideSuggestions() {
        if (!popupShell.isDisposed())
            popupShell.setVisible(false);
    }
    
    /**
     * Formats the message with the shortcut, writes it into the label and packs it, so a call
     * changes what the popup shows; the result is the packed width plus PADDING.
     */
    private int measureText(String text) {
        this.messageLabel.setText(String.format(text, keySequence));
        this.messageLabel.pack();
        return messageLabel.getBounds().width + PADDING;
    }
    
    /**
     * Covers the direct children, every tag widget and their descendants, so clicks anywhere in
     * the control or the popup keep it open.
     */
    private boolean isOwnWidget(Widget newFocus) {
        if (newFocus == tokenContainer) return true;
        if (newFocus == popupShell) return true;
        if (newFocus == inputText) return true;
        if (newFocus == messageLabel) return true;
        if (newFocus == suggestionTable) return true;
        return tokenWidgets.stream().anyMatch(w -> w == newFocus || w.hasChild(newFocus));
    }
    
    /**
     * getText hides the placeholder, so a state taken while the placeholder shows holds an empty
     * input.
     */
    public TagState<T> getState() {
        return new TagState<>(getText(), this.tokenWidgets.stream().map(TokenTextWidget::getValue).collect(Collectors.toList()));
    }
    
    /**
     * Replaces all tags and the input with updates suspended, so no listener calls or popup
     * refreshes happen during the replay. addTag still checks validationStatus, so after an ERROR
     * every replayed tag is rejected. The final layout pass runs on a later cycle, after the flag
     * is cleared.
     */
    public void setState(TagState<T> state) {
        this.updatesSuspended = true;
        try {
            this.tokenWidgets.forEach(TokenTextWidget::close);
            state.getTags().forEach(this::addTag).force();
            // The modify listener returns early here, so textEntered is set directly.
            this.inputText.setText(state.getInput());
            this.textEntered = !state.getInput().isEmpty();
        } finally {
            this.updatesSuspended = false;
            getDisplay().asyncExec(new Runnable() {
                
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    private Point getPopupLocation() {
        return computePopupLocation(popupShell.getBounds().width);
    }

    private Point computePopupLocation(int shellWidth) {
        // Places the popup just below the text field at the caret's x offset; the mapped rectangle
        // is used only for its height. A popup wider than the field shifts left by the difference.
        // Example: a field 150 wide and a popup 228 wide give dx = -78.
        Rectangle size = getDisplay().map(getShell(), null, inputText.getBounds());
        final Point textPos = inputText.toDisplay(0, 0);
        final Point caretPos = inputText.getCaretLocation();
        int dx = 0;
        // Align the right border of the popup shell to the input text widget if it's
        // wider than this component.
        if (shellWidth > inputText.getBounds().width)
            dx = - (shellWidth - inputText.getBounds().width);
        final Point shellPos = new Point(textPos.x + caretPos.x + dx, textPos.y + size.height);
        return shellPos;
    }
    
    /**
     * On a parse failure the error is logged, keySequence keeps the new string and shortcutCode
     * keeps its old value, which is 0 before any successful load.
     */
    private void loadShortcut() {
        try {
            this.keySequence = MireMexPreferences.getPreferenceStore().getString("MireMex.CodeCompletionKeySequence");
            KeyStroke stroke = KeyStroke.getInstance((keySequence));
            this.shortcutCode = stroke.getModifierKeys() + stroke.getNaturalKey();
            this.inputText.setToolTipText(String.format(DialogMessages.SHORTCUT_TOOLTIP_FORMAT, keySequence));
        } catch (ParseException e1) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Error while trying to initialise code completion shortcut", e1);
        }
    }
    
    /**
     * The mapper receives the whole input text when Enter is pressed with no suggestion selected.
     */
    public void enableTagCreation(Function<String, T> mapper) {
        this.tagCreationEnabled = true;
        this.tagFactory = mapper;
    }
    
    public void disableTagCreation() {
        this.tagCreationEnabled = false;
        this.tagFactory = null;
    }
    
    /**
     * Only the text field is affected; tag widgets are always created non-editable by addTag.
     */
    public void setEditable(boolean editable) {
        this.inputText.setEditable(editable);
    }
    
    /**
     * A new validator takes effect on the next edit; validationStatus keeps its earlier result
     * until then.
     */
    public void setValidator(Function<String, IStatus> validator) {
        this.validator = validator;
    }
    
    /**
     * Null unless enableTagCreation has set it; selectedTag reads it only while tagCreationEnabled
     * is true.
     */
    private Function<String, T> tagFactory;
    
    private PaintListener focusPaintListener;
    
    /**
     * Starts as OK, so addTag and showSuggestions work before anything has been typed.
     */
    private IStatus validationStatus = Status.OK_STATUS;
    
    /**
     * The default validator accepts any text.
     */
    private Function<String, IStatus> validator = s -> Status.OK_STATUS;

}
