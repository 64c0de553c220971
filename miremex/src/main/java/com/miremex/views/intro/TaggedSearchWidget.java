/*
 * Builds a search field that combines removable tag tokens with free text and a popup list of tag
 * proposals. Tokens are TokenTextWidget children laid out in a row container to the left of a
 * single-line Text. Proposals appear in a separate Shell holding a hint label and a one-column
 * table, filled from the Searcher. Typing, clicking, the completion shortcut and adding or closing
 * tokens all lead to updateProposals, and text or tag changes pass the widget itself to every
 * SearchListener. The flags textChangeFlag, hasUserText and isRestoring are shared by all these
 * handlers and decide which changes count as user input and which are ignored.
 */
package com.miremex.views.intro;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.FileUtils2;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionLabels;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.searchers.Searcher;
import com.miremex.views.intro.sequences.CollectionSeq;
import com.miremex.views.intro.sequences.Seq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * T is the token type shown in the field and returned by getTags; proposals come from the Searcher
 * as Tag values and are cast to T when accepted.
 */
public class TaggedSearchWidget<T extends TextToken> extends Composite {

  /**
   * Listeners receive the whole widget, so they read the current query through getText and getTags
   * instead of getting values pushed to them.
   */
  public interface SearchListener<T extends TextToken> extends Consumer<TaggedSearchWidget<T>> {}

  /**
   * Move events on this widget are used to keep a visible popup under the caret.
   */
  private static final int MOVE_EVENT_TYPE = SWT.Move;
  /**
   * Duration passed to highlight when addTag is given a token that is already present.
   */
  private static final int HIGHLIGHT_MILLIS = 2000;
  /**
   * Added to the popup height and to the measured hint width.
   */
  private static final int DEFAULT_PADDING = 4;
  /**
   * Added once to the final popup width after the widest row is known.
   */
  private static final int MARGIN = 8;
  private static final int SPACING = 2;

