package com.miremex.engine.gui;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the console output of the model as items of text, each in one color, for the
 * console of the experiment's window.
 */
public class ColorSink extends OutputStream {

	private final Color defaultColor;
	private Color color;
	private final ByteArrayOutputStream text = new ByteArrayOutputStream();
	private final List<ConsoleItem> items = new ArrayList<>();

	public ColorSink(Color defaultColor) {
		this.defaultColor = defaultColor;
		this.color = defaultColor;
	}

	public synchronized Color getColor() {
		return color;
	}

	/**
	 * The text that follows is in this color; null gives the default color
	 */
	public synchronized void setColor(Color color) {
		Color c = color != null ? color : defaultColor;
		if (!c.equals(this.color)) {
			endItem();
			this.color = c;
		}
	}

	@Override
	public synchronized void write(int b) {
		text.write(b);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		text.write(b, off, len);
	}

	private void endItem() {
		if (text.size() > 0) {
			items.add(new ConsoleItem(new String(text.toByteArray(), StandardCharsets.UTF_8),
					String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue())));
			text.reset();
		}
	}

	/**
	 * @return the items written since the last call
	 */
	public synchronized ConsoleItem[] takeItems() {
		endItem();
		ConsoleItem[] r = items.toArray(new ConsoleItem[0]);
		items.clear();
		return r;
	}
}
