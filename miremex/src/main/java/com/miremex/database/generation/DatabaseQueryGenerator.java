/*
 * Defines one contract for turning a query code value into text and for parsing text back into
 * one, with three shared implementations held as constants. The static helpers pick among these
 * implementations: getPreview chooses by the dialog's language form, and buildQueryFromCodeString
 * tries SQL before QueryDSL. The operator tables give each condition operator its SQL or QueryDSL
 * spelling. CodegenSqlGenerator writes the SQL spelling into WHERE clauses.
 */
package com.miremex.database.generation;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseQueryDialogData;
import com.miremex.objectmodel.elements.database.LanguageForm;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.util.EnumMapper;

public interface DatabaseQueryGenerator {

    /**
     * Interface fields are implicitly public static final, so every caller shares these three
     * instances.
     */
    DatabaseQueryGenerator SQL = new SqlQueryGenerator();
    DatabaseQueryGenerator QUERY_DSL = new QueryDslGenerator();
    DatabaseQueryGenerator SIMPLE_SQL = new SimpleSqlGenerator();

    String generate(OMDatabaseQueryCodeValue queryCodeValue, QueryType type, Object... args);

    /**
     * Returns whether queryString was understood; buildQueryFromCodeString uses a false result to
     * try the next generator.
     */
    boolean parse(OMModel model, String queryString, OMDatabaseQueryCodeValue queryCodeValue);

    static String getQueryDSLString(OMDatabaseQueryCodeValue queryCodeValue) {
        return QUERY_DSL.generate(queryCodeValue, queryCodeValue.getType());
    }

    static String getSqlString(OMDatabaseQueryCodeValue queryCodeValue) {
        return SQL.generate(queryCodeValue, queryCodeValue.getType());
    }

    static String getSimpleSQL(OMDatabaseQueryCodeValue queryCodeValue) {
        return SIMPLE_SQL.generate(queryCodeValue, queryCodeValue.getType());
    }

    static OMDatabaseQueryCodeValue buildQueryFromCodeString(OMModel model, String queryString) {
        try {
            DatabaseQueryCodeValue val = new DatabaseQueryCodeValue();
            // QueryDSL is tried only when SQL parsing returns false. Its own result is not
            // checked, so val is returned in whatever state the two attempts left it.
            if (!SQL.parse(model, queryString, val)) {
                QUERY_DSL.parse(model, queryString, val);
            }
            return val;
        } catch (Exception e) {
            return new DatabaseQueryCodeValue();
        }
    }

    static String getPreview(DatabaseQueryDialogData data) {
        // Every language form other than QUERY_DSL falls back to SQL, so SIMPLE_SQL is never
        // chosen here.
        DatabaseQueryGenerator query = data.getLanguageForm() == LanguageForm.QUERY_DSL ? QUERY_DSL : SQL;
        return query.generate(data, data.getType());
    }

    /**
     * True for the three types that return values (unique, first, list of values), and false for
     * count, exists and the two record types.
     */
    EnumMapper<Boolean> isCustomValueTypeMapping = new EnumMapper<>(
            new Object[][]{
                    {QueryType.SELECT_UNIQUE_VALUE, true},
                    {QueryType.SELECT_FIRST_VALUE, true},
                    {QueryType.SELECT_LIST_OF_VALUES, true},
                    {QueryType.SELECT_COUNT, false},
                    {QueryType.CHECK_EXISTS, false},
                    {QueryType.SELECT_RECORDS, false},
                    {QueryType.ITERATE_OVER_RECORDS, false},
            }

    );

    /**
     * CodegenSqlGenerator reads this table to spell each condition's operator in the WHERE clause.
     */
    EnumMapper<String> dbQueryConditionOperator2SQL = new EnumMapper<>(
            new Object[][]{
                    {DatabaseQueryConditionOperator.EQUALS, "="},
                    {DatabaseQueryConditionOperator.NOT_EQUAL, "<>"},
                    {DatabaseQueryConditionOperator.GREATER, ">"},
                    {DatabaseQueryConditionOperator.GREATER_OR_EQUAL, ">="},
                    {DatabaseQueryConditionOperator.LESS, "<"},
                    {DatabaseQueryConditionOperator.LESS_OR_EQUAL, "<="},
                    {DatabaseQueryConditionOperator.LIKE, "LIKE"}
            }

    );

    /**
     * QueryDSL spellings of the same operators; for example, GREATER_OR_EQUAL becomes goe.
     */
    EnumMapper<String> dbQueryConditionOperator2QueryDSL = new EnumMapper<>(
            new Object[][]{
                    {DatabaseQueryConditionOperator.EQUALS, "eq"},
                    {DatabaseQueryConditionOperator.NOT_EQUAL, "ne"},
                    {DatabaseQueryConditionOperator.GREATER, "gt"},
                    {DatabaseQueryConditionOperator.GREATER_OR_EQUAL, "goe"},
                    {DatabaseQueryConditionOperator.LESS, "lt"},
                    {DatabaseQueryConditionOperator.LESS_OR_EQUAL, "loe"},
                    {DatabaseQueryConditionOperator.LIKE, "like"}
            }

    );

}
