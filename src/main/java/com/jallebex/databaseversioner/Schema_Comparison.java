/*
 * Decides whether the tables parsed from upgrade scripts match the tables parsed from the live
 * database. comparisonMap splits a whole script into its CREATE statements and keys each one by
 * the table name that follows the given database name. Compare pairs Table objects by name and
 * hands each pair to compareTables. compareTables checks the columns, then passes primary keys,
 * constraints and the three index kinds to helper methods. Every check is a size test followed by
 * a membership search, so order never matters and the first mismatch returns false.
 */
package com.jallebex.databaseversioner;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Schema_Comparison {

	/**
	 * maps each table schema (full creation) with the table name as the key
	 */
	public HashMap<String, String> comparisonMap(String databaseName, String entireSchema) {

		HashMap<String, String> map = new HashMap<String, String>();
		// matches all characters between CREATE and ; to get all create table statements
		String pattern = "CREATE ([\\s\\S][^;]*)";
		// matches all characters between ` and ` to get table name general pattern
		String tableNamePattern = "`" + databaseName + "`.`(.+)`";
		
		Pattern r = Pattern.compile(pattern);
		Pattern t = Pattern.compile(tableNamePattern);
		// Each find yields the text from CREATE up to, but not including, the next semicolon, so
		// "CREATE TABLE a (...); CREATE TABLE b (...);" gives two matches.
		Matcher createSchema = r.matcher(entireSchema);
		// goes through each table and maps table name: create table
		while (createSchema.find()) {
			// The greedy (.+) runs to the last backtick on the same line, because dot stops at
			// line breaks, so a first line of "CREATE TABLE IF NOT EXISTS `db`.`users` (" yields
			// users.
			Matcher tableName = t.matcher(createSchema.group(0));
			if (tableName.find()) {
				// Statements without the `databaseName`.`table` form are skipped, and a repeated
				// table name keeps only the last statement.
				map.put(tableName.group(1), createSchema.group(0));
			}
		}
		return map;
	}

	/**
	 * compare file schema and database schema
	 * returns true if equal, false if not
	 */
	// checks that there are the same number of tables
	public boolean Compare(List<Table> database_schema, List<Table> file_schema) {
		// Equal counts, together with every file table finding a name match below, mean the two
		// lists pair up when table names are unique.
		if (database_schema.size() != file_schema.size()) {
			System.out.println("Size not equal so it's false");
			return false;
		}
		// will return true if up to date, and false at first instance
		// of database having one attribute that doesn't match the file
		for (Table tableFile : file_schema) {
			boolean found = false;
			for(Table tableDatabase : database_schema) {
				// Table names match case-sensitively here, while the column, key and constraint
				// names in the helpers below match ignoring case.
				if(tableFile.getTableName().equals(tableDatabase.getTableName())) {
					found = true;
					boolean upToDate = compareTables(tableFile, tableDatabase);
					if (upToDate == false) {
						return false;
					}
				}
			}
			if (found == false) {
				return false;
			}
		}
		// if True at end, then schemas are equal 
		return true;
	}

	// loops through file schema columns and checks that they are in database
	private boolean compareTables(Table tableFile, Table tableDatabase) {
		// Column counts are checked first, so the search below only has to run from file to
		// database.
		if (tableFile.getTableArray().size() != tableDatabase.getTableArray().size()) {
			return false;
		}
		for (int i = 0; i < tableFile.getTableArray().size(); i++) {
			boolean found = false;
			Column column = tableFile.getTableArray().get(i);
			String columnName = column.getName();
			String columnDatatype = column.getDataType();
			String column2Name = "";
			String column2Datatype = "";

			//check database
			List<Column> dColumn = tableDatabase.getTableArray();
			for (int x = 0; x < dColumn.size(); x++) {
				Column column2 = dColumn.get(x);
				column2Name = column2.getName();
				column2Datatype = column2.getDataType();
				// Name and normalised data type must both match ignoring case, so `id` INT matches
				// `ID` int but not `id` BIGINT, and column position is ignored.
				if (column2Name.equalsIgnoreCase(columnName) && column2Datatype.equalsIgnoreCase(columnDatatype)) {
					found = true;
					break;
				}
			}
			// These checks do not depend on the current column and give the same result on every
			// pass; with zero columns the loop never runs and true is returned without them.
			boolean primary_key = comparePrimaryKey(tableFile, tableDatabase);
			boolean constraint = compareConstraint(tableFile, tableDatabase);
			boolean index = compareIndex(tableFile.getIndex(), tableDatabase.getIndex());
			boolean unique_index = compareIndex(tableFile.getUniqueIndex(), tableDatabase.getUniqueIndex());
			boolean spatial_index = compareIndex(tableFile.getSpatialIndex(), tableDatabase.getSpatialIndex());
			if (!primary_key || !constraint || !index || !unique_index || !spatial_index || !found) {
				System.out.println("Table name database : " + tableDatabase.getTableName());
				System.out.println("Table name file: " + tableFile.getTableName());
				System.out.println("Primary Key :" + primary_key);
				System.out.println("Constraint :" + constraint);
				System.out.println("Index :" + index);
				System.out.println("Unique Index :" + unique_index);
				System.out.println("Spatial Index :" + spatial_index);
				System.out.println("Found all columns : " + found);
				return false;
			}
		}
		return true;
	}

	private boolean comparePrimaryKey(Table tableFile, Table tableDatabase) {
		List<String> keyFile = tableFile.getPrimaryKey();
		List<String> keyDatabase = tableDatabase.getPrimaryKey();
		if (keyFile.size() != keyDatabase.size()) {
			return false;
		}

		// Order is ignored, so primary key [id, name] matches [NAME, ID].
		for (int x = 0; x < keyFile.size(); x++) {
			boolean found = false;
			String primaryFile = keyFile.get(x);
			for (int i = 0; i < keyDatabase.size(); i++) {
				String primaryDatabase = keyDatabase.get(i);
				if (primaryFile.equalsIgnoreCase(primaryDatabase)) {
					found = true;
					break;
				}
			}
			if (found == false) {
				return false;
			}
		}
		return true;
	}

	private boolean compareConstraint(Table tableFile, Table tableDatabase) {
		List<Constraint> fileConstraints = tableFile.getConstraint();
		List<Constraint> databaseConstraints = tableDatabase.getConstraint();
		if (fileConstraints.size() != databaseConstraints.size()) {
			return false;
		}
		for (int x = 0; x < fileConstraints.size(); x++) {
			boolean found = false;
			Constraint constraintFile = fileConstraints.get(x);
			String constraintFileName = constraintFile.getName();
			List<String> fileForeignKeys = constraintFile.getForeignKey();
			for (int i = 0; i < databaseConstraints.size(); i++) {
				Constraint constraintDatabase = databaseConstraints.get(i);
				String constraintDatabaseName = constraintDatabase.getName();
				List<String> databaseForeignKeys = constraintDatabase.getForeignKey();
				// Only the constraint name and its foreign-key columns are compared; the
				// referenced table and keys are not looked at.
				if (constraintFileName.equalsIgnoreCase(constraintDatabaseName)) {
					if (compareStringsList(fileForeignKeys, databaseForeignKeys)) {
						found = true;
						break;
					}
				}
			}
			if (found == false) {
				return false;
			}
		}
		return true;
	}

	private boolean compareIndex(List<Index> fileIndices, List<Index> databaseIndices) {
		if (fileIndices.size() != databaseIndices.size()) {
			return false;
		}
		for (int i = 0; i < fileIndices.size(); i++) {
			boolean found = false;
			Index indexFile = fileIndices.get(i);
			String indexFileName = indexFile.getName();
			List<String> indexFileColumns = indexFile.getColumns();
			for (int x = 0; x < databaseIndices.size(); x++) {
				Index indexDatabase = databaseIndices.get(x);
				String indexDatabaseName = indexDatabase.getName();
				List<String> indexDatabaseColumns = indexDatabase.getColumns();
				// Index names compare case-sensitively, but their column lists go through
				// compareStringsList, which ignores case.
				if (indexFileName.equals(indexDatabaseName)) {
					if (compareStringsList(indexFileColumns, indexDatabaseColumns)) {
						found = true;
						break;
					}
				}
			}
			if (found == false) {
				return false;
			}
		}
		return true;
	}

	private boolean compareStringsList(List<String> stringListFile, List<String> stringListDatabase) {
		if (stringListFile.size() != stringListDatabase.size()) {
			return false;
		}
		// Each file string only needs some equal string in the other list, so with equal sizes [a,
		// a] matches [a, b].
		for (int i = 0; i < stringListFile.size(); i++) {
			boolean found = false;
			String fileString = stringListFile.get(i);
			for (int x = 0; x < stringListDatabase.size(); x++) {
				String dataString = stringListDatabase.get(x);
				if (fileString.equalsIgnoreCase(dataString)) {
					found = true;
					break;
				}
			}
			if (found == false) {
				return false;
			}
		}
		return true;
	}

}
