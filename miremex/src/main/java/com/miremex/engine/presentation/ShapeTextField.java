/*
 * Holds a text input control whose value is always stored as a String and read, according to
 * valueType, as free text, a double or an int. Text setters pass input through normalizeText, and
 * number setters pass it through clampNumber and formatNumber. Both paths end in applyValue, which
 * stores the value, optionally runs the action and marks the value flag dirty. Numeric types also
 * keep a [minValue, maxValue] range, infinite by default, which parsing and setRange enforce;
 * asking for a range on a TYPE_STRING field throws. Colors equal to the control default are
 * replaced by static defaults shared by all instances.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Objects;

public class ShapeTextField extends ShapeInputControl {

	private static final long serialVersionUID = 8846118861755981113L;

	/**
	 * These start unbounded; only numeric fields ever narrow them.
	 */
	private double minValue = Double.NEGATIVE_INFINITY;
	private double maxValue = Double.POSITIVE_INFINITY;
    /** used when the background color is set to the control default */
    private static Color defaultBackground = Color.white;
    /** used when the text color is set to the control default */
    private static Color defaultTextColor = Color.black;
	/**
	 * Fixed at construction; it decides parsing, formatting and whether range calls are allowed.
	 */
	private final ValueType valueType;

    /**
     * Public for internal access; writes here bypass parsing, clamping and dirty marking.
     */
    @MireMexInternalAPI
    public String value;

    /** Creates a text field shape ({@link ShapeTextField}) with type equals String */
    @Deprecated
    public ShapeTextField(Presentable owner, boolean interactive, double x, double y, double w, double h, Color textColor, Color backgroundColor, Font textFont) {
        this(owner, interactive, x, y, w, h, textColor, backgroundColor, true, textFont);
    }

    /** Creates a text field shape ({@link ShapeTextField}) with type equals String */
    public ShapeTextField(Presentable owner, boolean visible, double x, double y, double w, double h, Color textColor, Color backgroundColor, boolean enabled, Font textFont) {
        this(owner, visible, x, y, w, h, textColor, backgroundColor, enabled, textFont, TYPE_STRING, Double.NaN, Double.NaN);
    }

    /**
     * @param minValue [optional] minimum allowed value. It affects only if valueType provided.
     *            This value will be applied absolutely before any computations.
     * @param maxValue [optional] maximum allowed value. It affects only if valueType provided.
     *            This value will be applied absolutely before any computations
     *
     * @deprecated Use {@link #ShapeTextField(Presentable, boolean, double, double, double, double, Color, Color, boolean, Font, ValueType, double, double)}
     */
    @Deprecated
    public ShapeTextField(Presentable owner, boolean interactive, double x, double y, double w, double h, Color textColor, Color backgroundColor, Font textFont,
                          ValueType valueType, double minValue, double maxValue) {
        this(owner, interactive, x, y, w, h, textColor, backgroundColor, true, textFont, valueType, minValue, maxValue);
    }

    /**
     * @param minValue [optional] minimum allowed value. It affects only if valueType provided.
     *            This value will be applied absolutely before any computations.
     * @param maxValue [optional] maximum allowed value. It affects only if valueType provided.
     *            This value will be applied absolutely before any computations
     */
    public ShapeTextField(Presentable owner, boolean visible, double x, double y, double w, double h, Color textColor, Color backgroundColor, boolean enabled, Font textFont,
                          ValueType valueType, double minValue, double maxValue) {
        super(owner, visible, x, y, w, h, textColor, backgroundColor, textFont, enabled);
        this.valueType = checkValueType(valueType);
        // Numeric fields start at "0" so that getDoubleValue inside setRange can parse the current
        // value; string fields start empty and never get a range.
        if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) {
            this.value = "0";
        } else {
            this.value = "";
        }
        if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) {
            setRange(minValue, maxValue);
        }
    }

    private static ValueType checkValueType(ValueType valueType) {
        if (valueType != TYPE_STRING && valueType != TYPE_DOUBLE && valueType != TYPE_INT) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_VALUE_TYPE, valueType, "TYPE_STRING, TYPE_DOUBLE, TYPE_INT"));
        }
        return valueType;
    }

	public void setBackgroundColor(Color backgroundColor) {
        // CONTROL_DEFAULT is substituted before the equality check, so passing it when the default
        // is already in place does nothing.
        if (Objects.equals(backgroundColor, UtilitiesColor.CONTROL_DEFAULT)) {
            backgroundColor = defaultBackground;
        }
        if (Objects.equals(backgroundColor, this.backgroundColor)) {
            return;
        }
        this.backgroundColor = backgroundColor;
        markDirty(PresentationUtils.FLAG_PROPERTIES);
	}

	public void setTextColor(Color textColor) {
        if (Objects.equals(textColor, UtilitiesColor.CONTROL_DEFAULT)) {
            textColor = defaultTextColor;
        }
        if (Objects.equals(textColor, this.textColor)) {
            return;
        }
		this.textColor = textColor;
        markDirty(PresentationUtils.FLAG_PROPERTIES);
	}

    /**
     * This programmatic setter does not run the action.
     */
    public void setText(String text) {
        setText(text, false);
    }

    public void setText(String s, boolean callAction) {
        // Starts as the current value, so a parse failure keeps it. applyValue still runs, so the
        // action and the dirty flag fire even then.
        String newValue = value;
        try {
            newValue = normalizeText(s);
        } catch (NumberFormatException ignore) {
            // invalid number: keep the current value
        }
        applyValue(newValue, callAction);
    }

    public void setText(double d) {
        setText(d, false);
    }

    public void setText(double newValue, boolean callAction) {
        // For TYPE_INT the number is rounded before clamping: 7.6 with max 5 rounds to 8, is
        // limited to 5, and is stored as "5".
        newValue = clampNumber(newValue);
        String str = formatNumber(newValue);
        applyValue(str, callAction);
    }

    private String formatNumber(double newValue) {
        String str;
        if (valueType == TYPE_INT) {
            // TYPE_INT casts to int, giving "3" rather than "3.0"; the double branch yields "2.0"
            // for 2.
            str = String.valueOf((int) newValue);
        } else {
            str = String.valueOf(newValue);
        }
        return str;
    }

    private void applyValue(String newValue, boolean callAction) {
        value = newValue;
        if (callAction) executeAction();
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    private double clampNumber(double newValue) {
        if (valueType == TYPE_INT) {
            newValue = Math.round(newValue);
        }
        newValue = Utilities.limit(minValue, newValue, maxValue);
        return newValue;
    }

    private String normalizeText(String s) throws NumberFormatException {
        if (s == null) {
            // Null is a parse failure for numeric types but becomes the empty string for
            // TYPE_STRING.
            switch (valueType) {
                case TYPE_DOUBLE:
                case TYPE_INT:
                    throw new NumberFormatException("null");
                default:
                    s = "";
            }
            return s;
        }
        double val;
        String newValue;
        switch (valueType) {
            case TYPE_DOUBLE:
                newValue = s.trim();
                try {
                    val = Double.parseDouble(newValue);
                } catch (NumberFormatException nfe) { // try to replace , by . (decimal comma)
                    // The retry accepts a decimal comma, storing "3,5" as "3.5". If that also
                    // fails, the first exception is rethrown, so the caller sees the error for the
                    // unmodified text.
                    try {
                        newValue = newValue.replace(',', '.');
                        val = Double.parseDouble(newValue);
                    } catch (NumberFormatException nfe2) {
                        throw nfe;
                    }
                }
                break;
            case TYPE_INT:
                newValue = s.trim();
                try {
                    // A clean integer keeps the trimmed text as typed; only the fallback paths
                    // rewrite it through formatNumber.
                    val = Integer.parseInt(newValue);
                    break;
                } catch (NumberFormatException nfe) { // the content may be a floating point number, in which case it is rounded
                    try {
                        // Floating-point text is rounded to a whole number: "4.6" and "4,6" both
                        // become "5".
                        val = Math.round(Double.parseDouble(newValue));
                    } catch (NumberFormatException nfe2) {
                        // try again by replacing , with .
                        try {
                            val = Math.round(Double.parseDouble(newValue.replace(',', '.')));
                        } catch (NumberFormatException nfe3) {
                            throw nfe;
                        }
                    }
                    // val is valid if we're here
                    newValue = formatNumber(val);
                    break;
                }
            default:
                // TYPE_STRING returns the input untouched, untrimmed and without the range check.
                return s;
        }

        // Out-of-range input is replaced by the nearest bound, so "12" with max 10 becomes "10";
        // in-range text is returned as parsed.
        if (val < minValue) {
            newValue = formatNumber(minValue);
        } else if (val > maxValue) {
            newValue = formatNumber(maxValue);
        }
        return newValue;
    }

    public String getText() {
        return value;
    }

    public int getIntValue() {
        try {
            // Only the stored text is parsed, so a TYPE_DOUBLE value such as "2.0" fails here and
            // is rethrown wrapped with the field name.
            return Integer.parseInt(getText());
        } catch (Exception e) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.TEXT_FIELD_VALUE_NOT_NUMBER, getName(), e.toString()), e);
        }
    }

    public double getDoubleValue() {
        try {
            return Double.parseDouble(getText());
        } catch (Exception e) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.TEXT_FIELD_VALUE_NOT_NUMBER, getName(), e.toString()), e);
        }
    }

    public void setRange(double minValue, double maxValue) {
        setRange(minValue, maxValue, false);
    }

    public void setRange(double minValue, double maxValue, boolean clamp) {
        // Throws UnsupportedOperationException for TYPE_STRING before anything changes.
        initState();
        // A 0..0 range means no limits at all.
        if (minValue == 0 && maxValue == 0) {
            minValue = Double.NEGATIVE_INFINITY;
            maxValue = Double.POSITIVE_INFINITY;
        }

        final double minVal, maxVal;
        if (valueType == ValueType.TYPE_INT) {
            // TYPE_INT bounds are rounded inward and kept within the int range: 1.2..9.8 becomes
            // 2..9.
            minVal = Math.max(Integer.MIN_VALUE, Math.ceil(minValue));
            maxVal = Math.min(Integer.MAX_VALUE, Math.floor(maxValue));
        } else {
            minVal = minValue;
            maxVal = maxValue;
        }
        if (minVal >= maxVal)
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.TEXT_FIELD_INVALID_RANGE, minVal, maxVal));

        if (minVal == this.minValue && maxVal == this.maxValue) return;
        this.minValue = minVal;
        this.maxValue = maxVal;

        // The current value is pulled inside the new range through setText(double). Despite its
        // name, the third parameter only decides whether the action runs.
        double value = getDoubleValue();
        if (value < minVal) {
            setText(minVal, clamp);
        }
        else if (value > maxVal) {
            setText(maxVal, clamp);
        }
    }

    private void initState() {
        // Acts as a guard shared by every range accessor; it initializes nothing.
        if (valueType == TYPE_DOUBLE || valueType == TYPE_INT) {
            return;
        }
        throw new UnsupportedOperationException(SharedUtils.formatSafe(ErrorMessages.RANGE_NOT_SUPPORTED,
                this.getName()));
    }

    public double getMin() {
        initState();
        return minValue;
    }

    public double getMax() {
        initState();
        return maxValue;
    }

    @Override protected String getSvgTagName() {
        return "ControlTextField";
    }

    @Override protected void collectSvgAttributes(List<String> names, List<String> values, boolean hasReferences) {
        super.collectSvgAttributes(names, values, hasReferences);
        // The value is emitted only when its flag is set, after the superclass attributes.
        if (hasFlags(PresentationUtils.FLAG_VALUE)) {
            PresentationUtils.addAttribute(names, values, "value", this.value);
        }
    }

    @Override
    @MireMexInternalAPI
	public void executeUserAction(String param) {
        // User input always runs the action, even when the text is rejected and the old value is
        // kept.
        setText(param, true);
	}
}