  /**
   * Shared layout data swapped onto tokenContainer by updateLayout: expanding when the grid has
   * one column, fixed when it has two.
   */
  private static final GridData expandingLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
  private static final GridData fixedLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);

  /**
   * Kept in insertion order, so Backspace at the start of the text closes the most recently added
   * token.
   */
  private final List<TokenTextWidget<T>> tokenWidgets = new ArrayList<>(10);
  private final Composite tokenContainer;
  private final Text inputText;
  private final Shell proposalShell;
  private final Label hintLabel;
  private final Table proposalTable;

  private static final Color WHITE = new Color(null, 255, 255, 255);
  private static final Color PLACEHOLDER_COLOR = new Color(null, 150, 150, 150);
  private static final Color BLACK = new Color(null, 0, 0, 0);

  /**
   * The raw preference string, shown in the tooltip and the hint; shortcutKeyCode is its parsed
   * modifiers plus key, compared in the KeyDown handler.
   */
  private String shortcutKeySequence;
  private int shortcutKeyCode;
  private final Searcher<Tag, String> searcher;

  /**
   * Starts set so that user edits reach the modify handler; programmatic text changes are wrapped
   * in textChangeFlag.with(false, ...) and the handler skips them while the flag is not set.
   */
  private final Flag textChangeFlag = new Flag(true);
  private final Map<Control, PaintListener> paintListeners = new HashMap<>();
  private final List<SearchListener<T>> searchListeners = new LinkedList<>();
  /**
   * Tells real input apart from the grey placeholder text, which lives in the same Text; getText
   * returns "" while this is false.
   */
  private boolean hasUserText = false;
  /**
   * True only inside setState; it silences search listeners, proposal updates and the modify
   * handler while tokens and text are rebuilt.
   */
  private boolean isRestoring = false;

  /**
   * Registered in the constructor and removed in the dispose listener, so a changed shortcut
   * preference is picked up without recreating the widget.
   */
  private IPropertyChangeListener preferenceListener =
      new IPropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
          if (event.getProperty().equals("MireMex.CodeCompletionKeySequence")) {
            reloadShortcut(TaggedSearchWidget.this);
          }
        }
      };
  /**
   * Never returns null: a control without a parent maps to itself, so three applications in
   * updateLayout stop at the root rather than failing.
   */
  private static final Function<Composite, Composite> parentOf =
      composite -> {
        Composite parent = composite.getParent();
        return parent == null ? composite : parent;
      };

  /**
   * Builds the token container and input text inside this widget, then the popup shell parented to
   * the enclosing shell, then its hint label and table; the hint is created first so it sits above
   * the table in the popup's one-column grid.
   */
  public TaggedSearchWidget(Composite composite, int style, Searcher<Tag, String> searcher) {
    super(composite, style);
    this.searcher = searcher;

    final GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 2;
    layout.marginHeight = 2;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.horizontalSpacing = SPACING;
    layout.verticalSpacing = SPACING;
    setLayout(layout);

    tokenContainer = createTokenContainer(this);
    inputText = createInputText(this);
    // The popup is a separate Shell rather than a child of this widget, so it can float over other
    // controls and must be disposed explicitly.
    proposalShell = createProposalShell(composite.getShell());
    hintLabel = createHintLabel(proposalShell);
    proposalTable = createProposalTable(proposalShell);

    // Loaded before any key handling so shortcutKeyCode and the tooltip are ready when the field
    // first gets focus.
    loadCompletionShortcut();
    MireMexPreferences.getPreferenceStore().addPropertyChangeListener(preferenceListener);
    proposalShell.layout(true, true);
    this.addMouseTrackListener(
        new MouseTrackAdapter() {
          @Override
          public void mouseEnter(MouseEvent e) {}
        });
    // Disposing this widget does not dispose the popup shell because it is not a child, so it is
    // disposed here together with removing the preference listener.
    this.addDisposeListener(
        new DisposeListener() {
          @Override
          public void widgetDisposed(DisposeEvent e) {
            MireMexPreferences.getPreferenceStore()
                .removePropertyChangeListener(preferenceListener);
            if (!proposalShell.isDisposed()) {
              proposalShell.dispose();
            }
          }
        });
    this.addListener(
        MOVE_EVENT_TYPE,
        new Listener() {
          @Override
          public void handleEvent(Event e) {
            // A hidden popup is not moved; its location is computed again the next time
            // updateProposals shows it.
            if (proposalShell == null
                || proposalShell.isDisposed()
                || !proposalShell.isVisible()) {
              return;
            }
            proposalShell.setLocation(getProposalLocation());
          }
        });

    layout(true);
  }

  @Override
  public void setBackground(Color background) {
    inputText.setBackground(background);
    tokenContainer.setBackground(background);
    super.setBackground(background);
  }

  @Override
  public boolean setFocus() {
    return inputText.setFocus();
  }

  public String getText() {
    return hasUserText ? inputText.getText() : "";
  }

  public Seq<T> getTags() {
    // Values are returned in token order, which is insertion order.
    return new CollectionSeq<>(tokenWidgets).map(TokenTextWidget::getValue);
  }

  public void addSearchListener(SearchListener<T> listener) {
    searchListeners.add(listener);
  }

  public void removeSearchListener(SearchListener<T> listener) {
    searchListeners.remove(listener);
  }

  private Text createInputText(final Composite composite) {
    final Text text = new Text(composite, SWT.SINGLE | SWT.WRAP);
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
    // Shows the placeholder only when focus leaves an empty field and clears it when focus
    // returns; the text is set with the flag cleared so the modify handler does not treat it as
    // user input.
    text.addFocusListener(
        new FocusListener() {
          @Override
          public void focusLost(FocusEvent e) {
            if (hasUserText) {
              return;
            }
            text.setForeground(PLACEHOLDER_COLOR);
            textChangeFlag.with(false, f -> text.setText(ActionLabels.SEARCH_PLACEHOLDER));
          }

          @Override
          public void focusGained(FocusEvent e) {
            if (hasUserText) {
              return;
            }
            text.setForeground(BLACK);
            textChangeFlag.with(false, f -> text.setText(""));
          }
        });
    text.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mouseUp(MouseEvent e) {
            updateProposals(proposalTable);
          }
        });
    text.addListener(
        SWT.KeyDown,
        new Listener() {
          @Override
          public void handleEvent(Event e) {
            // keyCode and stateMask are ORed and compared with modifiers plus natural key, which
            // matches when their bits do not overlap; doit is cleared so the shortcut does not
            // type into the field.
            if ((e.keyCode | e.stateMask) == shortcutKeyCode) {
              updateProposals(proposalTable);
              e.doit = false;
              return;
            }
            switch (e.keyCode) {
              case SWT.CR:
                // Enter accepts only when the popup is visible with a row selected, and is always
                // consumed so the single-line Text never receives it.
                if (proposalShell.isVisible() && proposalTable.getSelectionIndex() != -1) {
                  acceptProposal();
                  proposalShell.setVisible(false);
                }
                e.doit = false;
                break;
              case SWT.BS:
                Point selection = text.getSelection();
                // Only with no selected range and the caret at position 0 does Backspace close the
                // last token; the proposals are refreshed later through asyncExec, after the close
                // handling has run.
                if (selection.x == selection.y && selection.x <= 0) {
                  int size = tokenWidgets.size();
                  if (size == 0) {
                    break;
                  }
                  TokenTextWidget<T> widget = tokenWidgets.get(size - 1);
                  widget.close();
                  getDisplay()
                      .asyncExec(
                          new Runnable() {
                            @Override
                            public void run() {
                              updateProposals(proposalTable);
                            }
                          });
                }
                break;
              case SWT.ARROW_UP:
                if (proposalTable.getItemCount() > 0) {
                  // Wraps upward: with 5 rows, selection 0 gives -1 and moves to row 4; with no
                  // selection, -1 gives -2 and also goes to the last row.
                  int index = proposalTable.getSelectionIndex() - 1;
                  if (index < 0) {
                    index = proposalTable.getItemCount() - 1;
                  }
                  proposalTable.setSelection(index);
                }
                e.doit = false;
                break;
              case SWT.ARROW_DOWN:
                final int itemCount = proposalTable.getItemCount();
                if (itemCount > 0) {
                  // Wraps downward: with 5 rows, no selection (-1) goes to row 0 and row 4 gives 5
                  // % 5 = 0.
                  int index = (proposalTable.getSelectionIndex() + 1) % itemCount;
                  proposalTable.setSelection(index);
                }
                e.doit = false;
                break;
              case SWT.ESC:
                // Escape on an open popup fires the search listeners before hiding it.
                if (proposalShell.isVisible()) {
                  fireSearchListeners();
                }
                proposalShell.setVisible(false);
                e.doit = false;
                break;
              default:
                break;
            }
          }
        });
    text.addModifyListener(
        new ModifyListener() {
          @Override
          public void modifyText(ModifyEvent e) {
            // Programmatic changes and restores stop here; otherwise hasUserText follows whether
            // the field is empty, then listeners and proposals are updated.
            if (!textChangeFlag.isSet() || isRestoring) {
              return;
            }
            hasUserText = !text.getText().isEmpty();
            fireSearchListeners();
            updateProposals(proposalTable);
          }
        });
    // On its first paint the text takes focus and the listener removes itself through the
    // paintListeners map, so this happens once.
    PaintListener paintListener =
        new PaintListener() {
          @Override
          public void paintControl(PaintEvent e) {
            text.setFocus();
            detachPaintListener(text);
          }
        };
    text.addPaintListener(paintListener);
    paintListeners.put(text, paintListener);
    return text;
  }

  /**
   * The map gives back the listener instance registered for the control, which removePaintListener
   * needs.
   */
  private void detachPaintListener(Control control) {
    final PaintListener listener = paintListeners.get(control);
    if (listener != null) {
      control.removePaintListener(listener);
      paintListeners.remove(control);
    }
  }

  private static Shell createProposalShell(Shell shell) {
    // The popup has no trim; the 4 px margins match the 2 * 4 that updateProposals adds to the
    // height.
    final Shell popupShell = new Shell(shell, SWT.NONE);
    final GridLayout popupLayout = new GridLayout(1, false);
    popupLayout.verticalSpacing = 4;
    popupLayout.marginWidth = 4;
    popupLayout.marginHeight = 4;
    popupShell.setBackground(WHITE);
    popupShell.setLayout(popupLayout);
    return popupShell;
  }

  private static Label createHintLabel(Composite composite) {
    final Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
    label.setText(ActionLabels.PROPOSALS_HINT);
    label.setBackground(WHITE);
    label.setForeground(PLACEHOLDER_COLOR);
    label.setFont(Fonts.italicFont);
    label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    return label;
  }

  private Table createProposalTable(final Composite composite) {
    final String[] columnNames = new String[] {"Tag"};

    Table table_ = new Table(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
    final Table table = table_;
    table.setLinesVisible(false);
    for (String columnName : columnNames) {
      final TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(columnName);
    }

    // Every row is erased to white, which keeps the selection look from showing on row
    // backgrounds.
    table.addListener(
        SWT.EraseItem,
        new Listener() {
          @Override
          public void handleEvent(Event e) {
            e.gc.setBackground(WHITE);
            e.gc.fillRectangle(e.getBounds());
          }
        });
    table.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mouseUp(MouseEvent e) {
            final int selectionIndex = table.getSelectionIndex();
            // Clicks below the last row leave no valid selection, and acceptProposal needs one.
            if (selectionIndex < 0 || selectionIndex >= table.getItemCount()) {
              return;
            }
            acceptProposal();
          }
        });
    table.addListener(
        SWT.KeyDown,
        new Listener() {
          @Override
          public void handleEvent(Event event) {
            if (event.keyCode == SWT.ESC) {
              // The composite passed in is the popup shell, so Escape inside the table hides the
              // whole popup.
              composite.setVisible(false);
            }
          }
        });
    return table;
  }

  private Composite createTokenContainer(Composite composite) {
    // The container is created on this widget and holds the tokens in one horizontal row with
    // SPACING between them and no margins.
    final Composite container = new Composite(this, SWT.NONE);
    final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
    final GridData layoutData = fixedLayoutData;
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

  public boolean addTag(T token) {
    if (token == null) {
      return false;
    }

    // Duplicates are found by equals; findAny stops at the first match, so the first matching
    // token is highlighted and nothing is added.
    boolean present =
        findTokenWidgets(token)
            .peek(widget -> widget.highlight(HIGHLIGHT_MILLIS))
            .findAny()
            .isPresent();
    if (present) {
      return false;
    }

    // New tokens are read-only; closing one calls onTokenClosed, which keeps tokenWidgets in step
    // with the visible tokens.
    TokenTextWidget<T> widget = new TokenTextWidget<T>(tokenContainer, SWT.NONE);
    tokenWidgets.add(widget);
    widget.setLayoutData(new RowData(-1, -1));
    widget.addCloseListener(this::onTokenClosed);
    widget.setValue(token);
    widget.setEditable(false);
    fireSearchListeners();
    updateLayout();
    // During setState the proposal refresh is skipped; otherwise it runs through asyncExec after
    // the new token has been laid out.
    if (!isRestoring) {
      getDisplay()
          .asyncExec(
              new Runnable() {
                @Override
                public void run() {
                  updateProposals(proposalTable);
                }
              });
    }
    return true;
  }

  private void onTokenClosed(TokenTextWidget<T> t) {
    // Removes the token from the list, notifies listeners, relayouts, and hides an open popup,
    // whose contents are now out of date.
    tokenWidgets.remove(t);
    fireSearchListeners();
    updateLayout();

    if (proposalShell.isDisposed()) {
      return;
    }
    if (!proposalShell.isVisible()) {
      return;
    }
    proposalShell.setVisible(false);
  }

  private void updateLayout() {
    // Lays out the great-grandparent, sums the token widths and compares the rest of this widget's
    // width with 100 px: for example width 300 with tokens 250 leaves 50, so the grid drops to one
    // column and the text moves below the expanding token row; 150 or more free switches back to
    // two columns.
    Optional.of(this)
        .map(parentOf)
        .map(parentOf)
        .map(parentOf)
        .ifPresent(
            p -> {
              p.layout(true, true);
              GridLayout layout = (GridLayout) getLayout();
              int tokensWidth =
                  tokenWidgets.stream()
                      .map(Control::getBounds)
                      .map(r -> r.width)
                      .reduce(0, Integer::sum);
              int freeWidth = getBounds().width - tokensWidth;
              if (freeWidth < 100) {
                if (layout.numColumns == 2) {
                  layout.numColumns = 1;
                  tokenContainer.setLayoutData(expandingLayoutData);
                }
              } else {
                if (layout.numColumns == 1) {
                  layout.numColumns = 2;
                  tokenContainer.setLayoutData(fixedLayoutData);
                }
              }
              // A second layout pass applies the column and layout data changes made above.
              p.layout(true, true);
            });
  }

  private Stream<TokenTextWidget<T>> findTokenWidgets(T token) {
    return tokenWidgets.stream().filter(tokenWidget -> tokenWidget.getValue().equals(token));
  }

  /**
   * Searches on the word around the caret, or asks for all tags when the caret is not inside a
   * word, then removes tags already shown as tokens; the set returned by the searcher is changed
   * in place.
   */
  private void updateProposals(Table table) {
    if (isRestoring) {
      return;
    }
    final String text = inputText.getText();
    final Point wordBounds = getWordBounds(text, inputText.getCaretPosition());
    table.removeAll();

    Set<Tag> searchResult;
    if (wordBounds.x == wordBounds.y) {
      searchResult = searcher.all();
    } else {
      String searchString = text.substring(wordBounds.x, wordBounds.y);
      searchResult = searcher.find(searchString);
    }
    Set<T> tags = getTags().collect(Collectors.toSet());
    searchResult.removeIf(tag -> tags.contains(tag));
    final int length = searchResult.size();
    if (length == 0) {
      proposalShell.setVisible(false);
      return;
    }

    // A TreeSet without a comparator orders proposals by Tag's natural ordering.
    final SortedSet<Tag> sortedTags = new TreeSet<>(searchResult);
    // Height starts at the hint height plus the popup's top and bottom margins and adds each row:
    // a 20 px hint and three 18 px rows give 20 + 8 + 54 + 4 = 86 before the 650 cap and the
    // platform offset.
    int totalHeight = hintLabel.getBounds().height + 2 * 4;
    final int maxWidth = getBounds().width;

    if (sortedTags.size() == 0) {
      proposalShell.setVisible(false);
      return;
    }

    // Width starts at the hint width, capped by this widget's width, then grows to the widest row;
    // measureHint also puts the shortcut text into the hint label.
    int autocompleteListWidth = Math.min(maxWidth, measureHint(ActionLabels.PROPOSALS_HINT_FORMAT));
    for (Tag tag : sortedTags) {
      final TableItem item = new TableItem(table, SWT.NONE);
      item.setData(tag);
      item.setText(0, tag.getText());
      totalHeight += item.getBounds().height;
      autocompleteListWidth = Math.max(autocompleteListWidth, item.getBounds().width);
    }

    for (TableColumn column : table.getColumns()) {
      column.setWidth(autocompleteListWidth);
    }

    totalHeight += DEFAULT_PADDING;
    autocompleteListWidth += MARGIN;
    int actualHeight = Math.min(650, totalHeight);
    actualHeight += getPlatformOffset();

    final Point location = computeProposalLocation(autocompleteListWidth);
    proposalShell.setBounds(
        location.x, location.y, autocompleteListWidth, actualHeight);
    proposalShell.layout(true, true);
    table.pack();
    proposalShell.setVisible(true);
  }

  private void acceptProposal() {
    // Requires a selected row, which the callers check first; the word under the caret is cut out
    // of the text only when addTag adds a new token.
    TextToken selection = (TextToken) proposalTable.getSelection()[0].getData();
    String text = inputText.getText();
    Point wordBounds = getWordBounds(text, inputText.getCaretPosition());
    String before = text.substring(0, wordBounds.x);
    String after = text.substring(wordBounds.y, text.length());
    if (addTag((T) selection)) {
      textChangeFlag.with(false, f -> inputText.setText(before + after));
      inputText.setSelection(wordBounds.x + 1);
    }
  }

  /**
   * Adds 8 px of popup height only on the platform whose popups are placed off.
   */
  private static int getPlatformOffset() {
    if (FileUtils2.getOperatingSystem() == FileUtils2.PLATFORM_WITH_POPUP_OFFSET) {
      return 8;
    }
    return 0;
  }

  /**
   * Expands left from index - 1 and right from index over letters and digits: for "foo bar" with
   * index 5, the left scan stops at the space (x = 4) and the right scan reaches the end (y = 7),
   * giving "bar"; a caret that is not next to a word gives x == y.
   */
  private static Point getWordBounds(String text, int index) {
    final int length = text.length();
    Point result = new Point(0, length);
    for (int i = index - 1; i >= 0; --i) {
      if (!Character.isLetterOrDigit(text.charAt(i))) {
        result.x = i + 1;
        break;
      }
    }
    for (int i = index; i < length; ++i) {
      if (!Character.isLetterOrDigit(text.charAt(i))) {
        result.y = i;
        break;
      }
    }
    return result;
  }

  private void fireSearchListeners() {
    if (isRestoring) {
      return;
    }
    // Each listener receives this widget; nothing is sent while restoring.
    searchListeners.forEach(l -> l.accept(this));
  }

  public Control getTextWidget() {
    return inputText;
  }

  public void hideProposals() {
    proposalShell.setVisible(false);
  }

  private int measureHint(String hint) {
    hintLabel.setText(String.format(hint, shortcutKeySequence));
    hintLabel.pack();
    return hintLabel.getBounds().width + DEFAULT_PADDING;
  }

  public boolean hasChild(Widget composite) {
    // Compared by identity and including the popup shell and its controls, which are not SWT
    // children of this widget, as well as controls inside each token.
    return composite == tokenContainer
        || composite == proposalShell
        || composite == inputText
        || composite == hintLabel
        || composite == proposalTable
        || tokenWidgets.stream().anyMatch(tokenWidget -> tokenWidget == composite
            || tokenWidget.hasChild(composite));
  }

  public void moved() {
    // Hiding then recomputing moves an open popup to the new caret position, or leaves it hidden
    // if nothing matches any more.
    if (!proposalShell.isDisposed() && proposalShell.isVisible()) {
      proposalShell.setVisible(false);
      updateProposals(proposalTable);
    }
  }

  public State<T> getState() {
    // getText gives "" while the placeholder is shown, so a saved state never holds placeholder
    // text.
    return new State<T>(
        getText(), tokenWidgets.stream().map(TokenTextWidget::getValue).collect(Collectors.toList()));
  }

  public void setState(State<T> state) {
    // isRestoring is cleared in finally so a failure while rebuilding does not leave the widget
    // ignoring input; the layout is refreshed later through asyncExec.
    isRestoring = true;
    try {
      tokenWidgets.forEach(TokenTextWidget::close);
      state.getTags().forEach(this::addTag).force();
      // hasUserText is set directly because the modify handler returns early while isRestoring is
      // true.
      hasUserText = !state.getInput().isEmpty();
      inputText.setText(state.getInput());
    } finally {
      isRestoring = false;
      getDisplay()
          .asyncExec(
              new Runnable() {
                @Override
                public void run() {
                  updateLayout();
                }
              });
    }
  }

  private Point getProposalLocation() {
    // Keeps the current popup width so only the position changes when the widget moves.
    final Rectangle bounds = proposalShell.getBounds();
    return computeProposalLocation(bounds.width);
  }

  private Point computeProposalLocation(final int width) {
    // Only the height of the mapped text bounds is used, as the vertical offset below the text.
    final Rectangle parentBounds = getDisplay().map(getShell(), null, inputText.getBounds());
    final Point textLocation = inputText.toDisplay(0, 0);
    final Point caretLocation = inputText.getCaretLocation();
    int shift;
    // A popup wider than the text is moved left by the difference: text at screen (100, 200), 22
    // px high, caret at 40, popup 300 against text 250 gives shift 50 and location (90, 222).
    if (width > inputText.getBounds().width) {
      shift = width - inputText.getBounds().width;
    } else {
      shift = 0;
    }
    int x = textLocation.x + caretLocation.x - shift;
    int y = textLocation.y + parentBounds.height;
    return new Point(x, y);
  }

  private void loadCompletionShortcut() {
    try {
      // Parses the completion key sequence from the preference store; on a ParseException the
      // error is logged and the previous code, tooltip and sequence are kept.
      shortcutKeySequence = MireMexPreferences.getPreferenceStore().getString("MireMex.CodeCompletionKeySequence");
      KeyStroke keystroke = KeyStroke.getInstance(shortcutKeySequence);
      shortcutKeyCode = keystroke.getModifierKeys() + keystroke.getNaturalKey();
      inputText.setToolTipText(String.format(ActionLabels.SHORTCUT_TOOLTIP_FORMAT, shortcutKeySequence));
    } catch (ParseException e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
          "Error while trying to initialise code completion shortcut", e);
    }
  }

  /**
   * Called by the preference listener whenever the key sequence preference changes.
   */
  static void reloadShortcut(TaggedSearchWidget<?> taggedSearchTextWidget) {
    taggedSearchTextWidget.loadCompletionShortcut();
  }

  /**
   * A snapshot made by getState and given back to setState; the private constructor means only
   * this widget creates one, and the tag list is held as passed in.
   */
  public static final class State<T extends TextToken> {

    private final String input;
    private final List<T> tags;

    private State(String input, List<T> tags) {
      this.input = input;
      this.tags = tags;
    }

    public String getInput() {
      return input;
    }

    public Seq<T> getTags() {
      return new CollectionSeq<>(tags);
    }
  }
};
