package com.miremex.ui;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

class LinkHighlightDialog extends Dialog {
	private NamedRanges links;
    /**
     * Both flags are shared by every LinkListener of this dialog. dragging is true between a left
     * press and the next release; skipClick marks that the mouse moved while pressed.
     */
    private boolean dragging            = false;
    private boolean skipClick            = false;

	public LinkHighlightDialog(Shell parentShell) {
		super(parentShell);
	}

	/**Inner listener class to detect a click or space press on a hyperlink in the text
	 */
	protected class LinkListener implements KeyListener, MouseListener, MouseMoveListener, TraverseListener {
		private NamedRanges links;

		public LinkListener(NamedRanges ranges) {
			links = ranges;

		}
		/**When the mouse button is pressed down, record that dragging began
		 */
		public void mouseDown(MouseEvent e) {
			// only intercept left clicks
			// we do not want to trigger events on right click that is meant to show a context menu
			if (e.button != 1)
				return;
			dragging = true;
		}
		/**When the mouse button is released, open the link under the caret unless a drag selection just ended.
		 */
		public void mouseUp(MouseEvent e) {
			dragging = false;
			StyledText text = (StyledText)e.widget;
			int position = text.getCaretOffset();
			// A mouse move between press and release counts as a drag-select, so the link is not
			// opened. Only the hand cursor is restored.
			if (skipClick) {
				skipClick = false;
				if (links != null && links.isInRange(position))
					text.setCursor(Cursors.HAND);
				return;
			}
			// Check if this range is in our canned list of links
			if (links != null && links.isInRange(position)) {
				// This is one of the ranges we found in the url regex.
				// Show a wait cursor while the link is being opened.
				text.setCursor(Cursors.WAIT);
				// The label is the matched URL text, so it is passed to openUrl as it is.
				String label = links.getLabelForIndex(position);
				UiUtils.openUrl(label);
				StyleRange range = findRangeAtSelection(text);
				if (range != null)
					text.setSelectionRange(range.start, range.length);
				text.setCursor( null );
			}
		}
		/**While dragging, reset the cursor and mark the next mouse up as the end of a selection
		 * rather than a click. Otherwise show a hand cursor over links.
		 */
		public void mouseMove(MouseEvent e) {
			// Only the first move of a drag clears the cursor, because skipClick is already set on
			// later moves.
			if (dragging) {
				if (!skipClick) {
					StyledText text = (StyledText)e.widget;
					text.setCursor(null);
				}
				skipClick = true;
				return;
			}
			StyledText text = (StyledText)e.widget;
			int position = -1;
			try {
				position = text.getOffsetAtLocation(new Point(e.x, e.y));
			} catch (IllegalArgumentException ex) {
				// The location is not over a character; the position stays -1
			}
			// Off-text locations make getOffsetAtLocation throw, and the catch above turns that
			// into -1.
			if (position == -1)
				text.setCursor(null);
			else {
				if (links != null && links.isInRange(position))
					text.setCursor(Cursors.HAND);
				else
					text.setCursor(null);
			}
		}
		/**Handle pressing tab. Repeated tab or shift-tab presses move the selection from one
		 * hyperlink to the next or previous one, wrapping around at the ends of the text.
		 */
		public void keyTraversed(TraverseEvent e) {
			StyledText text = (StyledText)e.widget;
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
				// Escape keeps its default traversal so it can still close the dialog.
				e.doit = true;	// Let escape perform its default traversal.
				break;
			case SWT.TRAVERSE_TAB_PREVIOUS:
		        Point selection = text.getSelection();
		        // A caret at offset 0 is moved to the end, so shift-tab wraps round to the last
		        // link.
		        if (selection.x == 0 && selection.y == 0) {
					// Start the selection at the very end of the text
					text.setSelection(text.getCharCount());
				}
				StyleRange range = findPreviousRange(text);
				// With no link before the selection, detail is left unchanged. The caret goes to
				// the end and normal focus traversal takes place.
				if (range == null) {
			        text.setSelection(text.getCharCount());
			        e.doit = true;
			        break;
				}
				text.setSelectionRange(range.start, range.length);
				// Now the next tab press will select the next-to-last range, etc.
				// Once the selection hits the begining, this method will reset this to the end
				e.doit = true;	// Quit paying attention to tabs
				// Detail 0 (SWT.TRAVERSE_NONE) cancels focus traversal, so focus stays in the text
				// and only the link selection moves.
				e.detail = 0;
				break;
			case SWT.TRAVERSE_TAB_NEXT:
		        Point selection2 = text.getSelection();
		        int length = text.getCharCount();
		        // A caret at the very end is moved to offset 0, so tab wraps round to the first
		        // link.
		        if (selection2.x == length && selection2.y == length) {
					// Start the selection at the very start of the text
					text.setSelection(0);
				}
				StyleRange range2 = findNextRange(text);
				if (range2 == null) {
		            text.setSelection(0);
		            e.doit = true;
		            break;
				}
		        text.setSelectionRange(range2.start, range2.length);
				// Now the next tab press will select the 2nd link, etc.
				// Once the selection hits the end, this method will reset this to the begining
				e.doit = true;	// Quit paying attention to tabs
				e.detail = 0;
				break;
			default:
				break;
			}
		}
		/**Handle pressing the space bar or enter key. Trigger the hyperlink selected.
		 */
		public void keyPressed(KeyEvent e) {
			StyledText text = (StyledText)e.widget;
			if (e.character != ' ' && e.character != SWT.CR)
				return;
			if (links == null)
				return;

			Point p = text.getSelection();
			// Checks one past the selection start. A link that tab selected starting at its first
			// character is tested at its second character.
			int offset = p.x + 1;
			if (links.isInRange(offset)) {
				text.setCursor(Cursors.WAIT);
				String label = links.getLabelForIndex(offset);
				// Open the link
				UiUtils.openUrl(label);
				StyleRange range = findRangeAtSelection(text);
				if (range != null)
					text.setSelectionRange(range.start, range.length);
				text.setCursor( null );
			}
		}
		public void keyReleased(KeyEvent e) { }
		public void mouseDoubleClick(MouseEvent e) {}

	}

	/**Attach the "listener" detection/response logic
	 */
	protected void attachListeners(StyledText widget, NamedRanges linksToUse) {
		LinkListener listener = new LinkListener(linksToUse);
		widget.addMouseListener(listener);
		widget.addMouseMoveListener(listener);
		widget.addTraverseListener(listener);
		widget.addKeyListener(listener);
	}

	protected NamedRanges getLinks() {
		return links;
	}

	/**Set the hyperlinks for a viewer
	 * @param linksToUse
	 */
	protected void setLinks(NamedRanges linksToUse) {
		links = linksToUse;
	}

	/**Apply a bold font style to the given {start, length} ranges of the text
	 */
	protected void underlineRanges(StyledText widget, int[][] textRanges) {
		for (int i = 0; i < textRanges.length; i++) {
			StyleRange range = new StyleRange(
					textRanges[i][0],
					textRanges[i][1],
					null /*fg*/, null /*bg*/, SWT.BOLD);
			widget.setStyleRange(range);
		}
	}

	/**Color the given {start, length} ranges of the text with the hyperlink color
	 */
	protected void applyLinkColor(StyledText widget, int[][] textRanges) {
		Color color = JFaceColors.getHyperlinkText(widget.getShell().getDisplay());
		for (int i = 0; i < textRanges.length; i++) {
			StyleRange styledText = new StyleRange(
					textRanges[i][0],
					textRanges[i][1],
					color, null/*bg*/);
			widget.setStyleRange(styledText);
		}
	}


	/**Find the single style range, if any, matching the currently selected range
	 * @param widget
	 * @return Selected range, if it matches a StyleRange, or null if no match
	 */
	protected StyleRange findRangeAtSelection(StyledText widget) {
		StyleRange[] ranges = widget.getStyleRanges();
		int end = widget.getSelection().y;
		int start = widget.getSelection().x;
		for (int i = 0; i < ranges.length; i++) {
			// The match must hold the whole selection. With a range starting at 10 of length 5, a
			// selection of 11..14 matches and 9..12 does not.
			if (start >= ranges[i].start && end <= ranges[i].start + ranges[i].length)
				return ranges[i];
		}
		return null;
	}

	/**Find the next range following the currently selected range
	 * @param widget
	 * @return Next range following the current selection, or null if no match
	 */
	protected StyleRange findNextRange(StyledText widget) {
		StyleRange[] styleRanges = widget.getStyleRanges();
		int selectionEnd = widget.getSelection().y;
		for (int i = 0; i < styleRanges.length; i++) {
			// Returns the first range starting at or after the selection end. When 10..15 is
			// selected, a range starting at 15 is found, but the selected range itself is not.
			if (styleRanges[i].start >= selectionEnd) {
				return styleRanges[i];
			}
		}
		return null;
	}

	/**Find the previous range preceding the currently selected range
	 * @param widget
	 * @return Previous range preceding the current selection, or null if no match
	 */
	protected StyleRange findPreviousRange(StyledText widget) {
		StyleRange[] styleRanges = widget.getStyleRanges();
		int selectionStart = widget.getSelection().x;
		for (int i = styleRanges.length - 1; i > -1; i--) {
			// The range's last character must lie before the selection start. For start 10 and
			// length 5 (last offset 14), the selection must start at 15 or later. Going backwards
			// returns the nearest such range.
			if (styleRanges[i].start + styleRanges[i].length - 1 < selectionStart) {
				return styleRanges[i];
			}
		}
		return null;
	}

	/**
	 * Only http or https links match. The host and the suffix must be lower case, because the
	 * pattern has no case-insensitive flag.
	 */
	private static Pattern urlPattern = Pattern.compile("https?:\\/\\/([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w\\.-]*)*\\/?");
	/**Parse hyperlinks from the text. Hyperlinks start out as ranges in the text, and have implicit names.
	 * Currently, the urls are both the ranges and their names.
	 * @param from
	 * @return Collection of ranges and names for the text
	 */
	protected NamedRanges parseLinks(String from) {
		Matcher m = urlPattern.matcher(from);
		ArrayList<int[]> indexes = new ArrayList<int[]>();
		ArrayList<String> labels = new ArrayList<String>();
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			int[] range = new int[] {start, end - start};
			indexes.add(range);
			String label = m.group();
			labels.add(label);
		}
		// indexes and labels are parallel arrays in match order. Text with no URL gives two empty
		// arrays.
		return new NamedRanges(from,
				indexes.toArray(new int[indexes.size()][2]),
				labels.toArray(new String[labels.size()])
			);
	}
}
