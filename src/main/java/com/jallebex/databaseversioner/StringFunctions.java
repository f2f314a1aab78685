/*
 * Helpers for script file names and text. escapeString turns newline, carriage return and tab into
 * backslash sequences. listSort orders file names by the numeric version inside them: it copies
 * the list into the unsortedArray field, and sort, exchangeValues, lessThan and greaterThan all
 * work on that array, each comparison re-parsing both names through regex. Because of that field,
 * one instance should not run two listSort calls at once. getCurrentVersion and alterFileVersion
 * pull version text out of full-script and alter-script names.
 */
package com.jallebex.databaseversioner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFunctions {

    // String does not need to be formatted or organized as far as keeping things on a new line. It's just on one line.
    // Newline, carriage return and tab characters are replaced by their escaped string form.
    public String escapeString(String string) {
        StringBuilder returnString = new StringBuilder();

        // Each input character is written once, so "a\tb" (three chars) becomes the four chars a,
        // backslash, t, b.
        for (int i = 0; i < string.length(); i++) {
            switch (string.charAt(i)) {
                case '\n':
                    returnString.append("\\n");
                    break;
                case '\r':
                    returnString.append("\\r");
                    break;
                case '\t':
                    returnString.append("\\t");
                    break;
                default:
                    returnString.append(string.charAt(i));
            }
        }

        return returnString.toString();
    }

    /**
     * Working array for listSort, sort and exchangeValues; each listSort call replaces it with
     * that call's names.
     */
    private String[] unsortedArray;

    public List<String> listSort(List<String> unsorted) {
        List<String> sorted = new ArrayList<String>();
        unsortedArray = unsorted.toArray(new String[unsorted.size()]);

        // An empty list skips sorting, because sort reads an element for its pivot even when the
        // range is empty.
        if (unsortedArray.length > 0) {
            sort(0, unsortedArray.length - 1);
        }

        for (int i = 0; i < unsortedArray.length; i++) {
            sorted.add(unsortedArray[i]);
        }

        return sorted;
    }

    /**
     * In-place quicksort of unsortedArray[lowerIndex..higherIndex] with the middle element as
     * pivot: i and j move inward past elements already on the correct side, out-of-place pairs are
     * swapped, then each side with two or more elements is sorted. Ordering is numeric, so
     * "db-1.2.0.sql" sorts before "db-1.10.0.sql".
     */
    private void sort(int lowerIndex, int higherIndex) {
        int i = lowerIndex;
        int j = higherIndex;
        String pivot = unsortedArray[lowerIndex + (higherIndex - lowerIndex) / 2];
        while (i <= j) {
            while (
                lessThan(unsortedArray[i], pivot)) {
                i++;
            }
            while (
                greaterThan(unsortedArray[j], pivot)) {
                j--;
            }
            if (i <= j) {
                exchangeValues(i, j);
                i++;
                j--;
            }
        }
        if (lowerIndex < j) {
            sort(lowerIndex, j);
        }
        if (i < higherIndex) {
            sort(i, higherIndex);
        }
    }

    /**
     * Finds the first dash followed by digits and takes three fields from there: "db-1.2.3.sql"
     * gives 1, 2, 3, and "alter-1.2.3-to-1.2.4.sql" gives its from-version 1, 2, 3. The unescaped
     * dots match any character. Returns null when nothing matches.
     */
    private Triple regex(String fileName) {
        Triple triple = null;

        String pattern = "-([0-9]+).([^.]+).([^.-]+)";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(fileName);
        if (m.find()) {
            String major = m.group(1);
            String minor = m.group(2);
            String patch = m.group(3);
            triple = new Triple(major, minor, patch);
        }

        return triple;
    }

    /**
     * Compares major, then minor, then patch numerically; true only when arrayVal is strictly
     * older, so an element equal to the pivot stops the scan in sort.
     */
    private boolean lessThan(String arrayVal, String pivot) {
        Triple arrayValVersion = regex(arrayVal);
        Triple pivotVersion = regex(pivot);

        if (Integer.parseInt(arrayValVersion.getLeft()) < Integer.parseInt(pivotVersion.getLeft())) {
            return true;
        } else if (Integer.parseInt(arrayValVersion.getLeft()) > Integer.parseInt(pivotVersion.getLeft())) {
            return false;
        } else if (Integer.parseInt(arrayValVersion.getCentre()) < Integer.parseInt(pivotVersion.getCentre())) {
            return true;
        } else if (Integer.parseInt(arrayValVersion.getCentre()) > Integer.parseInt(pivotVersion.getCentre())) {
            return false;
        } else if (Integer.parseInt(arrayValVersion.getRight()) < Integer.parseInt(pivotVersion.getRight())) {
            return true;
        } else if (Integer.parseInt(arrayValVersion.getRight()) > Integer.parseInt(pivotVersion.getRight())) {
            return false;
        } else {
            return false;
        }
    }

    private boolean greaterThan(String arrayVal, String pivot) {
        Triple arrayValVersion = regex(arrayVal);
        Triple pivotVersion = regex(pivot);

        if (Integer.parseInt(arrayValVersion.getLeft()) > Integer.parseInt(pivotVersion.getLeft())) {
            return true;
        } else if (Integer.parseInt(arrayValVersion.getLeft()) < Integer.parseInt(pivotVersion.getLeft())) {
            return false;
        } else if (Integer.parseInt(arrayValVersion.getCentre()) > Integer.parseInt(pivotVersion.getCentre())) {
            return true;
        } else if (Integer.parseInt(arrayValVersion.getCentre()) < Integer.parseInt(pivotVersion.getCentre())) {
            return false;
        } else if (Integer.parseInt(arrayValVersion.getRight()) > Integer.parseInt(pivotVersion.getRight())) {
            return true;
        } else if (Integer.parseInt(arrayValVersion.getRight()) < Integer.parseInt(pivotVersion.getRight())) {
            return false;
        } else {
            return false;
        }
    }

    private void exchangeValues(int i, int j) {
        String temp = unsortedArray[i];
        unsortedArray[i] = unsortedArray[j];
        unsortedArray[j] = temp;
    }

    /**
     * Takes the dash-free text between a dash and ".sql": "db-1.2.3.sql" gives "1.2.3", and
     * "alter-1.2.3-to-1.2.4.sql" gives the target "1.2.4". Returns "" with no match.
     */
    public String getCurrentVersion(String fileName) {
        String pattern = "-([^-]+).sql";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(fileName);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    /**
     * Returns an alter script's from-version: first the text before "-to"
     * ("alter-1.2.3-to-1.2.4.sql" gives "1.2.3"), else the text before a trailing "-x.y.z.sql"
     * ("alter-1.2.3-1.2.4.sql" gives "1.2.3"), else "".
     */
    public String alterFileVersion(String fileName) {
        String pattern = "-([^-]+)-to";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(fileName);
        if (m.find())
            return m.group(1);
        else {
            pattern = "-([^-]+)-\\d+\\.\\d+\\.\\d+\\.sql";
            p = Pattern.compile(pattern);
            m = p.matcher(fileName);

            if(m.find())
                return m.group(1);
            else 
                return "";
        }
    }
}
