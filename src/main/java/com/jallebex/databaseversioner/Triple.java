/*
 * Holds three strings given to the constructor and read back through getters; the class offers no
 * method that changes them afterwards.
 */
package com.jallebex.databaseversioner;

public class Triple {

    private String left;
    private String centre;
    private String right;

    public Triple(String left, String centre, String right) {
        this.left = left;
        this.centre = centre;
        this.right = right;
    }

    public String getLeft() {
        return left;
    }

    public String getCentre() {
        return centre;
    }

    public String getRight() {
        return right;
    }

}
