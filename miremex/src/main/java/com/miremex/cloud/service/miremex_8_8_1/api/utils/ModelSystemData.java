/*
 * Defines the fixed set of system-reserved model data entries, each holding a template
 * ModelDataDto filled once in its constructor. The constructor wraps the constant's name in
 * braces, so RANDOM_SEED becomes "{RANDOM_SEED}", and records it in a registry that rejects
 * duplicates. Callers get fresh DTOs from createNewData or createNewDataWithValue, which copy
 * name, type and units from the template, so the template object itself is never returned. The two
 * date entries override getDefaultValue to compute their default from the current UTC date on
 * every call.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.utils;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataDto;
import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataTypeDto;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Model system objects
 */
public enum ModelSystemData {

    // common data

    RANDOM_SEED(ModelDataTypeDto.LONG, null, "1"),
    MAX_MEMORY_MB(ModelDataTypeDto.INTEGER, null, "256"),

    // stop mode data
    STOP_MODE(ModelDataTypeDto.STRING, null, StopMode.STOP_MODE_AT_TIME.name()),

    START_TIME(ModelDataTypeDto.DOUBLE, null, "0"),
    /**
     * No default is stored for this entry; the override returns midnight of the current UTC date,
     * and LocalDateTime.toString prints it as the date, "T", then "00:00", since zero seconds are
     * omitted.
     */
    START_DATE(ModelDataTypeDto.DATE_TIME) {
        @Override
        public String getDefaultValue() {
            return LocalDateTime.of(LocalDateTime.ofInstant(Instant.now(), ZoneId.of("UTC")).toLocalDate(),
                            LocalTime.MIDNIGHT).toString();
        }
    },

    STOP_TIME(ModelDataTypeDto.DOUBLE, null, "100"),
    /**
     * Adds one calendar month to the current UTC date and returns that day's midnight; plusMonths
     * clamps the day, so the 31st maps to the last day of a shorter following month.
     */
    STOP_DATE(ModelDataTypeDto.DATE_TIME) {
        @Override
        public String getDefaultValue() {
            LocalDate stopDate = LocalDateTime.ofInstant(Instant.now(), ZoneId.of("UTC")).toLocalDate()
                    .plusMonths(1);
            return LocalDateTime.of(stopDate, LocalTime.MIDNIGHT).toString();
        }
    };

    /**
     * Aliases of the nested StopMode values, reachable as ModelSystemData.STOP_MODE_AT_TIME and so
     * on; the STOP_MODE entry stores only the name string "STOP_MODE_AT_TIME" as its default.
     */
    public static final StopMode STOP_MODE_AT_TIME = StopMode.STOP_MODE_AT_TIME;
    public static final StopMode STOP_MODE_AT_DATE = StopMode.STOP_MODE_AT_DATE;
    public static final StopMode STOP_MODE_NEVER = StopMode.STOP_MODE_NEVER;

    public enum StopMode {
        STOP_MODE_AT_TIME,
        STOP_MODE_AT_DATE,
        STOP_MODE_NEVER
    }

    public final String getDataName() {
        return d.name;
    }

    public final ModelDataTypeDto getType() {
        return d.type;
    }

    /**
     * Null for every constant declared here, since each passes null units or none at all.
     */
    public String getUnits() {
        return d.units;
    }

    /**
     * Returns the stored default; START_DATE and STOP_DATE override this method, so their d.value
     * stays null.
     */
    public String getDefaultValue() {
        return d.value;
    }

    /**
     * Template DTO; as a field initializer it is created before the constructor body runs, so the
     * constructor can fill it in.
     */
    private final ModelDataDto d = new ModelDataDto();

    /**
     * For the date entries this reads the clock on each call, so two calls on either side of
     * midnight UTC yield different defaults.
     */
    public ModelDataDto createNewData() {
        return createNewDataWithValue(getDefaultValue());
    }

    public ModelDataDto createNewDataWithValue(String newValue) {
        return createNewDataWithValue(getUnits(), newValue);
    }

    /**
     * Builds a new object on every call, so callers can change it without touching the shared
     * template.
     */
    public ModelDataDto createNewDataWithValue(String units, String newValue) {
        ModelDataDto r = new ModelDataDto();
        r.name = getDataName();
        r.type = getType();
        r.units = units;
        r.value = newValue;
        return r;
    }

    /**
     * Matches the brace form produced by registerSystemName: "{STOP_TIME}" is reserved and
     * "STOP_TIME" is not. Any braced string counts, whether registered or not, and null is never
     * reserved.
     */
    public static boolean isSystemReservedName(String inputName) {
        return inputName != null && inputName.startsWith("{") && inputName.endsWith("}");
    }

    ModelSystemData(ModelDataTypeDto type) {
        this(type, null);
    }

    ModelSystemData(ModelDataTypeDto type, String units) {
        this(type, units, null);
    }

    /**
     * Registration runs first, so an empty or duplicate name fails during enum initialization
     * before type, units or default are set.
     */
    ModelSystemData(ModelDataTypeDto type, String units, String defaultValue) {
        d.name = registerSystemName(name(), this);
        d.type = type;

        if (units != null) {
            d.units = units;
        }

        if (defaultValue != null) {
            d.value = defaultValue;
        }
    }

    /**
     * Holder for the registry. An enum's own static fields are initialized after its constants,
     * and its constructors may not read them, whereas this nested class is initialized on first
     * use from the first constant's constructor, so the map exists in time.
     */
    private static class InitSupport {

        private static final Map<String, ModelSystemData> systemNamesRegistry = new HashMap<>();
        private static final String SYSTEM_NAME_PREFIX = "{";
        private static final String SYSTEM_NAME_SUFFIX = "}";
    }

    /**
     * Rejects null and empty names, wraps the name in braces and records it; a braced name that is
     * already present throws IllegalStateException.
     */
    private static String registerSystemName(String name, ModelSystemData data) {
        Objects.requireNonNull(name);
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Empty name");
        }

        name = InitSupport.SYSTEM_NAME_PREFIX + name + InitSupport.SYSTEM_NAME_SUFFIX;

        if (InitSupport.systemNamesRegistry.containsKey(name)) {
            throw new IllegalStateException("Duplicate name: " + name);
        }

        InitSupport.systemNamesRegistry.put(name, data);

        return name;
    }
}
