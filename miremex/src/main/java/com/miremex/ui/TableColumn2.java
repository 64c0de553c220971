/*
 * Describes one table column: its name, title, unit type and unit, default value, format, value
 * source kind, name/value parameter pairs and a custom distribution. Instances are made only
 * through TableColumnBuilder, which supplies non-null defaults for title, default value, kind and
 * parameters, and creates a fresh distribution. copy, which clone also uses, duplicates the
 * parameter pairs, format and distribution, so edits to a copy leave the original's mutable parts
 * alone. order is not set by the builder and is clamped to zero or above.
 */
package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.UnitUtil;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.util.CloneSupport;
import com.miremex.util.MutablePair;

import java.util.ArrayList;
import java.util.List;

public class TableColumn2 implements Cloneable {
    private String name;
    private String title;
    private UnitType unitType;
    private IUnitEnum unit;
    private String defaultValue;
    private NamedList format;
    private ValueSourceType kind;
    private List<MutablePair<String,String>> parameters;
    private OMCustomDistribution distribution;
    /**
     * Starts at 0 for every built column; only setOrder changes it.
     */
    private int order = 0;

    private TableColumn2(TableColumnBuilder builder) {
        this.name = builder.name;
        this.title = builder.title;
        this.unitType = builder.unitType;
        this.unit = builder.unit;
        this.kind = builder.kind;
        this.defaultValue = builder.defaultValue;
        // The builder's list is stored as is, so a list passed to withParameters is shared with
        // the column.
        this.parameters = builder.parameters;
        this.format = builder.format;
        this.distribution = builder.distribution;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<MutablePair<String,String>> getParameters() {
        return parameters;
    }

    public void setParameters(List<MutablePair<String,String>> parameters) {
        this.parameters = parameters;
    }

    public OMCustomDistribution getDistribution() {
        return distribution;
    }

    public void setDistribution(OMCustomDistribution distribution) {
        this.distribution = distribution;
    }

    public ValueSourceType getKind() {
        return kind;
    }

    public void setKind(ValueSourceType kind) {
        this.kind = kind;
    }

    public NamedList getFormat() {
        return format;
    }

    public void setFormat(NamedList format) {
        this.format = format;
    }

    public TableColumn2 copy() {
        try {
            // super.clone copies every field, order included; the mutable parts are replaced
            // below.
            TableColumn2 result = (TableColumn2) super.clone();
            List<MutablePair<String,String>> newArgs = new ArrayList<MutablePair<String,String>> ();
            // parameters must be non-null here; the builder never leaves it null, but
            // setParameters can.
            for(MutablePair<String,String> pair : this.parameters)
                newArgs.add(new MutablePair<String,String>(pair.getFirst(),pair.getSecond()));
            NamedList format = (this.format == null) ? null : this.format.copy();
            OMCustomDistribution distribution = (this.distribution == null) ? null : CloneSupport.clone(this.distribution);
            result.setParameters(newArgs);
            result.setFormat(format);
            result.setDistribution(distribution);
            return result;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here.
            e.printStackTrace();
            return null;
        }
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        // Negative values become 0; for example, setOrder(-3) stores 0 and setOrder(5) stores 5.
        this.order = order < 0? 0: order;
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        // Setting the same type is a no-op and keeps a unit chosen earlier.
        if (this.unitType == unitType) {
            return;
        }
        this.unitType = unitType;
        // A change to any type other than NONE replaces the unit with that type's default,
        // discarding a custom unit; a change to NONE keeps the old unit.
        if (unitType != UnitType.NONE) {
            unit = UnitUtil.getDefaultUnit(unitType);
        }
    }

    public IUnitEnum getUnit() {
        return unit;
    }

    public void setUnit(IUnitEnum unit) {
        this.unit = unit;
    }

    @Override
    public Object clone() {
        // Delegates to copy, so clones get their own parameters, format and distribution.
        return copy();
    }

    public static class TableColumnBuilder{
        private String name;
        private String title = "";
        private UnitType unitType = UnitType.NONE;
        private IUnitEnum unit;
        private String defaultValue = "";
        private NamedList format;
        private ValueSourceType kind = ValueSourceType.NONE;
        private List<MutablePair<String,String>> parameters = new ArrayList<MutablePair<String, String>>();
        /**
         * Each builder creates its own distribution, so withValues never writes into another
         * builder's object.
         */
        private OMCustomDistribution distribution = OM8.newAME(OMCustomDistribution.class);

        public TableColumnBuilder(String name) {
            this.name = name;
        }

        public TableColumnBuilder withTitle(String title) {
            // Null is ignored, keeping the empty-string default; withKind, withDefaultValue and
            // withParameters follow the same rule.
            if(title != null)
                this.title = title;
            return this;
        }

        public TableColumnBuilder withUnitType(UnitType unitType) {
            // Unlike setUnitType, this does not derive a default unit, and null is accepted.
            this.unitType = unitType;
            return this;
        }

        public TableColumnBuilder withUnit(IUnitEnum unit) {
            this.unit = unit;
            return this;
        }

        public TableColumnBuilder withKind(ValueSourceType kind) {
            if(kind != null)
                this.kind = kind;
            return this;
        }

        public TableColumnBuilder withDefaultValue(String defaultValue) {
            if(defaultValue != null)
                this.defaultValue = defaultValue;
            return this;
        }

        public TableColumnBuilder withParameters(List<MutablePair<String,String>> parameters) {
            if(parameters != null)
                this.parameters = parameters;
            return this;
        }

        public TableColumnBuilder withFormat(NamedList format) {
            this.format = format;
            return this;
        }

        public TableColumnBuilder withDistribution(OMCustomDistribution distribution) {
            // Null is accepted; withValues writes into whichever distribution is current, so call
            // withDistribution before withValues.
            this.distribution = distribution;
            return this;
        }

        public TableColumnBuilder withValues(List<OMTableFunctionValue> values) {
            this.distribution.setValues(values);
            return this;
        }

        public TableColumn2 build() {
            return new TableColumn2(this);
        }
    }
}
