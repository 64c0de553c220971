/*
 * Builds the plain SQL text and bind parameters that the database loaders run for a model's table
 * queries. generateInternalQueryText writes SELECT, FROM and an optional WHERE clause with one ?
 * per working condition. generatePreviewParameters turns the values of the same conditions into
 * the matching parameters through parseCode. selectColumns picks the column list from the query's
 * concrete kind, and the loaders read result columns by that order. All members are static and
 * keep no state.
 */
package com.miremex.database.generation;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Code generation for DatabaseTableQuery
 */
public class CodegenSqlGenerator {


    /**
     * Joins the chosen columns, the table reference and each working condition, written as column,
     * operator and placeholder. Example: conditions a EQUALS and b GREATER give "SELECT ... FROM t
     * WHERE a = ? AND b > ?". Condition values never enter the text; they are bound as parameters.
     */
    public static String generateInternalQueryText(OMDatabaseTableQuery query) {
        StringBuilder queryText = new StringBuilder();
        queryText.append("SELECT ").append(selectColumns(query));
        queryText.append(" FROM ").append(ReferenceUtil.getReferenceStringCodeValue(query.getTableReference()));
        // This is the same collection that generatePreviewParameters reads, so the i-th ? pairs
        // with the i-th parameter.
        Collection<OMDatabaseQueryCondition> conditions = ModelUtilities
                .getWorkingConditions(query.getConditions());
        // With no working conditions the WHERE clause is left out entirely.
        if (conditions.size() > 0) {
            queryText.append(" WHERE ");
            for (Iterator<OMDatabaseQueryCondition> iterator = conditions.iterator(); iterator.hasNext(); ) {
                OMDatabaseQueryCondition cond = iterator.next();
                queryText.append(ReferenceUtil.getReferenceStringCodeValue(cond.getColumnReference()));
                // The operator is spelled through the shared SQL operator table in
                // DatabaseQueryGenerator, so LESS_OR_EQUAL becomes <=.
                queryText.append(" ").append(DatabaseQueryGenerator.dbQueryConditionOperator2SQL.get(cond.getOperator())).append(" ?");
                // AND goes only between conditions, so none trails the last one.
                if (iterator.hasNext()) {
                    queryText.append(" AND ");
                }
            }
        }
        return queryText.toString();
    }

    /**
     * Turns the value of every working condition into a bind parameter, kept
     * in condition order. Returns null as soon as one value parses neither as a number nor as
     * string code, and callers read null as "cannot run". With zero conditions the result is an
     * empty array.
     */
    public static Object[] generatePreviewParameters(OMDatabaseTableQuery query) {
        Collection<OMDatabaseQueryCondition> conditions = ModelUtilities
                .getWorkingConditions(query.getConditions());
        int conditionCount = conditions.size();
        Object[] params = new Object[conditionCount];
        Iterator<OMDatabaseQueryCondition> iterator = conditions.iterator();
        // Counting up to the size while advancing the iterator keeps params[i] in step with the
        // i-th placeholder.
        for (int i = 0; i < conditionCount; i++) {
            OMDatabaseQueryCondition condition = iterator.next();
            Object param = parseCode(condition.getValue().getCode());
            if (param == null) {
                return null;
            }
            params[i] = param;
        }
        return params;
    }

    /**
     * Tries a number first and a string second, so the code 42 becomes the Double 42.0. Any code
     * that does not parse as a number goes to SharedUtils.parseStringCode. A null from that parser
     * is passed on, and callers treat it as an unusable value.
     */
    public static Object parseCode(String code) {
        // try to instance double-value from condition value
        Object param;
        try {
            // Double.valueOf also accepts forms such as 1e3, NaN or surrounding whitespace, so
            // these bind as numbers and never as text.
            param = Double.valueOf(code);
        } catch (NumberFormatException e) {
            // if we fail, try to instance string value
            String parsedString = SharedUtils.parseStringCode(code);
            if (parsedString == null) {
                return null;
            }
            param = parsedString;
        }
        return param;
    }

