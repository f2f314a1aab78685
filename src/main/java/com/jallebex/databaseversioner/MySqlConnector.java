package com.jallebex.databaseversioner;

import com.ibatis.common.jdbc.ScriptRunner;
import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySqlConnector {

	private final String PORT = "3306";
	private String HOSTNAME;
	private String USERNAME;
	private String PASSWORD;
	private String DATABASE_NAME;
	private List<String> tables = new ArrayList<String>();
	private HashMap<String, String> tableQueries = new HashMap<String, String>();
	private Connection con;

	public MySqlConnector(String hostName, String userName, String password, String databaseName) {
		HOSTNAME = hostName;
		USERNAME = userName;
		PASSWORD = password;
		DATABASE_NAME = databaseName;
	}

	public void Connect() {
		try {
			// Failures are only printed, which leaves con null, and every later call uses con.
			Class.forName("org.mariadb.jdbc.Driver");
			con = DriverManager.getConnection(
					"jdbc:mariadb://" + HOSTNAME + ":" + PORT + "/" + DATABASE_NAME + 
		               "?user=" + USERNAME + 
		               "&password=" + PASSWORD);
		} catch (ClassNotFoundException ex) {
			System.out.println("Class Not Found");
			ex.printStackTrace();
		} catch (SQLException ex) {
			System.out.println("SQlException");
			ex.printStackTrace();
		}

	}

	public void Close() {

		try {
			con.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

	}

	public HashMap<String, String> getDatabase() {

		try {
			// creating statement object i.e responsible to execute queries.
			Statement stmt = con.createStatement();
			// getting list of tables
			ResultSet rs = stmt.executeQuery("SHOW TABLES");
			// Names are collected first because the next executeQuery on the same Statement closes
			// this ResultSet.
			while (rs.next()) { 
				tables.add(rs.getString(1));
			}

			// getting each table schema and adding to tableQueries hashmap
			for (String table : tables) {
				// table name quoted as an identifier
				ResultSet result2 = stmt.executeQuery("SHOW CREATE TABLE `" + table.replace("`", "``") + "`");
				if (result2.next()) {
					// Column 2 of SHOW CREATE TABLE holds the statement. It is rewritten so
					// SqlParser can read it the same way as an upgrade script.
					String createSchema = alterQuery(result2.getString(2), table);
					tableQueries.put(table, createSchema);
				} else {
					// A table with no CREATE row stops the loop, so later tables are left out of
					// the map.
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tableQueries;
	}

	/**
	 *  Rewrites a table's create statement into the format used by the upgrade scripts
	 */
	public String alterQuery(String result, String table) {
		String pattern = "CREATE TABLE ([^(]+)";
		Pattern r = Pattern.compile(pattern);
		String createSchema = "";
		
		// add DATABASE_NAME to each Create Table
		Matcher match = r.matcher(result);
		// The group takes everything up to the first '(' including the trailing space, so "CREATE
		// TABLE `users` (" becomes "CREATE TABLE IF NOT EXISTS `db`.`users`(". Without a match the
		// result stays empty, and so do all later steps.
		if (match.find()) {
			createSchema = match
					.replaceFirst("CREATE TABLE IF NOT EXISTS `" + DATABASE_NAME + "`.`" + table + "`");
		}
		
		// change CHARSET to match upgrade scripts
		String pattern2 = "CHARSET=latin1";
		// The spaced form is what SqlParser.getDefaultCharacterSet reads. Other charsets are left
		// as they are and parse as empty.
		Pattern r2 = Pattern.compile(pattern2);
		Matcher match2 = r2.matcher(createSchema);
		if (match2.find()) {
			createSchema = match2.replaceFirst("CHARACTER SET = latin1");
		}
		
		// reformat AUTO_INCREMENT value to match upgrade scripts
		String pattern3 = "AUTO_INCREMENT=([^\\s]+)";
		// The '=' keeps a column's bare AUTO_INCREMENT flag untouched. AUTO_INCREMENT=42 becomes
		// AUTO_INCREMENT = 42, which SqlParser.getIncrement reads. ENGINE below follows the same
		// rule for getEngine.
		Pattern r3 = Pattern.compile(pattern3);
		Matcher match3 = r3.matcher(createSchema);
		if (match3.find()) {
			createSchema = match3.replaceFirst("AUTO_INCREMENT = "+ match3.group(1));
		}
		
		// reformat ENGINE to match upgrade scripts
		String pattern4 = "ENGINE=([^\\s]+)";
		Pattern r4 = Pattern.compile(pattern4);
		Matcher match4 = r4.matcher(createSchema);
		if(match4.find()) {
			createSchema = match4.replaceFirst("ENGINE = " + match4.group(1));
		}
		return createSchema;
	}

	/**
	 * Runs upgrade script to update database schema, false if it failed
	 */
	public boolean updateDatabase(String path, String filename) {
		try {
			// Autocommit and stop-on-error are both on, so statements before a failing one stay
			// applied. Any failure, including a missing file, returns false.
			ScriptRunner runner = new ScriptRunner(con, true, true);
			java.io.Reader reader = new BufferedReader(new FileReader(path + "/" + filename ));
			runner.runScript(reader);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

}
