/*
 * Holds a foreign-key target as database name, table name and key columns, set through setters
 * with no getters; toString prints database.table then the key list, null where unset.
 */
package com.jallebex.databaseversioner;

import java.util.List;

public class Reference {

    private String databaseName;
    private String tableName;
    private List<String> keys;

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        return databaseName + "." + tableName + " " + keys;
    }

}
