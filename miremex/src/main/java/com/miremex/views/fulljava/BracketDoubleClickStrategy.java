package com.miremex.views.fulljava;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Even indexes of BRACKET_PAIRS hold opening characters and the next odd index holds the matching
 * closer. The double quote is both opener and closer, so quoted text is matched without nesting.
 */
class BracketDoubleClickStrategy implements ITextDoubleClickStrategy {
	/** The text viewer. */
	protected ITextViewer viewer;

	/** The caret's position. */
	protected int caretOffset;
	/** The start position of the selection. */
	protected int startOffset;
	/** The end position of the selection. */
	protected int endOffset;

	/** The bracket characters. */
	protected static char[] BRACKET_PAIRS = { '{', '}', '(', ')', '[', ']',
			'\"', '\"' };

	public BracketDoubleClickStrategy() {
	}

	/*
	 * * @see ITextDoubleClickStrategy#doubleClicked
	 */
	public void doubleClicked(ITextViewer v) {
		// Only the start of the current selection is used as the caret. A negative start leaves
		// the selection untouched.
		caretOffset = v.getSelectedRange().x;
		if (caretOffset < 0) { return; }
		this.viewer = v;
		// Bracket matching comes first. Word selection runs only when no bracket pair is found
		// around the caret.
		if (!selectBracketPair()) { selectWord(); }
	}

	/*
	 * Find bracket pair.
	 */
	protected boolean findBracketPair() {

		// An index equal to the array length means no bracket was seen on that side. Both offsets
		// stay -1 unless a full pair is found. At offset 0 or at the document end, the missing side
		// counts as no bracket.
		int openIndex = BRACKET_PAIRS.length;
		int closeIndex = BRACKET_PAIRS.length;
		this.startOffset = -1;
		this.endOffset = -1;

		try {
			IDocument document = viewer.getDocument();

			// look left & right
			char ch = caretOffset > 0 ? document.getChar(caretOffset - 1) : 0;
			char ch2 = caretOffset < document.getLength() ? document.getChar(caretOffset) : 0;
			for (int j = 0; j < BRACKET_PAIRS.length; j = j + 2) {
				if (ch == BRACKET_PAIRS[j]) {
					startOffset = caretOffset - 1;
					openIndex = j;
				}
			}

			// A quote matches in both loops because it sits at an even and at an odd index.
			for (int j = 1; j < BRACKET_PAIRS.length; j = j + 2) {
				if (ch2 == BRACKET_PAIRS[j]) {
					endOffset = caretOffset;
					closeIndex = j;
				}
			}

			// When both sides hold brackets, the left opener is used only if its pair comes
			// earlier in BRACKET_PAIRS than the right closer; otherwise the closer is matched
			// backwards. If the chosen search fails, the other side is not tried.
			if (startOffset > -1 && openIndex < closeIndex) {
				endOffset = findClosingBracket(startOffset, ch,
						BRACKET_PAIRS[openIndex + 1], document);
				if (endOffset > -1) { return true; }
				startOffset = -1;
				return false;
			} else if (endOffset > -1) {
				startOffset = findOpeningBracket(endOffset,
						BRACKET_PAIRS[closeIndex - 1], ch2, document);
				if (startOffset > -1) { return true; }
				endOffset = -1;
				return false;
			}

		} catch (BadLocationException x) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), x);
		}

		return false;
	}

	/*
	 * Find word.
	 */
	protected boolean findWord() {
		IDocument doc = viewer.getDocument();

		try {

			int pos;

			// search word start
			pos = Math.min(caretOffset, doc.getLength() - 1);
			char c = 0;
			// Scans left starting at the caret character itself, or at the last character when the
			// caret is at the document end. startOffset ends on the first
			// non-identifier character before the word, or -1 at the document start.
			while (pos >= 0) {
				c = doc.getChar(pos);
				if (!Character.isJavaIdentifierPart(c)) {
					break;
				}
				--pos;
			}
			startOffset = pos;

			// search word end
			pos = caretOffset;
			int length = doc.getLength();
			while (pos < length) {
				c = doc.getChar(pos);
				if (!Character.isJavaIdentifierPart(c)) {
					break;
				}
				++pos;
			}
			// endOffset is the first non-identifier position, so both ends are exclusive. In "a
			// foo b" with caret 3, start is 1 and end is 5.
			endOffset = pos;

			return true;

		} catch (BadLocationException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		return false;
	}

	/*
	 * Find the closing bracket.
	 */
	protected int findClosingBracket(int pos, char openBracket,
			char closeBracket, IDocument doc) throws BadLocationException {
		// Nesting depth starts at 1 for the bracket at pos. Returns the offset of the matching
		// closer, or -1. For "(a(b)c)" with pos 0, depth becomes 2 at 2, 1 at 4 and 0 at 6, so 6
		// is returned.
		int brackets = 1;
		int length = doc.getLength();

		pos = pos + 1;
		while (pos < length && brackets > 0) {
			char cur = doc.getChar(pos);
			if (cur == openBracket && openBracket != closeBracket) {
				++brackets;
			} else if (cur == closeBracket) {
				--brackets;
			}
			++pos;
		}

		if (brackets == 0) { return pos - 1; }

		return -1;
	}

	/*
	 * Find the opening bracket.
	 */
	protected int findOpeningBracket(int pos, char openBracket,
			char closeBracket, IDocument doc) throws BadLocationException {
		// Works like findClosingBracket but scans leftwards, returning the matching opener's
		// offset or -1.
		int brackets = 1;

		pos = pos - 1;
		while (pos >= 0 && brackets > 0) {
			char cur = doc.getChar(pos);
			if (cur == closeBracket && openBracket != closeBracket) {
				++brackets;
			} else if (cur == openBracket) {
				--brackets;
			}
			--pos;
		}

		if (brackets == 0) { return pos + 1; }

		return -1;
	}

	/*
	 * Select bracket pair at current offset.
	 */
	protected boolean selectBracketPair() {
		if (findBracketPair()) {
			if (startOffset == endOffset) {
				viewer.setSelectedRange(startOffset, 0);
			} else {
				// The brackets themselves are excluded: for "(abc)" at offsets 0..4 this selects
				// offset 1, length 3.
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset
						- 1);
			}

			return true;
		}

		return false;
	}

	/*
	 * Select word at current offset.
	 */
	protected void selectWord() {
		if (findWord()) {
			// Start equals end only when the caret character is not an identifier part. The caret
			// then gets an empty selection.
			if (startOffset == endOffset) {
				viewer.setSelectedRange(startOffset, 0);
			} else {
				// With exclusive ends 1 and 5, the selection is offset 2, length 3.
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset
						- 1);
			}
		}
	}
}
