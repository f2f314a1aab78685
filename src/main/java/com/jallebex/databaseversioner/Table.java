/*
 * Holds one table's parsed definition: name, columns, key names, constraints, three kinds of
 * index, and the engine, auto-increment and default character set options. The no-argument
 * constructor fills every field with an empty string or an empty list, so toString and callers can
 * loop and concatenate without null checks. The full constructor and the setters store the given
 * lists as they are, and the getters hand back those same lists, so a change made through either
 * side is seen by the table.
 */
package com.jallebex.databaseversioner;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private String tableName;
    /**
     * Column definitions in the order they were added; toString prints one per line.
     */
    private List<Column> tableArray;
    /**
     * Primary and foreign key entries are kept as plain strings, not parsed into objects.
     */
    private List<String> primaryKey;
    private List<String> foreignKey;
    private List<Constraint> constraint;
    /**
     * Indexes are split by kind into three lists, plain, unique and spatial, and each is printed
     * under its own heading.
     */
    private List<Index> index;
    private List<Index> uniqueIndex;
    private List<Index> spatialIndex;
    private String engine;
    /**
     * Kept as text rather than numbers, so toString prints them exactly as stored.
     */
    private String increment;
    private String defaultCharacterSet;

    public Table() {
        this.tableName = "";
        this.tableArray = new ArrayList<Column>();
        this.primaryKey = new ArrayList<String>();
        this.foreignKey = new ArrayList<String>();
        this.constraint = new ArrayList<Constraint>();
        this.index = new ArrayList<Index>();
        this.uniqueIndex = new ArrayList<Index>();
        this.spatialIndex = new ArrayList<Index>();
        this.engine = "";
        this.increment = "";
        this.defaultCharacterSet = "";
    }

    /**
     * Stores each argument directly, with no copying and no null checks; a null list passed here
     * makes toString throw when it loops over that list.
     */
    public Table(String tableName,
                 List<Column> tableArray,
                 List<String> primaryKey,
                 List<String> foreignKey,
                 List<Constraint> constraint,
                 List<Index> index,
                 List<Index> uniqueIndex,
                 List<Index> spatialIndex,
                 String engine,
                 String increment,
                 String defaultCharacterSet) {
        this.tableName = tableName;
        this.tableArray = tableArray;
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
        this.constraint = constraint;
        this.index = index;
        this.uniqueIndex = uniqueIndex;
        this.spatialIndex = spatialIndex;
        this.engine = engine;
        this.increment = increment;
        this.defaultCharacterSet = defaultCharacterSet;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<Column> getTableArray() { return tableArray; }

    public void setTableArray(List<Column> tableArray) { this.tableArray = tableArray; }

    public List<String> getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(List<String> primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<String> getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(List<String> foreignKey) {
        this.foreignKey = foreignKey;
    }

    public List<Constraint> getConstraint() {
        return constraint;
    }

    public void setConstraint(List<Constraint> constraint) {
        this.constraint = constraint;
    }

    public List<Index> getIndex() {
        return index;
    }

    public void setIndex(List<Index> index) {
        this.index = index;
    }

    public List<Index> getUniqueIndex() {
        return uniqueIndex;
    }

    public void setUniqueIndex(List<Index> uniqueIndex) {
        this.uniqueIndex = uniqueIndex;
    }

    public void setSpatialIndex(List<Index> spatialIndex) {this.spatialIndex = spatialIndex;}

    public List<Index> getSpatialIndex() { return this.spatialIndex; }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getIncrement() {
        return increment;
    }

    public void setIncrement(String increment) {
        this.increment = increment;
    }

    public String getDefaultCharacterSet() {
        return defaultCharacterSet;
    }

    public void setDefaultCharacterSet(String defaultCharacterSet) {
        this.defaultCharacterSet = defaultCharacterSet;
    }

    /**
     * Builds a multi-line dump in which each label is followed by its items one per line and then
     * an extra '\n'; for two columns that print as a and b, the section reads "Table Array:
     * a\nb\n\n".
     */
    @Override
    public String toString() {
        String tableArr = "";
        for (Column column : tableArray) {
            tableArr += column.toString() + '\n';
        }
        String primaryKeyStr = "";
        for (String str : primaryKey) {
            primaryKeyStr += str + '\n';
        }
        String foreignKeyStr = "";
        for (String str : foreignKey) {
            foreignKeyStr += str + '\n';
        }
        String constr = "";
        for (Constraint c : constraint) {
            constr += c.toString() + '\n';
        }
        String indexStr = "";
        for (Index in : index) {
            indexStr += in.toString() + '\n';
        }
        String ui = "";
        for (Index in : uniqueIndex) {
            ui += in.toString() + '\n';
        }
        String si = "";
        for (Index in : spatialIndex) {
            si += in.toString() + '\n';
        }

        return "Table Name: " + tableName + '\n' +
                "Table Array: " + tableArr + '\n' +
                "Primary Keys: " + primaryKeyStr + '\n' +
                "Constraints: " + constr + '\n' +
                "Indexes: " + indexStr + '\n' +
                "Unique Indexes: " + ui + '\n' +
                "Spatial Indexes: " + si + '\n' +
                "Engine: " + engine + '\n' +
                "Increment: " + increment + '\n' +
                "Default Character Set: " + defaultCharacterSet + '\n';
    }


}
