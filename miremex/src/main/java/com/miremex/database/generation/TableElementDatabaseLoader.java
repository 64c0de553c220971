/*
 * Loads table function points, ranges, distribution options, samples and schedule intervals into
 * model values by running a table query against the workspace database. Every loader goes through
 * runQuery, which builds the SQL and its parameters with CodegenSqlGenerator. The loaders then
 * read result columns by the positions that selectColumns set. If a parameter cannot be parsed, no
 * result set is produced and the loader returns an empty list. A database error stops reading and
 * returns the rows gathered so far.
 */
package com.miremex.database.generation;

import com.miremex.engine.database.TableElementDatabaseBuilder;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.RangeValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class TableElementDatabaseLoader {

    public static List<OMTableFunctionValue> loadTableValuesFromDatabase(OMDatabaseTableQuery query) {
        List<OMTableFunctionValue> values = new ArrayList<>();
        // try-with-resources closes the result set, and closeOnCompletion in runQuery then closes
        // its statement too.
        try (ResultSet rs = runQuery(query)) {
            // A null result set means a condition value could not be parsed, so the list stays
            // empty.
            if (rs != null) {
                while (rs.next()) {
                    values.add(new TableFunctionValue(rs.getDouble(1), rs.getDouble(2)));
                }
            }
        } catch (SQLException ignored) {
        }
        return values;
    }

    public static List<OMRangeValue> loadIntervalsFromDatabase(OMDatabaseTableQuery query) {
        List<OMRangeValue> values = new ArrayList<>();
        try (ResultSet rs = runQuery(query)) {
            if (rs != null) {
                while (rs.next()) {
                    // Columns 1 to 3 hold start, end and weight, as selected for a ranges query.
                    values.add(new RangeValue(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3)));
                }
            }
        } catch (SQLException ignored) {
        }
        return values;
    }

    public static List<OMCustomDistributionOptionValue> loadOptionValuesFromDatabase(OMDatabaseTableQuery query, OMOptionsList optionsList) {
        List<OMCustomDistributionOptionValue> values = new ArrayList<>();
        try (ResultSet rs = runQuery(query)) {
            if (rs != null) {
                while (rs.next()) {
                    // Column 1 is matched by name against the options of the given list; column 2
                    // is the weight.
                    values.add(new CustomDistributionOptionValue(
                            ModelUtilities.findByName(optionsList.getOptions(), rs.getString(1)),
                            rs.getDouble(2)));
                }
            }
        } catch (SQLException ignored) {
        }
        return values;
    }

    public static List<Double> loadSamplesFromDatabase(OMDatabaseTableQuery query) {
        List<Double> values = new ArrayList<>();
        try (ResultSet rs = runQuery(query)) {
            if (rs != null) {
                while (rs.next()) {
                    values.add(rs.getDouble(1));
                }
            }
        } catch (SQLException ignored) {
        }
        return values;
    }

    public static List<OMInterval> loadScheduleIntervalsFromDatabase(OMDatabaseTableQuery query, OMSchedule schedule) {
        // Only intervals mode reads an end column. Otherwise finish stays 0 and the value comes
        // from column 2.
        boolean useEndColumn = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;
        List<OMInterval> intervals = new ArrayList<>();
        try (ResultSet rs = runQuery(query)) {
            if (rs != null) {
                if (schedule.getRepresentationType() == RepresentationTypeEnum.calendar) {
                    LocalDateTime beginPoint = null;
                    while (rs.next()) {
                        // The first row's start timestamp fixes the reference point, and every
                        // later row is converted relative to that same point.
                        if (beginPoint == null) {
                            beginPoint = TableElementDatabaseBuilder.getBeginPoint(rs.getTimestamp(1),
                                    schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days, false);
                        }
                        long startTime = UtilitiesDatabaseBasic.convertToRelativeTime(rs.getTimestamp(1), beginPoint, schedule.getRepeatTime());
                        long finishTime = useEndColumn ? UtilitiesDatabaseBasic.convertToRelativeTime(rs.getTimestamp(2), beginPoint, schedule.getRepeatTime()) : 0;
                        Object value = convertValue(rs.getObject(useEndColumn ? 3 : 2), schedule.getValueType());
                        intervals.add(new Interval(startTime, finishTime, value));
                    }
                } else {
                    while (rs.next()) {
                        // Non-calendar times are plain numbers scaled by getMilliseconds of the
                        // time unit interval; for example, 3 with a scale of 60000 gives 180000.
                        long intervalUnitScale = schedule.getTimeUnitsInterval().getMilliseconds();
                        long startTime = ((Number) rs.getObject(1)).longValue() * intervalUnitScale;
                        long finishTime = useEndColumn ? ((Number) rs.getObject(2)).longValue() * intervalUnitScale : 0;
                        Object value = convertValue(rs.getObject(useEndColumn ? 3 : 2), schedule.getValueType());
                        intervals.add(new Interval(startTime, finishTime, value));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return intervals;
    }

    /**
     * Converts a raw cell to the schedule's value type. integer truncates through Number.intValue,
     * so 2.7 becomes 2. A type not listed here gives null.
     */
    private static Object convertValue(Object value, ValueTypeEnum type) {
        switch (type) {
            case onOff:
                return (Boolean) value;
            case integer:
                return ((Number) value).intValue();
            case double_:
                return ((Number) value).doubleValue();
        }
        return null;
    }

    /**
     * Returns null without opening a statement when the parameters cannot be built.
     */
    private static ResultSet runQuery(OMDatabaseTableQuery query) throws SQLException {
        String queryString = CodegenSqlGenerator.generateInternalQueryText(query);
        Object[] params = CodegenSqlGenerator.generatePreviewParameters(query);

        if (params != null) {
            // The connection comes from the workspace's database manager for the query's model and
            // is not closed here.
            Connection connection = WorkspaceContext.getFor(query).getDatabaseManager().getConnection(query.getModel());
            PreparedStatement stmt = connection.prepareStatement(queryString);
            try {
                for (int i = 0; i < params.length; i++) {
                    Object param = params[i];
                    // JDBC parameters are 1-based, so params[0] fills the first ?.
                    stmt.setObject(i + 1, param);
                }
                // The statement closes itself once the caller's try-with-resources closes the
                // returned result set.
                stmt.closeOnCompletion();
                return stmt.executeQuery();
            } catch (SQLException e) {
                stmt.close();
                throw e;
            }
        }
        return null;
    }

}
