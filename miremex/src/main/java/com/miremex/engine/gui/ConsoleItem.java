/*
 * Mutable record of one console text fragment and its color; the two-argument constructor leaves
 * id at 0.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class ConsoleItem {
    public int id;
    public String text;
    public String color;

    public ConsoleItem() {
    }

    public ConsoleItem(String theText, String theColor) {
        text = theText;
        color = theColor;
    }
}
