/*
 * Reads a model's settings from a model.properties resource in the model's package and keeps them
 * twice: as raw Properties and as an EnumMap of entries keyed by ModelPropertyName, where the
 * exact strings "true" and "false" become Booleans. Getters look in the map first and fall back to
 * the raw properties, and setters update both. getLoggingTypes builds the logging types once,
 * reading the selected log views from a database table, and caches the result.
 */
package com.miremex.engine;

import com.miremex.engine.database.DatabaseLogViews;
import com.miremex.engine.database.DatabaseSQLBuilderBasic;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Properties;
import java.util.function.Supplier;

@MireMexInternalAPI
public class ModelProperties {
    public static final String FILE_NAME = "model.properties";

    private final EnumMap<ModelPropertyName, Object> values = new EnumMap<>(ModelPropertyName.class);
    private final Properties properties = new Properties();
    /**
     * Null until the first getLoggingTypes call, which fills and caches it.
     */
    private EnumSet<LoggingType> loggingTypes = null;

    public void load(Class<?> modelClass) throws IOException {
        load(modelClass.getPackageName());
    }

    public void load(String modelPackage) throws IOException {
        final Properties props = new Properties();
        // Dots in the package path become slashes and separators are turned into '/' because
        // class-loader resource names use '/'.
        String modelPropsResource = Paths.get(ExceptionFactory.toResourcePath(modelPackage, "/", false)
                .replace('.', '/'), FILE_NAME).toString().replace(File.separatorChar, '/');
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(modelPropsResource)) {
            // A missing resource leaves props empty; applyProperties still runs and clears earlier
            // values.
            if (in != null) {
                props.load(in);
            }
        }
        applyProperties(props);
    }

    private void applyProperties(Properties properties) {
        // Both stores are cleared first so a reload replaces the old settings instead of merging
        // with them.
        values.clear();
        this.properties.clear();
        this.properties.putAll(properties);
        for (var e : this.properties.entrySet()) {
            if (e.getKey() instanceof ModelPropertyName name) {
                var value = e.getValue();
                if (value instanceof String s) {
                    // Only exact lowercase "true" and "false" are converted; "TRUE" stays a
                    // String.
                    value = switch (s) {
                        case "true" -> true;
                        case "false" -> false;
                        default -> s;
                    };
                }
                values.put(name, value);
            }
        }
    }

    public void store(OutputStream os) throws IOException {
        properties.store(os, null);
    }

    public String getStringProperty(ModelPropertyName name) {
        return getStringProperty((Object) name);
    }

    public String getStringProperty(Object name) {
        var value = values.get(name);
        // A non-String entry in the map, such as a Boolean, falls back to the raw property text.
        return (value instanceof String s) ? s : properties.getProperty(String.valueOf(name));
    }

    public void setStringProperty(Object name, String value) {
        if (name instanceof ModelPropertyName) {
            values.put((ModelPropertyName) name, value);
        }
        // The key is stored as String.valueOf(name); a null value makes Properties.put throw
        // NullPointerException.
        properties.put(String.valueOf(name), value);
    }

    public boolean getBooleanProperty(Object name) {
        var value = values.get(name);
        // Boolean.parseBoolean gives false for an absent key and accepts "true" in any letter
        // case.
        return (value instanceof Boolean b) ? b : Boolean.parseBoolean(properties.getProperty(String.valueOf(name)));
    }

    public void setBooleanProperty(Object name, boolean value) {
        if (name instanceof ModelPropertyName) {
            values.put((ModelPropertyName) name, value);
        }
        // Stored as the text "true" or "false" so that store writes it out.
        properties.put(String.valueOf(name), String.valueOf(value));
    }

    public EnumSet<LoggingType> getLoggingTypes(Engine engine, Supplier<Connection> connectionSupplier) {
        // Computed only on the first call; later calls return the cached set whatever engine or
        // supplier they pass.
        if (loggingTypes == null) {
            loggingTypes = EnumSet.noneOf(LoggingType.class);
            // Logging types are added only when the LOGGING flag is set and the experiment is not
            // an ExperimentMultipleRuns.
            if (getBooleanProperty(ModelPropertyName.LOGGING) && !(engine.getExperiment() instanceof ExperimentMultipleRuns)) {
                loggingTypes.add(LoggingType.LOGGING);
                for (DatabaseLogViews logView : loadSelectedLogViews(engine, connectionSupplier)) {
                    loggingTypes.addAll(logView.getLoggingTypes());
                }
            }
        }
        return loggingTypes;
    }

    private EnumSet<DatabaseLogViews> loadSelectedLogViews(Engine engine, Supplier<Connection> connectionSupplier) {
        var logList = EnumSet.noneOf(DatabaseLogViews.class);
        try (var stmt = connectionSupplier.get().createStatement()) {
            var xs = stmt.executeQuery(DatabaseSQLBuilderBasic.buildSelectFrom(new String[]{"NAME"}, "AL_SELECTED_LOG_OBJECTS", new String[][]{{"TYPE", "VIEW"}}));
            while (xs.next()) {
                var name = xs.getString("NAME");
                try {
                    // View names that DatabaseLogViews.value does not recognize are skipped.
                    logList.add(DatabaseLogViews.value(name));
                } catch (EnumConstantNotPresentException ignored) {
                }
            }
        } catch (SQLException ex) {
            // An SQL failure is reported to the engine, and the views read before it are still
            // returned.
            engine.errorInModel(ex, ex.getLocalizedMessage());
        }
        return logList;
    }
}
