package com.miremex.views.fulljava;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Caret;

/**
 * The carets of the Java editor's text: a line for inserting and, in overwrite mode (toggled by
 * the Insert key), a block as wide as an average character.
 */
final class CodeUtils {

	private CodeUtils() {
	}

	/**
	 * @return the block caret shown while typing overwrites the text
	 */
	static Caret createInsertCaret(StyledText text) {
		GC gc = new GC(text);
		int width = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		gc.dispose();
		return caret(text, width);
	}

	/**
	 * @return the line caret shown while typing inserts text
	 */
	static Caret createNormalCaret(StyledText text) {
		return caret(text, 1);
	}

	private static Caret caret(StyledText text, int width) {
		Caret caret = new Caret(text, 0);
		caret.setSize(width, text.getLineHeight());
		caret.setFont(text.getFont());
		return caret;
	}
}
