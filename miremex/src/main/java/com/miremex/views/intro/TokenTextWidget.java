/*
 * Shows a token's text in a one-line editable field beside a small close link, and recolors the
 * whole widget from a state bitmask. Typing in the field fires edit listeners. Clicking the link
 * disposes the widget and afterwards notifies close listeners. Hovering the link and timed
 * highlighting set bits in stateFlags. The panel, the field and the link each have a ColorSet in
 * colorsByControl, and the colors applied are the pair indexed by the current stateFlags value.
 */
package com.miremex.views.intro;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * <b>Token Text Widget</b>
 * 
 * The widget contains a text field and a close button in a single line.
 * The text field is a normal editable text field, and the close button is a link (an X symbol),
 * which the user can press to trigger close listeners.
 * 
 */
public class TokenTextWidget<T extends TextToken> extends Composite {

	/**
	 * A null device makes SWT use the default display; being static, these colors are shared by
	 * every instance of the widget.
	 */
	private static final Color DEFAULT_BACKGROUND = new Color(null, 225, 225, 225);

	private static final Color accentBlue = new Color(null, 0, 100, 200);
	private static final Color borderGray = new Color(null, 200, 200, 200);
	private static final Color darkBlue = new Color(null, 0, 50, 100);
	private static final Color black = new Color(null, 0, 0, 0);
	private static final Color white = new Color(null, 255, 255, 255);
	
	private static final Color midGray = new Color(null, 150, 150, 150);
	private static final Color darkRed = new Color(null, 50, 0, 0);
	private static final Color lightBlue = new Color(null, 200, 225, 255);
	private static final Color pureWhite = new Color(null, 255, 255, 255);

	/**
	 * Bit flags combined in stateFlags; HIGHLIGHT|HOVER gives 3, so the four possible states index
	 * ColorSet arrays at 0 to 3.
	 */
	static private final int STATE_NORMAL = 0;
	static private final int STATE_HIGHLIGHT = 1;
	static private final int STATE_HOVER = 2;
	
	

	/**
	 * Current bitmask of STATE_HIGHLIGHT and STATE_HOVER, changed only through updateState.
	 */
	private int stateFlags = STATE_NORMAL;
	
	private static class ColorPair {
		Color background;
		Color foreground;
		
		ColorPair(Color background, Color foreground) {
			this.background = background;
			this.foreground = foreground;
		}
	}
	
	private static class ColorSet {
		
		/**
		 * Indexed directly by the state bitmask, so a length of 4 covers every combination of the
		 * two flags.
		 */
		final ColorPair[] pairs = new ColorPair[4];
		
		ColorSet(ColorPair normal, ColorPair highlight, ColorPair hover, ColorPair hoverHighlight) {
			this.pairs[STATE_NORMAL] = normal;
			this.pairs[STATE_HIGHLIGHT] = highlight;
			this.pairs[STATE_HOVER] = hover;
			this.pairs[STATE_HIGHLIGHT | STATE_HOVER] = hoverHighlight;
		}
		
		/**
		 * An out-of-range state gives null, which colorApplier treats as leaving the control's
		 * colors unchanged.
		 */
		ColorPair pairAt(int state) {
			if(state>=0 && state<pairs.length) {
				return pairs[state];
			}
			else return null;
		}
		
	}
	
	
	/**
	 * One ColorSet per recolored control: the panel itself, the text field and the close link.
	 */
	private final Map<Control, ColorSet> colorsByControl = new HashMap<>(3);

	private final Text textField;

	private final Hyperlink closeLink;
	
	private T value;
	
	private final List<CloseListener<T>> closeListeners = new LinkedList<>();
	private final List<EditListener<T>> editListeners = new LinkedList<>();

