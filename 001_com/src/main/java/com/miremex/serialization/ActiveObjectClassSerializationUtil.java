package com.miremex.serialization;

import com.miremex.database.generation.QueryType;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.EntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.units.AccelerationUnits;
import com.miremex.objectmodel.elements.units.AmountUnits;
import com.miremex.objectmodel.elements.units.AngleUnits;
import com.miremex.objectmodel.elements.units.AreaUnits;
import com.miremex.objectmodel.elements.units.FlowRateUnits;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.RotationSpeedUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.ui.UiHandler;
import com.miremex.util.ErrorHandlingUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Static helpers that turn model XML elements into object model values such as code values,
 * database queries and units.
 */
public class ActiveObjectClassSerializationUtil {

    /**
     * Aliases for names that now resolve to "Agent". The map is read-only after class
     * initialisation.
     */
    private static final Map<String, String> unitNames;
    static {
        Map<String, String> map = new HashMap<>();
        map.put("ActiveObject", "Agent");
        map.put("Environment", "Agent");
        unitNames = Collections.unmodifiableMap(map);
    }
    /**
     * Shared static state read by the parsing methods. It affects every caller in the JVM, so it
     * must be set before a model is read.
     */
    @Deprecated
    private static ALPVersion alpVersion;
    @Deprecated
    private static UiHandler uiHandler;
    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementReadCallback;
    private static final String UNIT_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";
    private static final String centimeterInchUnit = "CENTIMETER_INCH";
    private static final String meterFootUnit = "METER_FOOT";
    private static final String kilometerMileUnit = "KILOMETER_MILE";

    /**
     * Keys are the stored date/time pattern strings. For example, "dd.MM.yyyy" maps to
     * LabelFormatEnum.dd_MM_yyyy. The map is read-only after initialisation.
     */
    private static final Map<String, LabelFormatEnum> labelFormats;
    static {
        Map<String, LabelFormatEnum> map = new HashMap<>();
        map.put("yyyy", LabelFormatEnum.yyyy);
        map.put("dd.MM", LabelFormatEnum.dd_MM);
        map.put("HH:mm", LabelFormatEnum.HH_mm);
        map.put("MM", LabelFormatEnum.MM);
        map.put("dd.MMM", LabelFormatEnum.dd_MMM);
        map.put("MM.dd", LabelFormatEnum.MM_dd);
        map.put("dd.MM.yyyy", LabelFormatEnum.dd_MM_yyyy);
        map.put("dd.MM HH:mm", LabelFormatEnum.dd_MM_HH_mm);
        map.put("dd.MM.yy", LabelFormatEnum.dd_MM_yy);
        map.put("dd.MM.yyyy HH:mm", LabelFormatEnum.dd_MM_yyyy_HH_mm);
        map.put("dd.MM HH", LabelFormatEnum.dd_MM_HH);
        map.put("MM.yyyy", LabelFormatEnum.MM_yyyy);
        map.put("w", LabelFormatEnum.w);
        map.put("HH:mm dd.MM.yyyy", LabelFormatEnum.HH_mm_dd_MM_yyyy);
        map.put("HH:mm:ss", LabelFormatEnum.HH_mm_ss);
        labelFormats = Collections.unmodifiableMap(map);
    }

    private static final Map<String, String> collectionClassAliases;
    static {
        // maps fully qualified java.util collection names to their simple names
        Map<String, String> map = new HashMap<>();
        // For each simple name X in the base list, the key "java.util.X" maps to "X". Simple names
        // map to nothing.
        for (String c: CollectionVariable.BASE_JAVA_COLLECTIONS_SIMPLE) {
            map.put("java.util." + c, c);
        }
        collectionClassAliases = Collections.unmodifiableMap(map);
    }

    private static final int DEFAULT_COUNT = 50;

    private static String resolveUnitName(String pName) {
        // Any name without an alias is returned unchanged. For example, "ActiveObject" and
        // "Environment" both resolve to "Agent", while "Foo" stays "Foo".
        String n = unitNames.get(pName);
        return n != null ? n : pName;
    }
    
    /**
     * Static helpers only, so there are no instances.
     */
    private ActiveObjectClassSerializationUtil() {}

    /**
     * Returns an ActiveObjectClass which corresponds to its model code snippet (XML tree).
     */
    public static ActiveObjectClass processActiveObjectClassElement(Element element, String selectedEntity,
                                                                    AtomicBoolean shouldCreateLegacyAgent,
                                                                    Map<Long, OptionsList> optionsListsMap,
                                                                    Map<Long, Option> optionsMap,
                                                                    String caller, String newClassName) {
        // Delegates to the full overload with null for its two extra arguments.
        return processActiveObjectClassElement(
                element, selectedEntity, shouldCreateLegacyAgent, optionsListsMap, optionsMap, null, null, caller, newClassName);
    }
    
