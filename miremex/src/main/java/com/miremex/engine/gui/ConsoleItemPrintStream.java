package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ExceptionFactory;

import java.awt.Color;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Print stream that is able to set color properly.
 */
@MireMexInternalAPI
public class ConsoleItemPrintStream extends ColorPrintStreamBase {
    private final ColorSink target;
    private final PrintStream printStream;

    ConsoleItemPrintStream(PrintStream delegate, ColorSink theTarget) {
        // createPrintStream must be static: it runs inside the super call, before target and
        // printStream are assigned.
        super(delegate, createPrintStream(theTarget), delegate);
        printStream = delegate;
        target = theTarget;
    }

    /**
     * If passed print stream is an instance of {@link ConsoleItemPrintStream},
     * invokes {@link ColorSink#setColor(Color)} on it with a specified {@code color}.
     * Otherwise, does nothing.
     */
    @MireMexInternalAPI
    static public void setColor(PrintStream ps, Color color) {
        // Any other stream type is ignored without error, so callers can pass any PrintStream.
        if (ps instanceof ConsoleItemPrintStream) {
            ((ConsoleItemPrintStream) ps).target.setColor(color);
        }
    }

    /**
     * If passed print stream is an instance of {@link ConsoleItemPrintStream},
     * sets {@link ColorSink#setColor(Color)} and returns previous color of it.
     * Otherwise, returns {@code null} immediately.
     */
    @MireMexInternalAPI
    static public Color getColorAndSet(PrintStream ps, Color color) {
        if (ps instanceof ConsoleItemPrintStream) {
            ColorSink colorSink = ((ConsoleItemPrintStream) ps).target;
            // Read before overwriting so the caller can restore it later. A null return means the
            // stream holds no color.
            Color prevColor = colorSink.getColor();
            colorSink.setColor(color);
            return prevColor;
        } else {
            return null;
        }
    }

    /**
     * Sets color of the text that follows
     */
    public void setColor(Color color) {
        target.setColor(color);
    }

    private static PrintStream createPrintStream(ColorSink target) {
        try {
            // Autoflush is off. UTF-8 is always supported by Java, so the checked exception is
            // caught only because this constructor declares it.
            return new PrintStream(target, false, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw ExceptionFactory.wrap(e);
        }
    }

    PrintStream getPrintStream() {
        return printStream;
    }
}
