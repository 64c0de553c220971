/*
 * Holds a numeric slider whose value is kept inside [min, max] and, when step is positive, snapped
 * to the grid min + k*step. Every path that changes the value, range or step goes through
 * normalizeValue. Each path then decides separately whether to run the control's action and which
 * dirty flags to set, and collectSvgAttributes emits only the groups whose flags are set. Only
 * TYPE_DOUBLE and TYPE_INT are accepted, and TYPE_INT also rounds the range bounds inward. User
 * input arrives as a string through executeUserAction.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.util.List;

public class ShapeSlider extends ShapeInputControl {
    private static final long serialVersionUID = 9158151635131743046L;
    /**
     * Public for internal access; writing it directly skips normalization and dirty marking.
     */
    @MireMexInternalAPI
    public double value;
    private final ShapeControl.ValueType valueType;
    private boolean vertical;

    private double min;
    private double max;
    private double step;

    @Deprecated
    public ShapeSlider(Presentable pb, boolean visible, double x, double y, double width, double height, Color color,
                       boolean vertical, double min, double max, ShapeControl.ValueType valueType) {
        this(pb, visible, x, y, width, height, color, true, vertical, min, max, valueType);
    }

    /**
     * @deprecated the color argument is not used
     */
    @Deprecated
    public ShapeSlider(Presentable pb, boolean visible, double x, double y, double width, double height, Color color, boolean enabled,
                       boolean vertical, double min, double max, ShapeControl.ValueType valueType) {
        this(pb, visible, x, y, width, height, enabled, vertical, min, max, valueType);
    }

    /**
     * The range must be set before the step: setRange normalizes the initial value of 0 against
     * the new bounds, then setStep snaps it to the grid. A step of 0 disables snapping.
     */
    public ShapeSlider(Presentable pb, boolean visible, double x, double y, double w, double h, boolean enabled,
                       boolean vertical, double min, double max, double step, ShapeControl.ValueType valueType) {
        super(pb, visible, x, y, w, h, null, null, enabled);
        this.valueType = checkValueType(valueType);
        this.vertical = vertical;
        setRange(min, max);
        setStep(step);
    }

    /**
     * @deprecated Use ShapeSlider#ShapeSlider(Presentable, boolean, double, double, double, double, boolean, boolean, double, double, double, ValueType)
     */
    @Deprecated
    public ShapeSlider(Presentable pb, boolean visible, double x, double y, double width, double height, boolean enabled,
                       boolean vertical, double min, double max, ShapeControl.ValueType valueType) {
        this(pb, visible, x, y, width, height, enabled, vertical, min, max, 0, valueType);
    }

    private static ValueType checkValueType(ValueType valueType) {
        if (valueType != TYPE_DOUBLE && valueType != TYPE_INT) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_VALUE_TYPE, valueType, "TYPE_DOUBLE, TYPE_INT"));
        }
        return valueType;
    }

    public void setValue(double value) {
        setValue(value, false);
    }

    /**
     * The action runs whenever callAction is true, even if the normalized value equals the old
     * one, while the value flag is set only on a real change.
     */
    public void setValue(double value, boolean callAction) {
        double oldValue = this.value;
        this.value = normalizeValue(value, true);
        if (callAction) executeAction();
        if (this.value != oldValue) {
            markDirty(PresentationUtils.FLAG_VALUE);
        }
    }

    /**
     * NaN becomes the midpoint, so min 0 and max 100 give 50. Snapping rounds to the nearest grid
     * point and steps back once if that lands above max: min 0, max 10, step 4 and value 10 give
     * round(2.5)=3, so 12, then 8.
     */
    private double normalizeValue(double value, boolean doWarning) {
        double initialValue = value;
        if (Double.isNaN(value)) {
            value = (min + max) / 2;
        }
        // adjust value if it is out of bounds
        if (value < min || max < value) {
            value = Utilities.limit(min, value, max);
        }
        // adjust value if it does not match the step
        if (step > 0) {
            double rounded = min + step * Math.round((value - min) / step);
            if (max < rounded) { // could happen due to rounding error
                rounded -= step;
            }
            // round to 6 decimal places
            value = Utilities.roundToDecimal(rounded, 6);
        }

        // Only setValue passes doWarning, so range and step changes adjust the value silently. A
        // NaN input always counts as adjusted because comparisons with NaN are false.
        if ((Double.isNaN(initialValue) || Math.abs(value - initialValue) > 1e-6) && doWarning) {
            ExceptionFactory.warning(getPresentable(), ErrorMessages.VALUE_ADJUSTED,
                    new Object[]{getName(), initialValue, value});
        }
        return value;
    }

    public double getValue() {
        return value;
    }

    /**
     * Casts, truncating toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public int getIntValue() {
        return (int) getValue();
    }

    public void setRange(double min, double max) {
        setRange(min, max, false);
    }

    public void setRange(double min, double max, boolean callAction) {
        // For TYPE_INT the bounds are rounded inward, so 0.5..0.9 becomes 1..0 and then fails the
        // min >= max check. A 0..0 range is widened to 0..100.
        if (Double.isNaN(min) || Double.isNaN(max)) throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.SLIDER_INVALID_RANGE, min, max));
        if (valueType == TYPE_INT) {
            min = Math.ceil(min);
            max = Math.floor(max);
        }
        if (min == 0 && max == 0) {
            max = 100;
        }
        if (min >= max) throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.SLIDER_INVALID_RANGE, min, max));
        // An identical range returns before any normalization, action or dirty marking.
        if (min == this.min && max == this.max) return;
        this.min = min;
        this.max = max;
        double oldValue = this.value;
        this.value = normalizeValue(this.value, false);
        if (this.value != oldValue && callAction) {
            executeAction();
        }
        markDirty(PresentationUtils.FLAG_RANGE);
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    public void setStep(double step) {
        setStep(step, false);
    }

    public void setStep(double step, boolean callAction) {
        // A negative or NaN step throws; 0 is allowed and turns snapping off.
        if (Double.isNaN(step) || step < 0) throw ExceptionFactory.createException(ErrorMessages.INVALID_PARAMETER_VALUE, new Object[]{"step", step});
        if (step == this.step) return;
        this.step = step;
        double oldValue = this.value;
        this.value = normalizeValue(this.value, false);
        if (this.value != oldValue && callAction) {
            executeAction();
        }
        markDirty(PresentationUtils.FLAG_RANGE);
        markDirty(PresentationUtils.FLAG_VALUE);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getStep() {
        return step;
    }

    @Override
    protected String getSvgTagName() {
        return "ControlSlider";
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean hasReferences) {
        super.collectSvgAttributes(names, values, hasReferences);
        if (hasFlags(PresentationUtils.FLAG_RANGE)) {
            PresentationUtils.addAttribute(names, values, "vertical", this.vertical);
            PresentationUtils.addAttribute(names, values, "min", SVGUtils.svgNumberFormat(min));
            PresentationUtils.addAttribute(names, values, "max", SVGUtils.svgNumberFormat(max));
            double step = this.step;
            // TYPE_INT exports a whole step of at least 1: a step of 0 is written as 1 and a step
            // of 2.7 as 2.
            if (valueType == TYPE_INT) step = Math.max(1, (int) step);
            PresentationUtils.addAttribute(names, values, "step", SVGUtils.svgNumberFormat(step));
        }
        if (hasFlags(PresentationUtils.FLAG_VALUE)) {
            PresentationUtils.addAttribute(names, values, "value", SVGUtils.svgNumberFormat(value));
        }
    }

    @Override
    @MireMexInternalAPI
    public void executeUserAction(String param) {
        // A non-numeric param makes Double.parseDouble throw. Otherwise the value is normalized
        // with a warning and the action always runs.
        setValue(Double.parseDouble(param), true);
    }
}