    @Nullable
    @SuppressWarnings("unchecked")
    public static <V, T extends IUnitValue<V, ?>> T processUnitValue(Element element) {
        if (element == null) return null;
        IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(UnitValue.class.getSimpleName())) {
            V value = parseTypedValue(element.getChild("Value"));
            return (T) new UnitValue<>(value, unit);
        } else {
            throw new IllegalArgumentException("type not supported");
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    static <T> T parseTypedValue(Element element) {
        if (element == null) return null;
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(Double.class.getSimpleName())) {
            return (T) Double.valueOf(element.getText());
        } else {
            throw new IllegalArgumentException("type not supported");
        }
    }

    @Nullable
    static ICodeValue parseCodeValueLegacy(Element element) {
        // Code values that gained the structured format at ALP_VERSION_710 are read through here;
        // those that gained it at ALP_VERSION_723 use parseCodeValue.
        return parseCodeValueVersioned(element, ALPVersion.ALP_VERSION_710);
    }

    @Nullable
    static ICodeValue parseCodeValue(Element element) {
        return parseCodeValueVersioned(element, ALPVersion.ALP_VERSION_723);
    }

    // models older than sinceVersion store the code as plain text
    @Nullable
    static ICodeValue parseCodeValueVersioned(
            @Nullable Element element, ALPVersion sinceVersion) {

        // Returns null for a missing element. When alpVersion is null the model version is treated
        // as current, so the element is parsed by its Class attribute.
        if (element == null) {
            return null;
        } else if (alpVersion != null && alpVersion.compareTo(sinceVersion) < 0) {
            return new CodeValue(element.getText());
        } else {
            return parseCodeValueByClass(element);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    static <T extends ICodeValue> T parseCodeValueByClass(Element element) {
        if (element == null) {
            return null;
        }

        // A Class attribute that matches none of the branches below leaves this null, so unknown
        // kinds come back as null rather than failing. A missing Class attribute throws
        // NullPointerException at the first equals.
        T codeValue = null;
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(DatabaseQueryCodeValue.class.getSimpleName())) {
            codeValue = (T)parseQueryCodeValue(element);
        } else if (clazz.equals(DatabaseQueryCodeUnitValue.class.getSimpleName())) {
            codeValue = (T)parseQueryCodeUnitValue(element);
        } else if (clazz.equals(DatabaseContextTableCodeValue.class.getSimpleName())) {
            codeValue = (T)parseContextTableCodeValue(element);
        } else if (clazz.equals(DatabaseContextTableColumnCodeValue.class.getSimpleName())) {
            codeValue = (T)parseContextTableColumnCodeValue(element);
        } else if (clazz.equals(DatabaseContextTableColumnCodeUnitValue.class.getSimpleName())) {
            codeValue = (T)parseContextTableColumnCodeUnitValue(element);
        } else if (clazz.equals(EntityCodeValue.class.getSimpleName())) {
            codeValue = (T)parseEntityCodeValue(element);
        } else if (clazz.equals(CodeValue.class.getSimpleName())) {
            String code = element.getChildText("Code");
            codeValue = (T)new CodeValue(code);
        } else if (clazz.equals(CodeUnitValue.class.getSimpleName())) {
            String code = element.getChildText("Code");
            IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
            codeValue = (T)new CodeUnitValue(code, unit);
        }

        return codeValue;
    }
    
    private static DatabaseQueryCodeValue parseQueryCodeValue(Element element) {
        DatabaseQueryCodeValue codeValue = new DatabaseQueryCodeValue();
        readTableQuery(element, codeValue);
        String type = element.getChildText("Type");
        // An absent Type tag leaves the query's own default type. An unknown name throws from
        // valueOf.
        if (type != null) {
            codeValue.setType(QueryType.valueOf(type));
        }
        ItemReference columnReference = processItemReference(element.getChild("ColumnReference"));
        if (columnReference != null) {
            codeValue.setColumnReference(columnReference);
        }
        return codeValue;
    }

    @SuppressWarnings("unchecked")
    private static void readTableQuery(Element element, DatabaseTableQuery query) {
        ClassReference tableReference = processClassReference(element.getChild("TableReference"));
        if (tableReference != null) {
            query.setTableReference(tableReference);
        }
        // Conditions are appended in document order to the query's existing list, which is not
        // cleared first. Reading the same element twice duplicates them.
        for (Element conditionElement : (List<Element>) element.getChildren("Condition")) {
            DatabaseQueryCondition condition = parseQueryCondition(conditionElement);
            query.getConditions().add(condition);
        }
    }

    private static void readTableFunctionQuery(Element element, DatabaseTableFunctionQuery query) {
        // The common table part (reference and conditions) is read first. The column references
        // below are set only when present, so absent tags keep the query's defaults.
        readTableQuery(element, query);
        ItemReference argumentColumnReference = processItemReference(element.getChild("ArgumentColumnReference"));
        if (argumentColumnReference != null) {
            query.setArgumentColumn(argumentColumnReference);
        }
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
    }

    private static void readCustomDistributionRangesQuery(Element element, DatabaseCustomDistributionRangesQuery query) {
        readTableQuery(element, query);
        ItemReference startColumnReference = processItemReference(element.getChild("StartColumnReference"));
        if (startColumnReference != null) {
            query.setStartColumn(startColumnReference);
        }
        ItemReference endColumnReference = processItemReference(element.getChild("EndColumnReference"));
        if (endColumnReference != null) {
            query.setEndColumn(endColumnReference);
        }
        ItemReference numberObservationsColumnReference = processItemReference(element.getChild("NumberOfObservationColumnReference"));
        if (numberObservationsColumnReference != null) {
            query.setNumberOfObservationColumn(numberObservationsColumnReference);
        }
    }

    private static void readCustomDistributionFrequencyQuery(Element element, DatabaseCustomDistributionFrequencyQuery query) {
        readTableQuery(element, query);
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
        ItemReference weightColumnReference = processItemReference(element.getChild("WeightColumnReference"));
        if (weightColumnReference != null) {
            query.setWeightColumn(weightColumnReference);
        }
    }

    private static void readCustomDistributionSampleQuery(Element element, DatabaseCustomDistributionSampleQuery query) {
        readTableQuery(element, query);
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
    }

    private static void readCustomDistributionOptionsQuery(Element element, DatabaseCustomDistributionOptionsQuery query) {
        readTableQuery(element, query);
        ItemReference optionReference = processItemReference(element.getChild("OptionColumnReference"));
        if (optionReference != null) {
            query.setOptionColumn(optionReference);
        }
        ItemReference numberObservationsColumnReference = processItemReference(element.getChild("NumberOfObservationColumnReference"));
        if (numberObservationsColumnReference != null) {
            query.setNumberOfObservationColumn(numberObservationsColumnReference);
        }
    }

    private static void readScheduleIntervalQuery(Element element, DatabaseScheduleIntervalQuery query) {
        readTableQuery(element, query);
        ItemReference startColumnReference = processItemReference(element.getChild("StartColumnReference"));
        if (startColumnReference != null) {
            query.setStartColumn(startColumnReference);
        }
        ItemReference endColumnReference = processItemReference(element.getChild("EndColumnReference"));
        if (endColumnReference != null) {
            query.setEndColumn(endColumnReference);
        }
        ItemReference valueColumnReference = processItemReference(element.getChild("ValueColumnReference"));
        if (valueColumnReference != null) {
            query.setValueColumn(valueColumnReference);
        }
    }
    
    private static DatabaseQueryCondition parseQueryCondition(Element element) {
        DatabaseQueryCondition condition = new DatabaseQueryCondition();
        ItemReference columnReference = processItemReference(element.getChild("ColumnReference"));
        if (columnReference != null) {
            condition.setColumnReference(columnReference);
        }
        // The condition value is read by its Class attribute, so it may itself be any supported
        // code value kind before the cast below.
        ICodeValue value = parseCodeValueByClass(element.getChild("Value"));
        if (value != null) {
            condition.setValue((CodeValue)value);
        }
        String operator = element.getChildText("Operator");
        // Enum valueOf throws IllegalArgumentException for an unknown operator name. Only an
        // absent tag is tolerated.
        if (operator != null) {
            condition.setOperator(DatabaseQueryConditionOperator.valueOf(operator));
        }
        return condition;
    }

    private static DatabaseQueryCodeUnitValue<IUnitEnum> parseQueryCodeUnitValue(Element element) {
        // The Value child is required. Without it parseQueryCodeValue dereferences a null element.
        // The Unit child may be absent, which yields a null unit.
        DatabaseQueryCodeValue value = parseQueryCodeValue(element.getChild("Value"));
        IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
        return new DatabaseQueryCodeUnitValue<>(value, unit);
    }

    private static DatabaseContextTableCodeValue parseContextTableCodeValue(Element element) {
        DatabaseContextTableCodeValue codeValue = new DatabaseContextTableCodeValue();
        readTableQuery(element, codeValue);
        return codeValue;
    }

    private static EntityCodeValue parseEntityCodeValue(Element element) {
        EntityCodeValue codeValue;
        
        EntityEmbeddedObject entity = new EntityEmbeddedObject();
        HashMap entityPredicateReferences = new HashMap();
        // A SerializationException is swallowed. The entity may then be partly filled, and the
        // code value is still built from it.
        try {
            fillEmbeddedObject(element.getChild("EntityEmbeddedObject"), entity, entityPredicateReferences, false);
        } catch (SerializationException e) {
            // do nothing
        }

        String isAgentEntity = element.getChildText("IsAgentEntity");
        // An absent IsAgentEntity tag means true. Any present text other than "true" (ignoring
        // case) gives false, because Boolean.parseBoolean never throws.
        boolean isSource = true;
        if (isAgentEntity != null) {
            isSource = Boolean.parseBoolean(isAgentEntity);
        }

        codeValue = new EntityCodeValue(entity, isSource);
        
        return codeValue;
    }

    private static DatabaseContextTableColumnCodeValue parseContextTableColumnCodeValue(Element element) {
        DatabaseContextTableColumnCodeValue codeValue = new DatabaseContextTableColumnCodeValue();
        ItemReference columnReference = processItemReference(element.getChild("ColumnReference"));
        if (columnReference != null) {
            codeValue.setColumnReference(columnReference);
        }
        return codeValue;
    }

    private static DatabaseContextTableColumnCodeUnitValue<IUnitEnum> parseContextTableColumnCodeUnitValue(Element element) {
        // The Value child is required, as in parseQueryCodeUnitValue. A missing Unit gives a null
        // unit.
        DatabaseContextTableColumnCodeValue value = parseContextTableColumnCodeValue(element.getChild("Value"));
        IUnitEnum unit = parseUnitEnum(element.getChild("Unit"));
        return new DatabaseContextTableColumnCodeUnitValue<>(value, unit);
    }

    @Nullable
    private static IUnitEnum parseUnitEnum(Element element) {
        if (element == null) return null;
        String clazz = element.getAttributeValue("Class");
        if (clazz.equals(TimeUnits.class.getSimpleName())) {
            return TimeUnits.valueOf(element.getText());
        } else if (clazz.equals(RateUnits.class.getSimpleName())) {
            return RateUnits.valueOf(element.getText());
        } else if (clazz.equals(LengthUnits.class.getSimpleName())) {
            return LengthUnits.valueOf(element.getText());
        } else if (clazz.equals(SpeedUnits.class.getSimpleName())) {
            return SpeedUnits.valueOf(element.getText());
        } else if (clazz.equals(AccelerationUnits.class.getSimpleName())) {
            return AccelerationUnits.valueOf(element.getText());
        } else if (clazz.equals(AreaUnits.class.getSimpleName())) {
            return AreaUnits.valueOf(element.getText());
        } else if (clazz.equals(AmountUnits.class.getSimpleName())) {
            return AmountUnits.valueOf(element.getText());
        } else if (clazz.equals(FlowRateUnits.class.getSimpleName())) {
            return FlowRateUnits.valueOf(element.getText());
        } else if (clazz.equals(RotationSpeedUnits.class.getSimpleName())) {
            return RotationSpeedUnits.valueOf(element.getText());
        } else if (clazz.equals(AngleUnits.class.getSimpleName())) {
            return AngleUnits.valueOf(element.getText());
        } else {
            return null;
        }
    }

    public static void parseString(Element element, String tagName, Consumer<String> setter) {
        // A present but empty tag passes an empty string to the setter. Only an absent tag skips
        // it.
        String value = element.getChildText(tagName);
        if (value != null) {
            setter.accept(value);
        }
    }

    public static void parseBoolean(Element element, String tagName, Consumer<Boolean> setter) {
        // Boolean.valueOf never throws. Text such as "yes" or "1" sets false rather than being
        // logged.
        parseObject(element, tagName, Boolean::valueOf, setter);
    }

    public static void parseDouble(Element element, String tagName, Consumer<Double> setter) {
        // Text like "1.5" sets 1.5. Text like "abc" is logged and the setter is not called.
        parseObject(element, tagName, Double::valueOf, setter);
    }

    public static <T> void parseObject(Element element, String tagName, Function<String, T> parser, Consumer<T> setter) {
        // Does nothing when the tag is absent. Parse failures, and exceptions thrown by the
        // setter, are logged and swallowed, so the target keeps its previous value.
        String value = element.getChildText(tagName);
        if (value != null) {
            try {
                setter.accept(parser.apply(value));
            } catch (Exception e) {
                ErrorHandlingUtils.log(e, "Error parsing %s tag", tagName);
            }
        }
    }

}
