package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class DatabaseCustomType {

    private final DatabaseColumnTypeEnum category;
    private final String tableName;
    private final String columnName;
    private final String reference;

    /**
     * Options-list columns keep a reference; code columns built by createCode have a null
     * reference.
     */
    public static DatabaseCustomType createEnum(String tableName, String columnName, String reference) {
        return new DatabaseCustomType(DatabaseColumnTypeEnum.OPTIONS_LIST, tableName, columnName, reference);
    }

    public static DatabaseCustomType createCode(String tableName, String columnName) {
        return new DatabaseCustomType(DatabaseColumnTypeEnum.CODE, tableName, columnName, null);
    }

    public DatabaseCustomType(DatabaseColumnTypeEnum category, String tableName, String columnName, String reference) {
        this.category = category;
        this.tableName = tableName;
        this.columnName = columnName;
        this.reference = reference;
    }

    public DatabaseColumnTypeEnum getCategory() {
        return category;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getReference() {
        return reference;
    }
}
