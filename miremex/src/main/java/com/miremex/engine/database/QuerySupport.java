/*
 * Maps application values to and from JDBC and runs single-column queries with an optional LRU
 * cache. Values going in are mapped by castToDB and bound by prepareStatement. Values coming out
 * are mapped by castFromDB, which also supplies defaults when SQL NULL is read into primitive
 * types. Cache keys combine a result kind (UNIQUE, SINGLE, EXISTS or a caller's type) with the SQL
 * and its bindings, so the same SQL asked in different ways keeps separate entries. SQL failures
 * are rethrown through UtilitiesError with a query-failed message.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LRUCache;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.DatabaseMessages;
import com.querydsl.sql.SQLBindings;
import com.querydsl.sql.SQLQuery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Provides support for database queries.
 * Includes query creation wrapper and cache.
 */
@MireMexInternalAPI
public class QuerySupport {

    /**
     * Result-kind tags placed in cache keys so one SQL text cached as an existence check, a unique
     * row or a first row does not collide.
     */
    static final String UNIQUE = "UNIQUE";
    static final String SINGLE = "SINGLE";
    static final String EXISTS = "EXISTS";
    static final String COUNT = "COUNT";

    private static final int CACHE_CAPACITY = 65536;

    private final ModelDBConnectivity connectivity;
    /**
     * Shared by every cached method of this instance; nothing in this class removes entries, so a
     * cached result stays until evicted even if the data changes.
     */
    private final LRUCache<QueryCacheKey, Object> cache = new LRUCache<>(CACHE_CAPACITY, 0.75f, false);

    public QuerySupport(ModelDBConnectivity connectivity) {
        this.connectivity = connectivity;
    }


    //----------------------------------------------------------
    // Cast to DB

    @MireMexInternalAPI
    public static Object castToDB(Object object) {
        Object value = object;

        // CodeValue becomes its code and enums their constant name; anything else, including null,
        // is bound unchanged.
        if (value instanceof CodeValue) {
            value = ((CodeValue) value).getCode();
        } else if (value != null && value.getClass().isEnum()) {
            value = ((Enum<?>) value).name();
        }

        return value;
    }

    @MireMexInternalAPI
    public static <T> T castFromDB(Object object, Class<T> type) {
        Object value = object;

        if (value == null) {
            // SQL NULL cannot be returned as a primitive, so char gets the zero character, boolean
            // false, and numeric primitives zero of their type (long.class gives 0L); for
            // reference types null stays null.
            if (type.isPrimitive()) {
                if (type == char.class) {
                    value = '\0';
                } else if (type == boolean.class) {
                    value = Boolean.FALSE;
                } else {
                    value = convertNumber(0, type);
                }
            }
        } else if (type == String.class) {
            // Any non-null value read as String goes through String.valueOf, e.g. Integer 42
            // becomes "42".
            value = String.valueOf(value);
        } else if (value instanceof Number) {
            // Numbers are converted to the requested numeric type, e.g. Long 300 read as byte
            // gives 44 through byteValue; for non-numeric targets convertNumber gives null and the
            // value is returned unchanged.
            Object n = convertNumber((Number) value, type);
            if (n != null) {
                value = n;
            }
        } else if (type.isEnum() && value instanceof String) {
            // Enum.valueOf needs the exact constant name, which matches what castToDB writes.
            value = Enum.valueOf((Class<Enum>) type, (String) value);
        } else if (type == CodeValue.class && value instanceof String) {
            value = new CodeValue((String) value);
        }

        return (T) value;
    }

    @MireMexInternalAPI
    private static <T> T convertNumber(Number number, Class<T> type) {
        // Only the six numeric primitive and wrapper pairs are handled; any other type leaves n
        // null.
        Number n = null;

        if (type == int.class || type == Integer.class) {
            n = number.intValue();
        } else if (type == double.class || type == Double.class) {
            n = number.doubleValue();
        } else if (type == byte.class || type == Byte.class) {
            n = number.byteValue();
        } else if (type == short.class || type == Short.class) {
            n = number.shortValue();
        } else if (type == long.class || type == Long.class) {
            n = number.longValue();
        } else if (type == float.class || type == Float.class) {
            n = number.floatValue();
        }

        return (T) n;
    }

    //----------------------------------------------------------
    // Prepared Statement

    public PreparedStatement prepareStatement(String sql, Object[] bindings) throws SQLException {
        PreparedStatement ppst = connectivity.getConnection().prepareStatement(sql);
        // JDBC parameters are 1-based, so bindings[0] binds to index 1; if binding fails the
        // statement is closed before rethrowing, with any close failure added as suppressed.
        try {
            for (int i = 0; i < bindings.length; i++) {
                ppst.setObject(i + 1, castToDB(bindings[i]));
            }
        } catch (SQLException e) {
            try {
                ppst.close();
            } catch (SQLException s) {
                e.addSuppressed(s);
            }
            throw e;
        }
        return ppst;
    }

