/*
 * Pins how StringFunctions sorts full-script names by version and reads versions out of full and
 * alter file names.
 */
package com.jallebex.databaseversioner;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class StringFunctionsTest {

    private final StringFunctions sf = new StringFunctions();

    @Test
    public void listSortOrdersByVersionNumber() {
        // Plain text order would put 1.10.0 before 1.2.0; here each dot-separated part sorts as a
        // number.
        assertEquals(Arrays.asList("s-full-0.9.0.sql", "s-full-1.2.0.sql", "s-full-1.10.0.sql", "s-full-10.0.1.sql"),
                sf.listSort(Arrays.asList("s-full-10.0.1.sql", "s-full-1.10.0.sql", "s-full-0.9.0.sql", "s-full-1.2.0.sql")));
    }

    @Test
    public void versionsAreReadFromFullAndAlterFileNames() {
        assertEquals("1.10.0", sf.getCurrentVersion("shop-full-1.10.0.sql"));
        assertEquals("1.0.0", sf.alterFileVersion("shop-alter-1.0.0-to-1.1.0.sql"));
        // The first, from-version is returned whether or not the name contains -to-.
        assertEquals("1.0.0", sf.alterFileVersion("shop-alter-1.0.0-1.1.0.sql"));
    }
}
