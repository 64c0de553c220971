/*
 * Drop-down control whose current value is kept as text and checked against a fixed value type:
 * string, double or int. Items and typed values are validated or normalized before applyValue
 * stores them, optionally runs the control action and marks the value dirty. setItems also
 * reconciles the current value with the new list. collectSvgAttributes sends the items, the
 * editable flag and the value only when their dirty flags are set. Numeric getters parse the
 * stored text on demand.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

public class ShapeComboBox extends ShapeInputControl {

    private static final long serialVersionUID = 2861831380777839301L;

    @MireMexInternalAPI
    public String value;
    private final ValueType valueType;
    private String[] items;
    private boolean editable;

    public ShapeComboBox(Presentable owner, boolean interactive, double x, double y, double w, double h, Color textColor,
                         Color borderColor, Font textFont, String[] items, boolean editable, ValueType valueType) {
        this(owner, interactive, x, y, w, h, textColor, borderColor, true, textFont, items, editable, valueType);
    }

    public ShapeComboBox(Presentable owner, boolean interactive, double x, double y, double w, double h, Color textColor,
                         Color borderColor, boolean enabled, Font textFont, String[] items, boolean editable,
                         ValueType valueType) {
        super(owner, interactive, x, y, w, h, textColor, borderColor, textFont, enabled);
        // The type is validated before the switch, so a null type fails with
        // IllegalArgumentException instead of a NullPointerException from the switch.
        this.valueType = checkValueType(valueType);
        switch (valueType) {
            case TYPE_DOUBLE:
            case TYPE_INT:
                // Numeric types start at "0" and strings at "". setItems below may still replace
                // this default.
                value = "0";
                break;
            case TYPE_STRING:
            default:
                value = "";
        }
        this.editable = editable;
        // Example: a non-editable int box with items {"5","10"} does not contain "0", so its value
        // becomes "5". An editable one gets "" instead.
        setItems(items);
    }

    private static ValueType checkValueType(ValueType valueType) {
        if (valueType != TYPE_STRING && valueType != TYPE_DOUBLE && valueType != TYPE_INT) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_VALUE_TYPE, valueType,
                    "TYPE_STRING, TYPE_DOUBLE, TYPE_INT"));
        }
        return valueType;
    }

    public void setValue(String value) {
        setValue(value, false);
    }

    /**
     * Invalid numeric input, including null for numeric types, is swallowed: the old value stays,
     * the action does not run and nothing is marked dirty.
     */
    public void setValue(String value, boolean recompute) {
        try {
            applyValue(normalizeValue(value), recompute);
        } catch (NumberFormatException ignored) {
            // leave value unchanged in case of invalid number
        }
    }

    public void setValueIndex(int index) {
        setValueIndex(index, false);
    }

    /**
     * Out-of-range indices such as -1 store the empty string. An item's text is stored as is,
     * without normalization.
     */
    public void setValueIndex(int index, boolean recompute) {
        final String itemValue;
        if (index < 0 || index >= items.length) {
            itemValue = "";
        } else {
            itemValue = items[index];
        }
        applyValue(itemValue, recompute);
    }

    /**
     * Returns the text to store, keeping the user's spelling where it already parses. Throws
     * NumberFormatException when a numeric type cannot be parsed.
     */
    private String normalizeValue(String value) throws NumberFormatException {
        if (value == null) {
            switch (valueType) {
                case TYPE_DOUBLE:
                case TYPE_INT:
                    throw new NumberFormatException("null");
                case TYPE_STRING:
                default:
                    value = "";
            }
            return value;
        }
        switch (valueType) {
            case TYPE_DOUBLE: {
                // Trimmed text that parses is kept unchanged, so "1e3" stays "1e3". Otherwise a
                // decimal comma is tried, turning "3,5" into "3.5".
                value = value.trim();
                //attempt to leave double value as a string in edit text
                try {
                    // try parse as is
                    Double.parseDouble(value);
                } catch (NumberFormatException ex) {
                    try {
                        //try replace "," with "."
                        final String value2 = value.replace(',', '.');
                        Double.parseDouble(value2);
                        value = value2;
                    } catch (NumberFormatException ignored) {
                        // Rethrowing the first exception reports the input as given, not the
                        // comma-replaced variant.
                        throw ex; //throw original exception
                    }
                }
                return value;
            }
            case TYPE_INT: {
                value = value.trim();
                //attempt to leave integer value as a string in edit text
                try {
                    // try parse as is
                    Integer.parseInt(value);
                } catch (NumberFormatException ex) {
                    // not an integer: parse as double and round
                    double v;
                    try {
                        // Fractional text is rounded with Math.round, so "7.6" gives 8. "2,5"
                        // fails here, reaches the comma branch and gives 3. formatValue then
                        // writes the rounded number as the stored text.
                        v = Math.round(Double.parseDouble(value));
                    } catch (NumberFormatException ex2) {
                        try {
                            //try replace "," with "."
                            v = Math.round(Double.parseDouble(value.replace(',', '.')));
                        } catch (NumberFormatException ignored) {
                            throw ex; //throw original exception
                        }
                    }
                    value = formatValue(v);
                }
                return value;
            }
            case TYPE_STRING:
            default:
        }
        return value;
    }

    public void setValue(double value) {
        setValue(value, false);
    }

    public void setValue(double value, boolean recompute) {
        applyValue(formatValue(value), recompute);
    }

    /**
     * Int boxes format through UtilitiesMath.roundToInt. Other types use String.valueOf, so 2.0
     * becomes "2.0".
     */
    private String formatValue(double value) {
        return valueType == TYPE_INT
                ? String.valueOf(UtilitiesMath.roundToInt(value))
                : String.valueOf(value);
    }

    /**
     * Single write path for every value setter. FLAG_VALUE is marked after the optional action,
     * even when the value is unchanged.
     */
    private void applyValue(String value, boolean recompute) {
        this.value = value;
        if (recompute) {
            executeAction();
        }
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the first matching index, so duplicate items resolve to the earliest one. Returns -1
     * when the value is not an item, for example the empty value of an editable box.
     */
    public int getValueIndex() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the stored text on each call. Failures, such as an empty value, are wrapped in a
     * RuntimeException naming the control.
     */
    public int getIntValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (Exception ex) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CONTROL_VALUE_NOT_NUMBER,
                    getName(), ex.toString()), ex);
        }
    }

    public double getDoubleValue() {
        try {
            return Double.parseDouble(getValue());
        } catch (Exception ex) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CONTROL_VALUE_NOT_NUMBER,
                    getName(), ex.toString()), ex);
        }
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        setItems(items, false);
    }

    public void setItems(String[] newItems, boolean recompute) {
        // Passing the array already held returns early, so in-place edits to it are not
        // re-trimmed, re-validated or re-marked.
        if (newItems != null && newItems == items) {
            return;
        }
        if (newItems == null) {
            newItems = new String[0];
        }
        for (int i = 0; i < newItems.length; i++) {
            // Entries are rewritten in the caller's array itself.
            newItems[i] = SharedUtils.trimToLineBreak(newItems[i]);
        }
        // Validation runs before assignment, so a rejected list leaves the previous items in
        // place, although the caller's array has already been rewritten.
        checkItems(newItems);
        items = newItems;
        // A value still present in the new list is kept. Otherwise an editable or empty list
        // clears it, and any other list selects its first item.
        if (UtilitiesArray.arrayContains(items, value)) {
            // do nothing
        } else if (editable || newItems.length == 0) {
            applyValue("", recompute);
        } else {
            applyValue(newItems[0], recompute);
        }
        markDirty(PresentationUtils.FLAG_TEXT);
    }

    private void checkItems(String[] items) {
        // The index is declared outside the loops so the catch can report which item failed.
        int i = 0;
        try {
            if (valueType == TYPE_DOUBLE) {
                for (i = 0; i < items.length; i++) {
                    Double.parseDouble(items[i]);
                }
            } else if (valueType == TYPE_INT) {
                for (i = 0; i < items.length; i++) {
                    Integer.parseInt(items[i]);
                }
            }
        } catch (NumberFormatException e) {
            NumberFormatException ex2 = new NumberFormatException(
                    SharedUtils.formatSafe(ErrorMessages.ITEM_NOT_NUMBER, i, items[i]));
            // The new exception keeps the parse failure's stack trace but carries the item index
            // and text in its message.
            ex2.setStackTrace(e.getStackTrace());
            throw ex2;
        }
    }

    @Override
    protected String getSvgTagName() {
        return "ControlComboBox";
    }

    @Override
    protected void collectSvgAttributes(List<String> atts, List<String> attsValues, boolean forUpdate) {
        super.collectSvgAttributes(atts, attsValues, forUpdate);
        if (hasFlags(PresentationUtils.FLAG_TEXT)) {
            PresentationUtils.addAttribute(atts, attsValues,
                    "text-array", SharedUtils.svgPackageMultipleLines(items));
        }
        if (hasFlags(PresentationUtils.FLAG_EDITABLE)) {
            PresentationUtils.addAttribute(atts, attsValues, "editable", editable);
        }
        if (hasFlags(PresentationUtils.FLAG_VALUE)) {
            PresentationUtils.addAttribute(atts, attsValues, "value", value);
        }
    }

    @Override
    @MireMexInternalAPI
    public void executeUserAction(String valStr) {
        // User text goes through normalization, so unparseable numbers are ignored and the action
        // does not run.
        setValue(valStr, true);
    }
}
