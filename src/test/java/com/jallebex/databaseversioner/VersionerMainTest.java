/*
 * Drives VersionerMain through separate java processes and checks both its printed output and the
 * tables left in the database. Before each test the database is recreated holding only customer,
 * matching version 1.0.0, and a temporary folder gets full scripts for 1.0.0 to 1.2.0 plus the
 * alter scripts linking them.
 */
package com.jallebex.databaseversioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the versioner as users do, in its own JVM, against a database on the local MariaDB server (start-db.sh).
 */
public class VersionerMainTest {

    private static final String DATABASE = "versioner_test";
    /**
     * Version 1.0.0, the only table the database starts with, and the head of every later full
     * script.
     */
    private static final String CUSTOMER = "CREATE TABLE IF NOT EXISTS `" + DATABASE + "`.`customer` (\n"
            + "  `id` INT(11) NOT NULL,\n"
            + "  `email` VARCHAR(45) NULL,\n"
            + "  PRIMARY KEY (`id`),\n"
            + "  UNIQUE INDEX `email_UNIQUE` (`email` ASC))\n"
            + "ENGINE = InnoDB\n"
            + "DEFAULT CHARACTER SET = latin1;\n";
    /**
     * Added in 1.1.0; the 1.0.0-to-1.1.0 alter script is this same text.
     */
    private static final String ORDERS = "CREATE TABLE IF NOT EXISTS `" + DATABASE + "`.`orders` (\n"
            + "  `id` INT(11) NOT NULL,\n"
            + "  PRIMARY KEY (`id`))\n"
            + "ENGINE = InnoDB;\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String folder;

    @Before
    public void setUp() throws Exception {
        try (Connection con = connect(); Statement stmt = con.createStatement()) {
            // Drop, create and the customer table go in one execute call, which relies on
            // allowMultiQueries in the connect URL.
            stmt.execute("DROP DATABASE IF EXISTS " + DATABASE + "; CREATE DATABASE " + DATABASE + "; " + CUSTOMER);
        }
        // Ends in a slash because write builds paths by concatenation; one test strips the slash
        // to pass the folder without it.
        folder = temp.newFolder("my-scripts") + "/";
        write("full-scripts/test-full-1.0.0.sql", CUSTOMER);
        write("full-scripts/test-full-1.1.0.sql", CUSTOMER + ORDERS);
        // 1.2.0 differs from 1.1.0 only by a nullable total column in orders, which the second
        // alter script adds.
        write("full-scripts/test-full-1.2.0.sql", CUSTOMER + ORDERS.replace("NOT NULL,", "NOT NULL,\n  `total` INT(11) NULL,"));
        write("alter-scripts/test-alter-1.0.0-to-1.1.0.sql", ORDERS);
        write("alter-scripts/test-alter-1.1.0-to-1.2.0.sql", "ALTER TABLE `" + DATABASE + "`.`orders` ADD COLUMN `total` INT(11) NULL;\n");
    }

    @Test
    public void printsUsageForTooFewArgumentsOrAnUnknownOption() throws Exception {
        // First call lacks password, database and folder; the second uses the unknown option -x.
        assertTrue(run("-h", "localhost", "-u", "versioner").contains("Versioner Usage"));
        assertTrue(run("-h", "localhost", "-x", "versioner", "-d", DATABASE, "-f", folder).contains("Versioner Usage"));
    }

    @Test
    public void reportsTheVersionWithShortAndLongOptions() throws Exception {
        // The same request in short and long option forms.
        for (String out : new String[] {
                run("-h", "localhost", "-u", "versioner", "-p", "versioner", "-d", DATABASE, "-f", folder, "-s"),
                run("--host", "localhost", "--username", "versioner", "--password", "versioner",
                        "--database", DATABASE, "--folder", folder.substring(0, folder.length() - 1), "--show")}) {
            // With only customer present, the database matches the 1.0.0 full script but not
            // 1.1.0.
            assertTrue(out, out.contains("Database up to date : Version-1.0.0"));
            assertTrue(out, out.contains("Database not equal : Version-1.1.0"));
        }
    }

    @Test
    public void showPrintsTheVersionToUpdateFromAndLeavesTheDatabase() throws Exception {
        String out = run("-h", "localhost", "-u", "versioner", "-p", "versioner", "-d", DATABASE, "-f", folder, "-s");
        assertTrue(out, out.contains("Update from this version: 1.0.0"));
        // -s only reports, so customer must still be the only table.
        assertEquals(Arrays.asList("customer"), tables());
    }

    @Test
    public void upgradeRunsTheAlterScriptsInVersionOrder() throws Exception {
        // Without -s both alter scripts run in order, creating orders with its total column.
        run("-h", "localhost", "-u", "versioner", "-p", "versioner", "-d", DATABASE, "-f", folder);
        assertEquals(Arrays.asList("customer", "orders"), tables());
        String out = run("-h", "localhost", "-u", "versioner", "-p", "versioner", "-d", DATABASE, "-f", folder, "-s");
        assertTrue(out, out.contains("Database up to date : Version-1.2.0"));
        // a failing script stops the upgrade
        write("alter-scripts/test-alter-1.2.0-to-1.3.0.sql", "ALTER TABLE `" + DATABASE + "`.`nosuch` ADD COLUMN `x` INT(11) NULL;\n");
        // This script would create invoice; its absence afterwards shows nothing ran after the
        // failing 1.2.0-to-1.3.0 script.
        write("alter-scripts/test-alter-1.3.0-to-1.4.0.sql", ORDERS.replace("orders", "invoice"));
        run("-h", "localhost", "-u", "versioner", "-p", "versioner", "-d", DATABASE, "-f", folder);
        assertEquals(Arrays.asList("customer", "orders"), tables());
    }

    @Test
    public void reportsAnUnreachableDatabaseAndMissingFolders() throws Exception {
        // A wrong password and a host under the reserved .invalid domain must both give this
        // message.
        assertTrue(run("-h", "localhost", "-u", "versioner", "-p", "wrong", "-d", DATABASE, "-f", folder)
                .contains("Unable to retrieve any schemas"));
        assertTrue(run("--host", "nohost.invalid", "--username", "versioner", "--password", "versioner",
                "--database", DATABASE, "--folder", folder).contains("Unable to retrieve any schemas"));
        String empty = temp.newFolder("empty") + "/";
        String out = run("-h", "localhost", "-u", "versioner", "-p", "versioner", "-d", DATABASE, "-f", empty);
        assertTrue(out, out.contains(empty + "full-scripts doesn't exist"));
        assertTrue(out, out.contains(empty + "alter-scripts doesn't exist"));
    }

    private static Connection connect() throws Exception {
        // No database in the URL, so the same connection can drop and recreate it.
        return DriverManager.getConnection(
                "jdbc:mariadb://localhost:3306/?user=versioner&password=versioner&allowMultiQueries=true");
    }

    private static List<String> tables() throws Exception {
        List<String> tables = new ArrayList<>();
        try (Connection con = connect(); ResultSet rs = con.createStatement().executeQuery("SHOW TABLES FROM " + DATABASE)) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        return tables;
    }

    private void write(String file, String content) throws Exception {
        Files.createDirectories(Paths.get(folder + file).getParent());
        Files.writeString(Paths.get(folder + file), content);
    }

    private static String run(String... args) throws Exception {
        // Starts the same java binary with this test's class path, so VersionerMain runs with the
        // same dependencies in a fresh JVM.
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), VersionerMain.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to the end before waitFor so a full pipe cannot stall the child; stderr
        // is merged in so error text comes back too.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }
}