    //----------------------------------------------------------

    /**
     * Get cached value or make new query (put new query result to cache).
     *
     * @param supplier - only retrieves value (makes query)
     * @return cached or result value
     */
    @MireMexInternalAPI
    public <R> Object getCachedValue(SQLBindings sqlBindings, String type, Supplier<R> supplier) {
        // The supplier runs only on a cache miss, and type keeps results for the same bindings
        // apart.
        QueryCacheKey key = new QueryCacheKey(type, sqlBindings);
        return cache.computeIfAbsent(key, queryCacheKey -> supplier.get());
    }

    public boolean selectExists(boolean cached, String from, Object... bindings) {
        Boolean r = null;
        QueryCacheKey key = null;
        // A null from the cache means a miss, since both outcomes are stored as Boolean objects.
        if (cached) {
            key = new QueryCacheKey(EXISTS, from, bindings);
            r = (Boolean) cache.get(key);
        }
        if (r == null) {
            try (PreparedStatement ppst = prepareStatement(from, bindings);
                 ResultSet rs = ppst.executeQuery()) {
                // Existence means a first row is present; no column is read.
                r = rs.next();
            } catch (SQLException e) {
                throw UtilitiesError.error(e, DatabaseMessages.QUERY_FAILED);
            }
            if (cached) {
                cache.put(key, r);
            }
        }

        return r;
    }

    @MireMexInternalAPI
    public <T> T fetchResult(boolean cached, boolean unique, Class<T> type, String from, Object... bindings) {
        Object r = null;
        boolean hasCache = false;
        QueryCacheKey key = null;
        if (cached) {
            key = new QueryCacheKey(unique ? UNIQUE : SINGLE, from, bindings);
            r = cache.get(key);
            // containsKey separates a cached null, from a non-unique query with no row, from an
            // absent key, so such a query is not rerun.
            hasCache = (r != null || cache.containsKey(key));
        }
        if (!hasCache) {
            try (PreparedStatement ppst = prepareStatement(from, bindings);
                 ResultSet rs = ppst.executeQuery()) {
                if (rs.next()) {
                    r = castFromDB(rs.getObject(1), type);
                    // At most two rows are read: a unique query fails on a second row, while a
                    // non-unique one keeps the first row's first column.
                    if (rs.next() && unique) {
                        throw UtilitiesError.error(DatabaseMessages.MORE_THAN_ONE_ROW);
                    }
                } else {
                    if (unique) {
                        throw UtilitiesError.error(DatabaseMessages.NO_ROWS);
                    }
                }
            } catch (SQLException e) {
                throw UtilitiesError.error(e, DatabaseMessages.QUERY_FAILED);
            }
            if (cached) {
                cache.put(key, r);
            }
        }

        // Casting again covers values from the cache and a null result: with int.class and no row,
        // null becomes 0.
        return castFromDB(r, type);
    }

    <RT, T> RT fetchQueryResult(boolean cached, boolean unique, Class<RT> type, SQLQuery<T> query) {
        QueryCacheKey key = null;
        Object result = null;
        boolean hasCache = false;
        if (cached) {
            // Keyed by the result kind and the query's SQLBindings, the same key shape that
            // getCachedValue uses.
            key = new QueryCacheKey(unique ? UNIQUE : SINGLE, query.getSQL());
            result = cache.get(key);
            hasCache = (result != null || cache.containsKey(key));
        }
        if (!hasCache) {
            if (unique) {
                // Fetching at most two rows is enough to tell exactly one row from none or
                // several.
                List<T> rs = query.limit(2).fetch();
                if (rs.size() == 1) {
                    result = rs.get(0);
                } else if (rs.size() == 0) {
                    throw new RuntimeException(DatabaseMessages.NO_ROWS);
                } else {
                    throw new RuntimeException(DatabaseMessages.MORE_THAN_ONE_ROW);
                }
            } else {
                // fetchFirst gives null when there is no row, and that null is cached like any
                // other result.
                result = query.fetchFirst();
            }

            if (cached) {
                cache.put(key, result);
            }
        }

        return castFromDB(result, type);
    }

    public <T> List<T> selectValues(Class<T> type, String from, Object... bindings) {
        // Not cached; each row's first column is cast to type, and a query with no rows gives an
        // empty list.
        List<T> list = new ArrayList<>();
        try (PreparedStatement ppst = prepareStatement(from, bindings);
             ResultSet rs = ppst.executeQuery()) {
            while (rs.next()) {
                list.add(castFromDB(rs.getObject(1), type));
            }
        } catch (SQLException e) {
            throw UtilitiesError.error(e, DatabaseMessages.QUERY_FAILED);
        }

        return list;
    }

}
