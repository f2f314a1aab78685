/*
 * Pairs an index name with its column names, both given only to the constructor; toString prints
 * the name followed by the list's own string form.
 */
package com.jallebex.databaseversioner;

import java.util.List;

public class Index {

    private String name;
    private List<String> columns;

    public Index(String name, List<String> columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public List<String> getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return name + " " + columns;
    }

}
