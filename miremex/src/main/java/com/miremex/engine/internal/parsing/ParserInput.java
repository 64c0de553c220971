package com.miremex.engine.internal.parsing;

/**
 * Text being read, with the position reached.
 */
public class ParserInput {

	private final String text;
	private int position;

	public ParserInput(String text) {
		this.text = text;
	}

	public int getPosition() {
		return position;
	}

	/** The text from the position on */
	public String getRemaining() {
		return text.substring(position);
	}

	/** Moves the position on by the given number of characters */
	public void advance(int count) {
		position += count;
	}
}