    /**
     * The column order here fixes the result-set indices the loaders read. Intervals mode selects
     * start, end and value as columns 1 to 3, while exact times selects only start and value. A
     * query of any other kind (a population's) selects all columns.
     */
    private static String selectColumns(OMDatabaseTableQuery query) {
        // The instanceof chain is checked in order, so a query that matches two branches takes the
        // first one.
        String columns = "*";
        if (query instanceof DatabaseTableFunctionQuery) {
            DatabaseTableFunctionQuery tableQuery = (DatabaseTableFunctionQuery) query;
            // Argument, then value; loadTableValuesFromDatabase reads these as columns 1 and 2.
            columns = ReferenceUtil.getReferenceStringCodeValue(tableQuery.getArgumentColumn()) + ", " + ReferenceUtil.getReferenceStringCodeValue(tableQuery.getValueColumn());
        } else if (query instanceof DatabaseScheduleIntervalQuery) {
            DatabaseScheduleIntervalQuery intervalQuery = (DatabaseScheduleIntervalQuery) query;
            // Casts the parent straight to OMSchedule, so an interval query must sit under a
            // schedule or a ClassCastException follows.
            if (((OMSchedule) intervalQuery.getParent()).getRepresentationMode() == RepresentationModeEnum.exactTimes) {
                columns = ReferenceUtil.getReferenceStringCodeValue(intervalQuery.getStartColumn()) + ", " + ReferenceUtil.getReferenceStringCodeValue(intervalQuery.getValueColumn());
            } else {
                columns = ReferenceUtil.getReferenceStringCodeValue(intervalQuery.getStartColumn()) + ", " +
                        ReferenceUtil.getReferenceStringCodeValue(intervalQuery.getEndColumn()) + ", " +
                        ReferenceUtil.getReferenceStringCodeValue(intervalQuery.getValueColumn());
            }
        } else if (query instanceof DatabaseCustomDistributionFrequencyQuery) {
            DatabaseCustomDistributionFrequencyQuery freqRangeQuery = (DatabaseCustomDistributionFrequencyQuery) query;
            columns = ReferenceUtil.getReferenceStringCodeValue(freqRangeQuery.getValueColumn()) + ", "
                    + ReferenceUtil.getReferenceStringCodeValue(freqRangeQuery.getWeightColumn());
        } else if (query instanceof DatabaseCustomDistributionOptionsQuery) {
            DatabaseCustomDistributionOptionsQuery optionsQuery = (DatabaseCustomDistributionOptionsQuery) query;
            // Option, then weight; loadOptionValuesFromDatabase reads column 1 as text to match
            // against option names and column 2 as a double.
            columns = ReferenceUtil.getReferenceStringCodeValue(optionsQuery.getOptionColumn()) + ", "
                    + ReferenceUtil.getReferenceStringCodeValue(optionsQuery.getWeightColumn());
        } else if (query instanceof DatabaseCustomDistributionSampleQuery) {
            DatabaseCustomDistributionSampleQuery sampleQuery = (DatabaseCustomDistributionSampleQuery) query;
            // A single value column, which loadSamplesFromDatabase reads as column 1.
            columns = ReferenceUtil.getReferenceStringCodeValue(sampleQuery.getValueColumn());
        } else if (query instanceof DatabaseCustomDistributionRangesQuery) {
            DatabaseCustomDistributionRangesQuery rangesQuery = (DatabaseCustomDistributionRangesQuery) query;
            // Start, end and weight, which loadIntervalsFromDatabase reads as three doubles in
            // this order.
            columns = ReferenceUtil.getReferenceStringCodeValue(rangesQuery.getStartColumn()) + ", " + ReferenceUtil.getReferenceStringCodeValue(rangesQuery.getEndColumn())
                    + ", " + ReferenceUtil.getReferenceStringCodeValue(rangesQuery.getWeightColumn());
        }
        return columns;
    }
}
