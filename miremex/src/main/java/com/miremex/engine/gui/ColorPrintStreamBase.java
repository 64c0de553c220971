package com.miremex.engine.gui;

import java.io.PrintStream;

/**
 * A print stream that writes everything both to the stream it replaces and to a second stream
 * (the console of the experiment's window).
 */
public class ColorPrintStreamBase extends PrintStream {

	private final PrintStream copy;

	/**
	 * @param out      the stream it replaces (System.out or System.err)
	 * @param copy     the stream that receives a copy of the output
	 * @param original the stream that is restored when this one is taken away
	 */
	protected ColorPrintStreamBase(PrintStream out, PrintStream copy, PrintStream original) {
		super(out, true);
		this.copy = copy;
	}

	@Override
	public void write(int b) {
		super.write(b);
		copy.write(b);
	}

	@Override
	public void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		copy.write(buf, off, len);
	}

	@Override
	public void flush() {
		super.flush();
		copy.flush();
	}
}
