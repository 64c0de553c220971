package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * This class represents a list box control in the presentation space.
 */
public class ShapeListBox extends ShapeInputControl {

    private static final long serialVersionUID = -4899073828843781821L;

    @MireMexInternalAPI
    public String value; // first selected value, or null if nothing is selected

    @MireMexInternalAPI
    public String[] values = new String[0]; // all selected values

    private String[] items;
    private boolean multiple;

    /**
     * Constructs the enabled list box with the given items.
     */
    public ShapeListBox(Presentable presentable,
                        boolean interactive,
                        double posX,
                        double posY,
                        double sizeX,
                        double sizeY,
                        Color textColor,
                        Color backgroundColor,
                        Font font,
                        String[] items,
                        boolean multiple) {
        this(presentable, interactive, posX, posY, sizeX, sizeY, textColor, backgroundColor, true, font, items, multiple);
    }

    /**
     * Constructs the list box with the given items.
     */
    public ShapeListBox(Presentable presentable,
                        boolean interactive,
                        double posX,
                        double posY,
                        double sizeX,
                        double sizeY,
                        Color textColor,
                        Color backgroundColor,
                        boolean enabled,
                        Font font,
                        String[] items,
                        boolean multiple) {
        super(presentable, interactive, posX, posY, sizeX, sizeY, textColor, backgroundColor, font, enabled);
        // The values field initializer has already run here, so setItems can filter the empty
        // selection safely.
        this.multiple = multiple;
        setItems(items);
    }

    /**
     * Selects the single given value; null clears the selection.
     */
    public void setValue(String value) {
        setValue(value, false);
    }

    /**
     * Selects the single given value; null clears the selection.
     */
    public void setValue(String value, boolean fireAction) {
        // The value is not checked against items. It can still be dropped by a later setItems if
        // it is absent from the new items.
        if (value == null) {
            this.values = new String[0];
            this.value = null;
        } else {
            this.values  = new String[]{value};
            this.value = value;
        }
        // Any action runs before the value flag is marked dirty.
        if (fireAction) executeAction();
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    /**
     * Selects the item at the given index; an index out of range clears the selection.
     */
    public void setValueIndex(int index) {
        setValueIndex(index, false);
    }

    /**
     * Selects the item at the given index; an index out of range clears the selection.
     */
    public void setValueIndex(int index, boolean fireAction) {
        // Negative or too-large indices clear the selection instead of throwing.
        if (index < 0 || items.length - 1 < index) {
            this.values = new String[0];
            this.value = null;
        } else {
            this.values = new String[]{items[index]};
            this.value = items[index];
        }
        if (fireAction) executeAction();
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    /**
     * Selects the given values; null or an empty array clears the selection.
     */
    public void setValues(String[] values) {
        setValues(values, false);
    }

    /**
     * Selects the given values; null or an empty array clears the selection.
     */
    public void setValues(String[] values, boolean fireAction) {
        applyValues(values, fireAction);
    }

    private void applyValues(String[] values, boolean fireAction) {
        if (values == null || values.length == 0) {
            this.values = new String[0];
            this.value = null;
        } else {
            // The caller's array is stored as given, so later changes to it change the selection.
            this.values = values;
            this.value = values[0];
        }
        if (fireAction) executeAction();
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    /**
     * Selects the items at the given indices; null or an empty array clears the selection.
     */
    public void setValuesIndices(int[] indices) {
        setValuesIndices(indices, false);
    }

    /**
     * Selects the items at the given indices; null or an empty array clears the selection.
     */
    public void setValuesIndices(int[] indices, boolean fireAction) {
        if (indices == null || indices.length == 0) {
            this.values = new String[0];
            this.value = null;
        } else {
            this.values = new String[indices.length];
            for (int i=0; i < indices.length; i++) {
                // Indices are not range-checked here. An out-of-range index throws
                // ArrayIndexOutOfBoundsException, unlike setValueIndex.
                this.values[i] = items[indices[i]];
            }
            // values here is the field just filled, since this method has no parameter of that
            // name.
            this.value = values[0];
        }
        if (fireAction) executeAction();
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    public String getValue() {
        return this.value;
    }

    public int getValueIndex() {
        // With duplicate items, the index of the first match is returned.
        if (value == null) return -1;
        for (int i=0; i < this.items.length; i++) {
            if (this.items[i].equals(this.value)) return i;
        }
        return -1;
    }

    public String[] getValues() {
        return this.values;
    }

    /**
     * Returns the indices of the items that are selected.
     */
    public int[] getValuesIndices() {
        // Indices come out in item order, not selection order. Every item equal to a selected
        // value is included, so duplicates add extra indices.
        if (this.values.length == 0) return new int[0];
        List<Integer> indices  = new ArrayList<Integer>();
        List<String> sv =  Arrays.asList(this.values);
        for (int i=0; i < this.items.length; i++) {
            if (sv.contains(items[i])) indices.add(i);
        }
        int[] result = new int[indices.size()];
        for (int i=0; i < result.length; i++) {
            result[i] = indices.get(i);
        }
        return result;
    }

    public String[] getItems() {
        return this.items;
    }

    public void setItems(String[] items) {
        setItems(items, false);
    }

    public void setItems(String[] items, boolean fireAction) {
        // Items are trimmed in place, so the caller's array is modified.
        if (items == null) items = new String[0];
        for (int i=0; i < items.length; i++) {
            items[i] = SharedUtils.trimToLineBreak(items[i]);
        }
        this.items = items;
        //items list has changed should update value and values if they are not included in the items
        List<String> _values = new ArrayList<String>();
        // Drops selected values that are no longer among the items. For example, values {"a","b"}
        // with items {"a","c"} leaves {"a"}.
        Set<String> _items = ExceptionFactory.toSet(this.items);
        for (String v : this.values) {
            if (_items.contains(v)) {
                _values.add(v);
            }

        }
        // applyValues runs only if something was dropped, so fireAction triggers the action only
        // in that case.
        if (_values.size() != this.values.length) { // value or values or both are broken and should be corrected
            applyValues(_values.toArray(new String[_values.size()]), fireAction);
        }

        markDirty(PresentationUtils.FLAG_TEXT_ITEMS);
    }

    @Override
    protected String getSvgTagName() {
        return "ControlListBox";
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean forClient) {
        super.collectSvgAttributes(names, values, forClient);

        if (hasFlags(PresentationUtils.FLAG_TEXT_ITEMS)) {
            PresentationUtils.addSvgAttribute(names, values, "text-array", SharedUtils.svgPackageMultipleLines(items));
        }

        if (hasFlags(PresentationUtils.FLAG_MULTIPLE)) {
            PresentationUtils.addSvgAttribute(names, values, "multiple", multiple);
        }

        if (hasFlags(PresentationUtils.FLAG_VALUE)) {
            PresentationUtils.addSvgAttribute(names, values, "value", SharedUtils.svgPackageMultipleLines(this.values));
        }
    }

    @Override
    @MireMexInternalAPI
    public void executeUserAction(String selectedValue) {
        // An empty string clears the selection. Otherwise the newline-separated values become the
        // selection, and split drops any trailing empty strings.
        setValues(selectedValue.equals("") ? null : selectedValue.split("\n"), true);
    }

}
