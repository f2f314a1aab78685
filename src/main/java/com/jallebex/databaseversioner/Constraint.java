/*
 * Describes a foreign-key constraint as a name, the local key columns and a Reference to the
 * target, all null until set. toString prints name, key list, the word REFERENCES and the
 * reference, showing null for any unset part.
 */
package com.jallebex.databaseversioner;

import java.util.List;

public class Constraint {

    private String name;
    private List<String> foreignKey;
    private Reference reference;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(List<String> foreignKey) {
        this.foreignKey = foreignKey;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    @Override
    public String toString() {
        return name + " " + foreignKey + " REFERENCES " + reference;
    }

}
