/*
 * Holds one table column as a name and a data-type string, both null until set; toString prints
 * them separated by a single space.
 */
package com.jallebex.databaseversioner;

public class Column {

    private String name;
    private String dataType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return name + " " + dataType;
    }

}
