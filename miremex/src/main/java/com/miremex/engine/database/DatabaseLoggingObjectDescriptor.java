/*
 * Describes a database logging object by name, type and creation SQL; by default it reports no
 * logging types and saves itself as an AL_DB_OBJECTS row.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@MireMexInternalAPI
public interface DatabaseLoggingObjectDescriptor {
    /**
     * Shared unmodifiable empty set, so callers cannot add to the default.
     */
    Set<LoggingType> EMPTY = Collections.unmodifiableSet(EnumSet.noneOf(LoggingType.class));
    String getName();
    default Set<LoggingType> getLoggingTypes() {
        return EMPTY;
    }
    String getType();
    String getCreateSQL();
    default String getSaveSQL() {
        // Values match the columns NAME, TYPE, USAGE in order, with usage fixed to LOG.
        return DatabaseSQLBuilderBasic.insertInto("AL_DB_OBJECTS", new String[]{"NAME", "TYPE", "USAGE"}, DatabaseSQLBuilderBasic.ValuesAre.INLINED_IN_QUOTES, getName(), getType(), "LOG");
    }
}