	public TokenTextWidget(Composite parent, int style) {
		
		super(parent, style);
		
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.spacing = 2;
		
		setLayout(layout);
		
		// The children must exist before the color sets below, which use them as map keys.
		this.textField = createTextField(this);
		this.closeLink = createCloseLink(this);
		
		// Initialize colors		
		ColorPair normalPanelPair = new ColorPair(DEFAULT_BACKGROUND, black);
		ColorPair highlightPanelPair = new ColorPair(accentBlue, white);
		
		ColorPair normalFieldPair = new ColorPair(DEFAULT_BACKGROUND, black);
		ColorPair highlightFieldPair = new ColorPair(accentBlue, white);
		
		ColorPair normalButtonPair = new ColorPair(DEFAULT_BACKGROUND, midGray);
		ColorPair hoverButtonPair = new ColorPair(accentBlue, lightBlue);
		ColorPair highlightButtonPair = new ColorPair(borderGray, darkRed);	
		ColorPair hoverHighlightButtonPair = new ColorPair(darkBlue, pureWhite);
		
		// ColorSet arguments run normal, highlight, hover, hover plus highlight; the panel and
		// field get identical sets, so both show the same colors in every state.
		colorsByControl.put(this, new ColorSet(normalPanelPair, highlightPanelPair, normalFieldPair, highlightFieldPair));
		colorsByControl.put(textField, new ColorSet(normalPanelPair, highlightPanelPair, normalFieldPair, highlightFieldPair));
		colorsByControl.put(closeLink, new ColorSet(normalButtonPair, hoverButtonPair, highlightButtonPair, hoverHighlightButtonPair));

		// stateFlags starts at STATE_NORMAL, so this applies the normal pairs to all three
		// controls.
		refreshColors();
		
	}

	
	private Text createTextField(Composite parent) {
		final Text text = new Text(parent, SWT.SINGLE);
		RowData textLayout = new RowData(SWT.DEFAULT, SWT.DEFAULT);
		text.setLayoutData(textLayout);

        text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				
				// Runs for every change to the text, including the one setValue makes through
				// setText.
				fireEditListeners();
				
			}
        });

		return text;
	}

	
	private Hyperlink createCloseLink(Composite parent) {
		Hyperlink link = new Hyperlink(parent, SWT.NONE);
		link.setText(" ✖ ");
		link.setUnderlined(false);
		RowData linkLayout = new RowData(SWT.DEFAULT, SWT.DEFAULT);
		link.setLayoutData(linkLayout);
		link.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkEntered(HyperlinkEvent e) {
				// Hover recolors only the link, not the panel or field.
				setHovered(true);
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
				setHovered(false);
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				close();
			}

		});

		return link;
	}
	
	
	/**
	 * value must be non-null because its text is read at once; setText then fires the edit
	 * listeners through the field's modify listener.
	 */
	public void setValue(T value) {
		this.value = value;
		textField.setText(value.getText());
	}
	
	
	public T getValue() {
		return value;
	}
	
	
	public void addEditListener(EditListener<T> listener) {
		editListeners.add(listener);
	}


	public void removeEditListener(EditListener<T> listener) {
		editListeners.remove(listener);
	}
	
	
	
	private void fireEditListeners() {
		// Listeners receive the widget itself and read its state through it.
		editListeners.forEach(l->l.accept(this));
	}
	
	
	
	public void addCloseListener(CloseListener<T> listener) {
		closeListeners.add(listener);
	}


	public void removeCloseListener(CloseListener<T> listener) {
		closeListeners.remove(listener);
	}

	
	private void fireCloseListeners() {
		closeListeners.forEach(l->l.accept(this));
	}

	
	public void close() {
        if(isDisposed()) {
            return;
        }
        // The display has to be taken before dispose, since SWT rejects getDisplay on a disposed
        // widget; a second close returns early above.
        Display display = getDisplay();
        dispose();
		// Close listeners run later on the UI thread, after disposal, so the widget they receive
		// is already disposed.
		display.asyncExec(
				new Runnable() {
					@Override
					public void run() {
						fireCloseListeners();
					}
				}
		);
	}
	
	
	
	public void setEditable(boolean editable) {
		textField.setEditable(editable);
	}
	

	
	/**
	 * Turns the highlight on at once and off after durationMillis, waiting on a separate thread so
	 * the UI thread is not blocked.
	 */
	public void highlight(long durationMillis) {
        
        final Display display = getDisplay();
        final TokenTextWidget widget = TokenTextWidget.this;
        
        setHighlighted(true);
        
        Runnable delay = new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt ends the wait early; the finally block still schedules the
                    // highlight's removal.
                    Thread.sleep(durationMillis);
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
                finally {
                    // The display or the widget may be disposed during the wait, so both are
                    // checked before use.
                    if(display.isDisposed()) {
                        return;
                    }
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if(widget.isDisposed()) {
                                return;
                            }
                            widget.setHighlighted(false);
                        }
                    });
                }
            }
        };
        
        Thread thread = new Thread(delay);
        thread.start();
        
	}
	
	
	private void setHovered(boolean hovered) {
		updateState(STATE_HOVER, hovered);
		applyColors(closeLink);
	}


	private void setHighlighted(boolean highlighted) {
		updateState(STATE_HIGHLIGHT, highlighted);
		// Highlight affects all three controls, so every one is recolored.
		refreshColors();
	}
	
	
	private void updateState(int flag, boolean value) {
		// Example: setting HOVER on state 1 gives 3; clearing HIGHLIGHT from 3 leaves 2.
		if(value) stateFlags |= flag;
		else stateFlags &= ~flag;
	}
	
	
	/**
	 * Reads stateFlags at the moment it runs, so it always applies the current state; a missing
	 * set or pair leaves the control as it is.
	 */
	private final BiConsumer<Control, ColorSet> colorApplier = new BiConsumer<Control, ColorSet>() {
		@Override
		public void accept(Control control, ColorSet colors) {
			if(control==null || colors==null) return;
			ColorPair colorPair = colors.pairAt(stateFlags);
			if(colorPair==null) return;
			control.setBackground(colorPair.background);
			control.setForeground(colorPair.foreground);
		}
	};
	
	
	private void applyColors(Control control) {
		colorApplier.accept(control, colorsByControl.get(control));
	}
	
	
	private void refreshColors() {
		colorsByControl.forEach(colorApplier);		
	}
	
	
	/**
	 * Only the two direct children count; the widget itself gives false.
	 */
	public boolean hasChild(Widget widget) {
		if(widget==textField || widget==closeLink) return true;
		else return false;
	}
	
	
	public interface EditListener<T extends TextToken> extends Consumer<TokenTextWidget<T>> {
		
	}
	
	public interface CloseListener<T extends TextToken> extends Consumer<TokenTextWidget<T>> {
		
	}
	
}
