/*
 * A text token with a name, display text and two SWT colours. Tags sort by text and then by name,
 * but equality and hashing use the name alone. Colours passed in are copied into new Color objects
 * that the tag owns and frees in dispose, while the shared grey defaults are skipped there.
 */
package com.miremex.views.intro;

import org.eclipse.swt.graphics.Color;

public class Tag implements TextToken, Comparable<Tag> {

    private static final Color DEFAULT_BACKGROUND = new Color(null, 225, 225, 225);
    private static final Color DEFAULT_FOREGROUND = new Color(null, 95, 95, 95);

    private final String name;

    private final String text;

    private final Color background;

    private final Color foreground;

    private boolean disposed = false;

    public Tag(String name) {
        this(name, name, DEFAULT_BACKGROUND, DEFAULT_FOREGROUND);
    }

    public Tag(String name, String text, Color background, Color foreground) {
        // A null name or text becomes an empty string, and both are trimmed, so " a " and "a" give
        // equal tags.
        this.name = name == null ? "" : name.trim();
        this.text = text == null ? "" : text.trim();
        this.background = background == null ? DEFAULT_BACKGROUND : new Color(null, background.getRGB());
        this.foreground = foreground == null ? DEFAULT_FOREGROUND : new Color(null, foreground.getRGB());
    }

    public String getName() {
        return name;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Color getBackground() {
        return background;
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    @Override
    public int compareTo(Tag o) {
        // Displayed text decides the order first and the name breaks ties, so two tags with the
        // same text but different names stay distinct in a TreeSet.
        int result = text.compareTo(o.text);
        if (result != 0)
            return result;
        return name.compareTo(o.name);
    }

    public void dispose() {
        // The flag turns repeated calls into no-ops, and the identity checks keep the shared
        // default colours alive for every other tag.
        if (disposed)
            return;
        if (this.background != DEFAULT_BACKGROUND)
            this.background.dispose();
        if (this.foreground != DEFAULT_FOREGROUND)
            this.foreground.dispose();
        disposed = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Tag))
            return false;
        // Only the name is compared, which matches hashCode, so text and colours do not affect
        // equality.
        return ((Tag) obj).getName().equals(getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
    
}
