/*
 * Describes a database log record that produces its PreparedStatement from a connectivity. The
 * defaults describe a plain entry: not batched, no further statement, not compound; the compound
 * accessors throw unless an implementation overrides them.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.sql.PreparedStatement;
import java.sql.SQLException;

@MireMexInternalAPI
public interface ILogEntry {

    PreparedStatement getSQLStatement(ModelDBConnectivity connectivity) throws SQLException;

    default boolean isBatch() {
        return false;
    }

    default boolean nextStatement() {
        return false;
    }

    default boolean isCompound() {
        return false;
    }

    default Object getCompoundKey() {
        throw new UnsupportedOperationException();
    }

    default void initCompound(ILogEntry prev) {
        throw new UnsupportedOperationException("Internal error in DB logging: Found some prev. entry: " + prev);
    }

    default boolean isCompoundLast() {
        throw new UnsupportedOperationException();
    }

}
