package com.miremex.ui;

import org.eclipse.swt.widgets.Widget;

/**
 * Builds status for some {@link Widget} text part if some condition is met.
 */
public abstract class ConditionalWidgetText extends AbstractWidgetStatusProvider {

    private String text;

    public ConditionalWidgetText(String text) {
        this.text = text;
    }

    public ConditionalWidgetText() {}

    public String getText() {
        return text;
    }

    @Override
    protected String describeWidget(Widget widget) {
        // Returns null when the text is hidden; text itself is null when the no-argument
        // constructor was used.
        return (hidesTextFor(widget)) ? null : text;
    }

    /**
     * @return Whether or not to hide current text part for given {@link Widget}.
     */
    protected abstract boolean hidesTextFor(Widget widget);
}
