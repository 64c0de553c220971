package com.miremex.engine.gui;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * While started, copies what the model prints to System.out (black) and System.err (red) to
 * the console of the experiment's window; the frames take the new console items at most once
 * per period.
 */
public class ConsoleUpdateThrottle {

	private final long periodMillis;
	private final ColorSink out = new ColorSink(Color.BLACK);
	private final ColorSink err = new ColorSink(Color.RED);
	private PrintStream originalOut;
	private PrintStream originalErr;
	private long lastUpdateMillis;

	public ConsoleUpdateThrottle(long periodMillis) {
		this.periodMillis = periodMillis;
	}

	public synchronized boolean isStarted() {
		return originalOut != null;
	}

	public synchronized void start() {
		if (isStarted())
			return;
		originalOut = System.out;
		originalErr = System.err;
		System.setOut(new ConsoleItemPrintStream(originalOut, out));
		System.setErr(new ConsoleItemPrintStream(originalErr, err));
	}

	public synchronized void stop() {
		if (!isStarted())
			return;
		System.setOut(originalOut);
		System.setErr(originalErr);
		originalOut = originalErr = null;
	}

	/**
	 * @return the console items printed since the last update, or null when the last update
	 *         is less than a period ago or nothing was printed
	 */
	public synchronized ConsoleItem[] getConsoleUpdate() {
		long now = System.currentTimeMillis();
		if (now - lastUpdateMillis < periodMillis)
			return null;
		lastUpdateMillis = now;
		List<ConsoleItem> items = new ArrayList<>(Arrays.asList(out.takeItems()));
		items.addAll(Arrays.asList(err.takeItems()));
		return items.isEmpty() ? null : items.toArray(new ConsoleItem[0]);
	}
}
