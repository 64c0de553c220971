/*
 * Builds SQL statement text by appending keywords, identifiers, quoted literals and ? placeholders
 * to the one buffer inside QueryBuilder. Each static helper creates an anonymous QueryBuilder
 * subclass whose instance initializer emits the statement in order, then returns its toString.
 * Every token appended through $ gets one trailing space, so the output has spaces around commas
 * and parentheses and ends with a space, e.g. "DELETE FROM t WHERE a = 'x' ". Literal values go
 * through appendValue, which writes NULL for null and otherwise quotes the value.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.util.function.Consumer;

@MireMexInternalAPI
public class DatabaseSQLBuilderBasic {

    /**
     * The protected constructor blocks direct instantiation from other packages; every member here
     * is static or nested.
     */
    protected DatabaseSQLBuilderBasic() {
    }

    public static final String SQL_WHITESPACE = " ";
    public static final String SQL_TRUE = "TRUE";
    public static final String SQL_FALSE = "FALSE";
    public static final String SQL_AND = "AND";

    public static final String SQL_NOT = "NOT";
    public static final String SQL_NULL = "NULL";
    public static final String SQL_ON = "ON";
    public static final String SQL_IS = "IS";
    public static final String SQL_IN = "IN";
    public static final String SQL_DEFAULT = "DEFAULT";
    public static final String SQL_UNIQUE = "UNIQUE";
    public static final String SQL_OPEN_PARENTHESIS = "(";
    public static final String SQL_CLOSE_PARENTHESIS = ")";
    public static final String SQL_EQUALLY = "=";
    public static final String SQL_CONSTRAINT = "CONSTRAINT";
    public static final String SQL_INDEX = "INDEX";
    public static final String SQL_IF = "IF";
    public static final String SQL_EXISTS = "EXISTS";

    public static final String SQL_COUNT = "COUNT";
    public static final String SQL_FROM = "FROM";
    public static final String SQL_WHERE = "WHERE";
    public static final String SQL_GROUP_BY = "GROUP BY";
    public static final String SQL_ORDER_BY = "ORDER BY";
    public static final String SQL_TABLE = "TABLE";
    public static final String SQL_COLUMN = "COLUMN";
    public static final String SQL_ALTER = "ALTER";
    public static final String SQL_SELECT = "SELECT";
    public static final String SQL_DISTINCT = "DISTINCT";
    public static final String SQL_UPDATE = "UPDATE";
    public static final String SQL_ADD = "ADD";
    public static final String SQL_DROP = "DROP";
    public static final String SQL_RENAME_TO = "RENAME TO";
    public static final String SQL_MODIFY = "MODIFY";
    public static final String SQL_SET = "SET";
    public static final String SQL_CREATE = "CREATE";
    public static final String SQL_BEFORE = "BEFORE";
    public static final String SQL_UNDERLINE = "_";
    public static final String SQL_MAX = "MAX";

    public static final String SQL_LIKE = "LIKE";

    public static final String SQL_CHECK = "CHECK";
    public static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
    public static final String SQL_FOREIGN_KEY = "FOREIGN KEY";
    public static final String SQL_REFERENCES = "REFERENCES";

    public static final String SQL_JOIN = "JOIN";
    public static final String SQL_LEFT = "LEFT";
    public static final String SQL_INNER = "INNER";

    public static final String SQL_COMMA = ",";
    public static final String SQL_DOT = ".";

    public static final String SQL_CASCADE = "CASCADE";
    public static final String SQL_DELETE = "DELETE";
    public static final String SQL_INSERT_INTO = "INSERT INTO";
    public static final String SQL_VALUES = "VALUES";
    public static final String SQL_CAST = "CAST";
    public static final String SQL_AS = "AS";

    public static final String SQL_VIEW = "VIEW";

    public static final String SQL_UNIQUE_AUTOINC_COLUMN_TYPE = "INT IDENTITY";
    public static final String SQL_HAVING = "HAVING";
    public static final String SQL_GREATER = ">";

    public static final String SQL_SINGLE_QUOTE = "'";
    public static final String SQL_DOUBLE_QUOTE = "\"";

    public static final String SQL_LIMIT = "LIMIT";
    public static final String SQL_IS_NULL = "IS NULL";

    public static final String SQL_DELETE_FROM = "DELETE FROM";

    /**
     * Chooses how prepare() ends a WHERE clause: EQ adds "= ?" and so takes one more parameter,
     * while IS_NULL adds "IS NULL" and takes none.
     */
    public enum Where {EQ, IS_NULL}

    /**
     * Chooses what values() writes inside the VALUES parentheses: the strings as raw SQL, each
     * string as a quoted literal, or one ? per column.
     */
    public enum ValuesAre {INLINED_AS_SQL_CODE, INLINED_IN_QUOTES, PREPARED_WITH_QUESTION}

    /**
     * newLine appends a line feed only for INSERT_LF_BREAKS.
     */
    public enum PrettyFormatting {OFF, INSERT_LF_BREAKS}

    @MireMexInternalAPI
    public static String prepareInsertInto(final String table, final String... columns) {
        return new QueryBuilder() {{
            $(SQL_INSERT_INTO).$(table);
            $(SQL_OPEN_PARENTHESIS).names(columns).$(SQL_CLOSE_PARENTHESIS);
            $(SQL_VALUES);
            $(SQL_OPEN_PARENTHESIS).questions(columns.length).$(SQL_CLOSE_PARENTHESIS);
        }}.toString();
    }

    /**
     * With PREPARED_WITH_QUESTION the number of ? comes from columns.length, not values.length.
     * The other two modes write the values array itself, raw or quoted.
     */
    public static String insertInto(final String tableName, final String columns[],
                             final ValuesAre valuesSubstitutionType, final String... values) {

        return new QueryBuilder() {{

            $(SQL_INSERT_INTO).$(tableName);
            // An empty column array drops the column list, so the values are matched to the
            // table's columns by position.
            if( columns.length != 0 )
                $(SQL_OPEN_PARENTHESIS).names(columns).$(SQL_CLOSE_PARENTHESIS);
            $(SQL_VALUES);
            $(SQL_OPEN_PARENTHESIS);
            values(valuesSubstitutionType, values, columns.length);
            $(SQL_CLOSE_PARENTHESIS);

        }}.toString();

    }


    @MireMexInternalAPI
    public static String prepareUpdateSet(final String table, final String whereColumn,
                                          final Where where, final String... columns) {
        return new QueryBuilder() {{
            $(SQL_UPDATE).$(table);
            $(SQL_SET);
            for(int i = 0; i < columns.length; ++i) {
                if( i != 0 )
                    $(SQL_COMMA);
                $(columns[i]).$(SQL_EQUALLY).question();
            }
            $(SQL_WHERE).$(whereColumn).prepare(where);
        }}.toString();
    }



    /**
     * A null or empty column array selects *. Each condition is a {column, value} pair, joined
     * with AND, with the value quoted by appendValue; columns {a}, table t, condition {"x","it's"}
     * gives "SELECT a FROM t WHERE x = 'it''s' ".
     */
    public static String buildSelectFrom(final String[] columns, final String table,
                                     final String[]... equallyConditions) {
        return new QueryBuilder() {{
            $(SQL_SELECT);
            // break done leaves this labeled block early, so with no conditions the statement ends
            // after the table name with no WHERE.
            done: {
                if (columns == null || columns.length == 0) {
                    $("*");
                } else {
                    names(columns);
                }
                $(SQL_FROM).$(table);
                if (equallyConditions.length == 0) {
                    break done;
                }
                $(SQL_WHERE);
                for (int i = 0; i < equallyConditions.length; i++) {
                    if (i != 0) {
                        $(SQL_AND);
                    }
                    String[] conditions = equallyConditions[i];
                    // Only elements 0 and 1 are read: a shorter array throws
                    // ArrayIndexOutOfBoundsException and extra elements are ignored. A null value
                    // becomes "= NULL".
                    $(conditions[0]).$(SQL_EQUALLY).value(conditions[1]);
                }
            }
        }}.toString();
    }

    @SafeVarargs
    public static String buildDeleteFromTable(final String table, final String[]... whereConditions) {
        return new QueryBuilder() {{
            done: {
                $(SQL_DELETE_FROM).$(table);

                if (whereConditions.length == 0) {
                    break done;
                }

                $(SQL_WHERE);

                for (int i = 0; i < whereConditions.length; i++) {
                    if (i > 0) {
                        $(SQL_AND);
                    }
                    String[] equallyCondition = whereConditions[i];
                    $(equallyCondition[0]).$(SQL_EQUALLY).value(equallyCondition[1]);
                }
            }
        }}.toString();
    }


    /**
     * Null becomes the bare keyword NULL; any other value is wrapped in single quotes with each
     * embedded quote doubled, so O'Brien becomes 'O''Brien'. A space is always appended, and sb is
     * returned for chaining.
     */
    public static StringBuilder appendValue(final StringBuilder sb, final String value) {
        if (value == null) {
            sb.append(SQL_NULL);
        } else {
            sb.append(SQL_SINGLE_QUOTE).append(value
                .replace(SQL_SINGLE_QUOTE,
                        SQL_SINGLE_QUOTE + SQL_SINGLE_QUOTE)).append(SQL_SINGLE_QUOTE);
        }
        return sb.append(SQL_WHITESPACE);
    }



    @MireMexInternalAPI
    public static class QueryBuilder {

        private final StringBuilder sql = new StringBuilder();

        /**
         * Returns the live buffer; text appended through it gets no automatic trailing space.
         */
        public StringBuilder sb() {
            return sql;
        }

        public QueryBuilder $(String s) {
            sql.append(s).append(SQL_WHITESPACE);
            return this;
        }

        public QueryBuilder $(int i) {
            sql.append(i).append(SQL_WHITESPACE);
            return this;
        }

        public QueryBuilder value(String s) {
            appendValue(sql, s);
            return this;
        }

        public QueryBuilder names(String... names) {
            return commaSeparated(this::$, names);
        }

        /**
         * Puts a comma token between items and writes nothing for an empty array; the consumer
         * does the appending, so the same loop serves names and quoted values.
         */
        public <T> QueryBuilder commaSeparated(Consumer<T> aC, T... ts) {

            for (int i = 0; i < ts.length; ++i) {
                if (i != 0)
                    $(SQL_COMMA);
                aC.accept(ts[i]);
            }
            return this;
        }

        /**
         * questionCount is read only in PREPARED_WITH_QUESTION mode, where the string array is
         * ignored; INLINED_AS_SQL_CODE writes the strings unquoted.
         */
        public QueryBuilder values(final ValuesAre valuesSubstitutionType, String[] columns, final int questionCount) {

            switch (valuesSubstitutionType) {
                case INLINED_AS_SQL_CODE:
                    names(columns);
                    break;
                case INLINED_IN_QUOTES:
                    quotedValues(columns);
                    break;
                case PREPARED_WITH_QUESTION:
                    questions(questionCount);
            }

            return this;
        }

        private QueryBuilder quotedValues(String... values) {
            return commaSeparated(this::value, values);
        }

        public QueryBuilder prepare(Where condition) {
            switch (condition) {
                case EQ:
                    $(SQL_EQUALLY).question();
                    break;
                case IS_NULL:
                    $(SQL_IS_NULL);
            }
            return this;
        }

        public QueryBuilder question() {
            return $("?");
        }

        /**
         * A count of 3 writes "? , ? , ? "; zero or a negative count writes nothing.
         */
        public QueryBuilder questions(int count) {

            for(int i = 0; i < count; ++i) {
                if( i != 0 )
                    $(SQL_COMMA);
                question();
            }

            return this;

        }

        @SuppressWarnings("UnusedReturnValue")
        public QueryBuilder newLine(PrettyFormatting prettyFormatting) {
            switch(prettyFormatting) {
                case OFF:
                    break;
                case INSERT_LF_BREAKS:
                    sql.append('\n');
                    break;
            }
            return this;
        }

        @Override
        public String toString() {
            return sql.toString();
        }
    }


}
