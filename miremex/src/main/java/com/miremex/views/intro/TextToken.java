package com.miremex.views.intro;

import org.eclipse.swt.graphics.Color;

/**
 * An abstraction for a text token that is shown in a TaggedWidget.
 */
public interface TextToken {
    
    /**
     * Text shown for the token in the tag list and in the suggestion table.
     */
    public String getText();
    
    public Color getBackground();
    
    public Color getForeground();

}
