/*
 * Checkbox control that stores a boolean selection and a label string on top of ShapeInputControl.
 * Setters change the state and mark dirty flags. collectSvgAttributes later emits the text and
 * value attributes only for the flags that are set. User input arrives as a string through
 * executeUserAction, which sets the selection and runs the control's action.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

public class ShapeCheckBox extends ShapeInputControl {

    private static final long serialVersionUID = -169005508825031116L;

    @MireMexInternalAPI
    public boolean value;
    private String text;

    /**
     * @deprecated use new ShapeCheckBox(owner, interactive, x, y, w, h, textColor, enabled, textFont, text)
     * instead
     */
    @Deprecated
    public ShapeCheckBox(Presentable owner, boolean interactive, double x, double y, double w, double h,
                         Color textColor, Color borderColor, Font textFont, String text) {
        this(owner, interactive, x, y, w, h, borderColor, true, textFont, text);
    }

    /**
     * @deprecated use new ShapeCheckBox(owner, interactive, x, y, w, h, textColor, enabled, textFont, text)
     * instead
     */
    @Deprecated
    public ShapeCheckBox(Presentable owner, boolean interactive, double x, double y, double w, double h,
                         Color textColor, Color borderColor, boolean enabled, Font textFont, String text) {
        this(owner, interactive, x, y, w, h, borderColor, enabled, textFont, text);
    }

    public ShapeCheckBox(Presentable owner, boolean interactive, double x, double y, double w, double h,
                         Color textColor, boolean enabled, Font textFont, String text) {
        super(owner, interactive, x, y, w, h, textColor, textFont, enabled);
        this.text = text;
    }

    public void setSelected(boolean selected) {
        setSelected(selected, false);
    }

    /**
     * With recompute true, the action runs after the new value is stored, so it sees that value.
     * FLAG_VALUE is marked even when the value did not change.
     */
    public void setSelected(boolean selected, boolean recompute) {
        value = selected;
        if (recompute) {
            executeAction();
        }
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    public boolean isSelected() {
        return value;
    }

    /**
     * The argument is converted with ExceptionFactory.asText. An equal label returns early, so no
     * redundant text update is marked.
     */
    public void setText(Object text) {
        final String texts = ExceptionFactory.asText(text);
        if (texts.equals(this.text)) {
            return;
        }
        this.text = texts;
        markDirty(PresentationUtils.FLAG_TEXT);
    }

    public String getText() {
        return text;
    }

    @Override
    protected String getSvgTagName() {
        return "ControlCheckbox";
    }

    @Override
    protected void collectSvgAttributes(List<String> atts, List<String> attsValues, boolean forUpdate) {
        super.collectSvgAttributes(atts, attsValues, forUpdate);
        // Attributes are added only for flags set by earlier setters, so an update carries just
        // what changed.
        if (hasFlags(PresentationUtils.FLAG_TEXT)) {
            PresentationUtils.addAttribute(atts, attsValues, "text", text);
        }
        if (hasFlags(PresentationUtils.FLAG_VALUE)) {
            PresentationUtils.addAttribute(atts, attsValues, "value", value);
        }
    }

    @Override
    @MireMexInternalAPI
    public void executeUserAction(String valStr) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other string,
        // including null, clears the box, and the action runs in every case.
        setSelected(Boolean.parseBoolean(valStr), true);
    }
}
