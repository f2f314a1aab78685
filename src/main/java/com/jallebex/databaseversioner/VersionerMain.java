/*
 * Command-line entry that finds which schema version a MySQL database is at and applies the alter
 * scripts from that version on. main turns the arguments into the static option fields through
 * join, getoptions and singleDash or doubleDash, then reads the live table definitions through
 * MySqlConnector and parses them with SqlParser. Each script under FOLDER/full-scripts is parsed
 * the same way in version order and compared with Schema_Comparison, and the last match sets the
 * current version. The sorted alter-scripts are then applied, starting at the one whose
 * from-version equals it.
 */
package com.jallebex.databaseversioner;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class VersionerMain {

    /**
     * Maps, one from the live database and one from each full script, that
     * SqlParser.getTableMapping turns into comparable Table lists.
     */
    private static HashMap<String, String> scriptMap = new HashMap<>();
    private static HashMap<String, String> tableQueries = new HashMap<>();
    /**
     * Set only by singleDash or doubleDash; any option not given on the command line stays null.
     */
    private static String HOST;
    private static String FOLDER;
    private static String DATABASE;
    private static String USERNAME;
    private static String PASSWORD;
    private static boolean ONLY_SHOW = false;

    public static void main(String[] argv) {

        // Fewer than five tokens prints usage, which exits the process, so nothing below runs.
        if (argv.length < 5)
            usage();
        else {
            // The tokens are re-joined into one string because getoptions scans characters, not
            // tokens.
            getoptions(join(argv));
        }

        // Stays "" unless some full script matches; in that case the alter loop starts only at a
        // file whose from-version is also "".
        String version = "";

        String pathFull = new File(FOLDER, "full-scripts").getPath(); //PATH OF FULL-SCRIPT
        String pathAlter = new File(FOLDER, "alter-scripts").getPath(); //PATH OF ALTER-SCRIPT

        MySqlConnector connector = new MySqlConnector(HOST, USERNAME, PASSWORD, DATABASE);

        connector.Connect();

        tableQueries = connector.getDatabase();

        // An empty result ends the run here, before any script is read.
        if (tableQueries.size() <= 0) {
            System.out.println("Unable to retrieve any schemas");
            return;
        }

        List<Table> queriedParsed = SqlParser.getTableMapping(tableQueries);

        FileIO fileio = new FileIO();
        StringFunctions sf = new StringFunctions();
        Schema_Comparison sc = new Schema_Comparison();

        // Check if path exists.
        if (fileio.pathExists(pathFull)) {
            List<String> fileList = fileio.listFiles(pathFull);
            // Sorted oldest first by the numeric version in each name, so scripts are compared in
            // version order.
            fileList = sf.listSort(fileList);

            /*
                Going through each of the scripts found in the full-script version.
             */
            for (String file : fileList) {
                String testVersion = sf.getCurrentVersion(file);
                String script = fileio.readFile(pathFull + "/" + file, Charset.defaultCharset());
                scriptMap = sc.comparisonMap(DATABASE, script);
                List<Table> scriptParsed = SqlParser.getTableMapping(scriptMap);

                // Checks whether the database matches this script and reports the result.
                if (sc.Compare(queriedParsed, scriptParsed)) {
                    // Overwritten on every match, so with matches at 1.1.0 and 1.2.0 the later
                    // 1.2.0 is kept.
                    version = sf.getCurrentVersion(file);
                    System.out.println("Database up to date : Version-" + version);
                } else {
                    System.out.println("Database not equal : Version-" + testVersion);
                }
            }

        }

        // Check if path exists.
        if (fileio.pathExists(pathAlter)) {
            // Get list of alter file names from directory
            List<String> alterList = fileio.listFiles(pathAlter);
            alterList = sf.listSort(alterList);
            // Once set, it stays true, so the matching alter file and every later one are applied;
            // with version "1.2.0" and alter files from 1.1.0, 1.2.0 and 1.3.0, the first is
            // skipped and the other two run.
            boolean performUpdate = false;

            for (String fileName : alterList) {
                String alterFileVersion = sf.alterFileVersion(fileName);

                if (version.equals(alterFileVersion))
                    performUpdate = true;

                if (performUpdate) {
                    // Show mode reports the starting version and leaves the loop before any script
                    // is applied.
                    if (ONLY_SHOW) {
                        System.out.println("Update from this version: " + alterFileVersion);
                        break;
                    }

                    System.out.println(pathAlter + "/" + fileName);
                    System.out.println(alterFileVersion);

                    // The chain stops at the first update that reports failure, so no later script
                    // runs after a failed one.
                    if (!connector.updateDatabase(pathAlter, fileName))
                        break;
                }
            }
        }

        // Close up connections to database
        connector.Close();
    }

    /**
     * Joins with single spaces, e.g. {"-h", "db", "-s"} gives "-h db -s".
     */
    private static String join(String[] args) {
        String str = "";

        for (int i = 0; i < args.length; i++) {
            str += (i == 0 ? "" : " ") + args[i];
        }

        return str;
    }

    /**
     * Scans the joined string from one option dash to the next, with start at the current dash.
     * After "--" or "-", characters are copied until a dash that follows a space, which starts the
     * next option. A dash inside a value, as in "my-db", is kept. The trimmed text goes to
     * doubleDash or singleDash, so "-h db -u root" sends "h db" and then "u root".
     */
    private static void getoptions(String str) {
        // A string not starting with a dash prints usage and exits.
        if (!(str.substring(0, 1).equals("-")))
            usage();
        else {
            int start = 0;
            int upTo = 1;
            String argument;
            while (upTo < str.length()) {
                System.out.println("Start : " + start + " UpTo : " + upTo + "  str.length() : " + str.length());
                if (str.substring(start, upTo + 1).equals("--")) {
                    start = start + 2;
                    upTo = upTo + 2;
                    argument = "";
                    for (int i = start; i < str.length(); i++) {
                        if (str.charAt(i) != '-' || str.charAt(i - 1) != ' ') {
                            argument += str.charAt(i);
                            // upTo follows the copied characters but stops at the string length,
                            // which ends the outer loop once the last option is read.
                            if (upTo < str.length())
                                upTo++;
                        } else {
                            start = i;
                            upTo = i + 1;
                            break;
                        }
                    }

                    doubleDash(argument.trim());
                } else if (str.substring(start, upTo).equals("-")) {
                    start = start + 1;
                    upTo = upTo + 1;
                    argument = "";
                    for (int i = start; i < str.length(); i++) {
                        if (str.charAt(i) != '-' || str.charAt(i - 1) != ' ') {
                            argument += str.charAt(i);
                            if (upTo < str.length())
                                upTo++;
                        } else {
                            start = i;
                            upTo = i + 1;
                            break;
                        }
                    }

                    singleDash(argument.trim());
                }

            }
        }
    }

    /**
     * The first character picks the option, and the rest, with leading spaces skipped, becomes the
     * value, so "h db" and "hdb" both set HOST to "db". "s" sets show mode whatever follows, and
     * any other letter prints usage and exits.
     */
    private static void singleDash(String argument) {
        String host;
        String folder;
        String username;
        String password;
        String database;

        // Host
        if (argument.charAt(0) == 'h') {
            host = "";
            for (int i = 1; i < argument.length(); i++) {
                // Only spaces before the first value character are skipped; spaces later in the
                // value are kept.
                if (host.equals("") && argument.charAt(i) == ' ')
                    continue;
                else host += argument.charAt(i);
            }
            HOST = host;
        }
        // folder
        else if (argument.charAt(0) == 'f') {
            folder = "";
            for (int i = 1; i < argument.length(); i++) {
                if (folder.equals("") && argument.charAt(i) == ' ')
                    continue;
                else folder += argument.charAt(i);
            }
            FOLDER = folder;
        }
        // username
        else if (argument.charAt(0) == 'u') {
            username = "";
            for (int i = 1; i < argument.length(); i++) {
                if (username.equals("") && argument.charAt(i) == ' ')
                    continue;
                else username += argument.charAt(i);
            }
            USERNAME = username;
        }
        // password
        else if (argument.charAt(0) == 'p') {
            password = "";

            for (int i = 1; i < argument.length(); i++) {
                if (password.equals("") && argument.charAt(i) == ' ')
                    continue;
                else password += argument.charAt(i);
            }
            PASSWORD = password;
        }
        // database
        else if (argument.charAt(0) == 'd') {
            database = "";
            for (int i = 1; i < argument.length(); i++) {
                if (database.equals("") && argument.charAt(i) == ' ')
                    continue;
                else database += argument.charAt(i);
            }
            DATABASE = database;
        } else if (argument.charAt(0) == 's')
            ONLY_SHOW = true;
        else usage();
    }

    /**
     * Long-name form of singleDash: the value starts after the name's length (4 for host, 6 for
     * folder, 8 for username, password and database), so "folder /data" sets FOLDER to "/data".
     * Show mode is chosen when the text contains "show" anywhere, tested after the other names.
     */
    private static void doubleDash(String argument) {
        int start;
        String host;
        String folder;
        String username;
        String password;
        String database;

        // host
        if (argument.startsWith("host")) {
            start = 4;
            host = "";
            for (int i = start; i < argument.length(); i++) {
                if (host.equals("") && argument.charAt(i) == ' ')
                    continue;
                else host += argument.charAt(i);
            }
            HOST = host;
        }
        // folder
        else if (argument.startsWith("folder")) {
            start = 6;
            folder = "";
            for (int i = start; i < argument.length(); i++) {
                if (folder.equals("") && argument.charAt(i) == ' ')
                    continue;
                else folder += argument.charAt(i);
            }
            FOLDER = folder;
        }
        // username
        else if (argument.startsWith("username")) {
            start = 8;
            username = "";
            for (int i = start; i < argument.length(); i++) {
                if (username.equals("") && argument.charAt(i) == ' ')
                    continue;
                else username += argument.charAt(i);
            }
            USERNAME = username;
        }
        // password
        else if (argument.startsWith("password")) {
            start = 8;
            password = "";

            for (int i = start; i < argument.length(); i++) {
                if (password.equals("") && argument.charAt(i) == ' ')
                    continue;
                else password += argument.charAt(i);
            }
            PASSWORD = password;
        }
        // database
        else if (argument.startsWith("database")) {
            start = 8;
            database = "";
            for (int i = start; i < argument.length(); i++) {
                if (database.equals("") && argument.charAt(i) == ' ')
                    continue;
                else database += argument.charAt(i);
            }
            DATABASE = database;
        } else if (argument.contains("show"))
            ONLY_SHOW = true;
        else usage();

    }

    /**
     * Prints the option table and the expected folder layout, then calls System.exit(0), so no
     * caller continues after it.
     */
    private static void usage() {
        System.out.println("Versioner Usage: ");
        System.out.println("[VersionerName??] [options]");
        System.out.println("The following are commands to be used with [VersionerName]");
        System.out.printf("%-5s%-20s%-50s\n", "-d", "--database", "The name of the database to be updated/versioned");
        System.out.printf("%-5s%-20s%-50s\n", "-h", "--host", "The IP address where database is being hosted");
        System.out.printf("%-5s%-20s%-50s\n", "-u", "--username", "Username to be used to authenticate with database");
        System.out.printf("%-5s%-20s%-50s\n", "-p", "--password", "Password to be used to authenticate with database");
        System.out.printf("%-5s%-20s%-50s\n", "-s", "--show", "Only show and print out the version to start updating from.");
        System.out.printf("%-5s%-20s%-50s\n", "-f", "--folder", "Folder which has within it the alter-scripts and full-scripts");
        System.out.printf("%-5s%-20s%-50s\n", "", "", "----- FOLDER ----------- /alter-scripts");
        System.out.printf("%-5s%-20s%-50s\n", "", "", "        |");
        System.out.printf("%-5s%-20s%-50s\n", "", "", "        ---------------- /erd");
        System.out.printf("%-5s%-20s%-50s\n", "", "", "        |");
        System.out.printf("%-5s%-20s%-50s\n", "", "", "        |");
        System.out.printf("%-5s%-20s%-50s\n", "", "", "        ---------------- /full-scripts");
        System.out.printf("%-5s%-20s%-50s\n", "--help", "", "The name of the database to be updated/versioned");
        System.exit(0);
    }

}
