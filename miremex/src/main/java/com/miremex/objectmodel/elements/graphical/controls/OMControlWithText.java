/*
 * Adds font and text color to a control, each held both as a value and as a code string. Text
 * color is an Integer, so it can be null, while the font is an OMFont object.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.ITextColorable;
import com.miremex.objectmodel.elements.graphical.OMFont;
import com.miremex.objectmodel.elements.graphical.shapes.IFontCode;

public interface OMControlWithText extends ITextColorable, OMControl, IFontCode {
    @Override
    OMFont getFont();

    @Override
    void setFont(OMFont font);

    @Override
    String getFontCode();

    @Override
    void setFontCode(String fontCode);

    /**
     * The Integer return lets the text color be null, apart from its code form.
     */
    @Override
    Integer getTextColor();

    @Override
    void setTextColor(Integer textColor);

    @Override
    String getTextColorCode();

    @Override
    void setTextColorCode(String textColorCode);
}
