package com.jallebex.databaseversioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlParser {

	/**
	 * matches hashmap from database (keySet() table name, value full create table schema)
	 */
	public static List<Table> getTableMapping(HashMap<String, String> schemas) {
		// HashMap key order is unspecified, so the list order is arbitrary. Compare does not
		// depend on it.
		List<Table> table = new ArrayList<Table>();

		for (String schema : schemas.keySet()) {
			table.add(getTable(schema, schemas.get(schema)));
		}
		return table;
	}

	/** get individual tables from database queries:
	 * columns, constraints, primary key, indices (index, unique index, spatial index)
	 * and engine, increment, default character set
	 */
	private static Table getTable(String tableName, String schema) {
		Table table = new Table();
		table.setTableName(tableName);

		// Column lines start with two spaces and a backticked name, as SHOW CREATE TABLE writes
		// them, so upgrade scripts need the same indentation. Key and constraint lines start with
		// a keyword and are skipped. "  `id` int(11) NOT NULL" gives the name id and the type
		// int(11).
		String tablePattern = "  `([A-z0-9]+)` ([^\\s]+)";
		Pattern t = Pattern.compile(tablePattern);
		Matcher matcherT = t.matcher(schema);
		table.setTableArray(getColumns(matcherT));
		table.setConstraint(getConstraints(schema));

		table.setPrimaryKey(getPrimaryKey(schema));

		table.setIndex(getIndex(schema));
		table.setUniqueIndex(getUniqueIndex(schema));
		table.setSpatialIndex(getSpatialIndex(schema));

		table.setEngine(getEngine(schema));
		table.setIncrement(getIncrement(schema));
		table.setDefaultCharacterSet(getDefaultCharacterSet(schema));

		return table;
	}

	// creates list of columms
	private static List<Column> getColumns(Matcher matcher) {
		List<Column> columns = new ArrayList<Column>();
		while (matcher.find()) {
			Column column = new Column();
			column.setName(matcher.group(1));
			String dataType = removeBrackets(matcher.group(2));
			column.setDataType(dataType);
			columns.add(column);
		}

		return columns;
	}

	// removes size from database schema data type and everything else after 
	// to make datatypes more general
	private static String removeBrackets(String dataType) {
		String dTypeNoBrackets = "";
		// The match stops at the first '(' or ',', so varchar(255) gives VARCHAR and decimal(10,2)
		// gives DECIMAL. No match leaves an empty type.
		String pattern = "([A-z][^,(]+)";
		Pattern p = Pattern.compile(pattern);
		Matcher match = p.matcher(dataType);
		if (match.find()) {
			dTypeNoBrackets = match.group(0);
		}
		// if the dType contains enum then there is a list of datatypes
		// so the entire dataType should be used
		if (dTypeNoBrackets.toUpperCase().equals("ENUM")) {
			// enum('a','b') keeps its value list as ENUM('A','B'), so enums with different values
			// compare unequal.
			dTypeNoBrackets = dataType;
		}
		return dTypeNoBrackets.toUpperCase(); // always uppercase
	}

	private static List<Constraint> getConstraints(String schema) {
		List<Constraint> conList = new ArrayList<Constraint>();
		// splitting schema to get multiple constraints by CONSTRAINT word
		String[] conArr = schema.split("CONSTRAINT");

		// starting at 1 because 0 is beginning of table schema, not a constraint
		for (int i = 1; i < conArr.length; i++) {
			// Each piece runs to the next CONSTRAINT or to the end of the schema, so the last
			// piece also carries the table options.
			Constraint constraint = new Constraint();
			constraint.setName(getName(conArr[i]));
			constraint.setForeignKey(getForeignKeys(conArr[i]));
			constraint.setReference(getReference(conArr[i]));

			conList.add(constraint);
		}
		return conList;
	}

	// gets the constraint name
	private static String getName(String constraint) {
		String name = "";
		// The first backticked word in a piece is the constraint name.
		String pattern = "`([^\\n\\s]+)`";
		Pattern p = Pattern.compile(pattern);
		Matcher matcher = p.matcher(constraint);

		if (matcher.find()) {
			name = matcher.group(1);
		}
		return name;
	}

	// gets primary key(s)
	private static List<String> getPrimaryKey(String schema) {
		List<String> keys = new ArrayList<String>();
		// This takes the rest of the line, so "PRIMARY KEY (`a`,`b`)," gives a and b. A table
		// without a primary key gives an empty list.
		String pattern1 = "PRIMARY KEY (.+)";
		String pattern2 = "`([^,]+)`";

		Pattern p1 = Pattern.compile(pattern1);
		Matcher m1 = p1.matcher(schema);

		Pattern p2 = Pattern.compile(pattern2);

		// first matches PK line and then gets each individual PK
		while (m1.find()) {
			Matcher m2 = p2.matcher(m1.group(1));
			while (m2.find()) {
				keys.add(m2.group(1));
			}
		}

		return keys;
	}

	private static List<String> getForeignKeys(String schema) {
		List<String> keys = new ArrayList<String>();
		// This stops at the first ')', so "FOREIGN KEY (`a`, `b`)" gives a and b.
		String pattern1 = "FOREIGN KEY \\(([^)]+)";
		String pattern2 = "`([^,]+)`";

		Pattern p1 = Pattern.compile(pattern1);
		Matcher m1 = p1.matcher(schema);

		Pattern p2 = Pattern.compile(pattern2);
		while (m1.find()) {
			Matcher m2 = p2.matcher(m1.group(1));
			while (m2.find()) {
				keys.add(m2.group(1));
			}
		}

		return keys;
	}

	private static Reference getReference(String constraint) {
		Reference ref = new Reference();
		String DATABASE_NAME = "sog";

		// changing database reference if was NOT named the same as upgrade script
		String pattern5 = "REFERENCES `([^`]+)` \\((.+)\\)";
		// Only an unqualified reference matches, because `db`.`t` has '.' after the first name and
		// is left alone. "REFERENCES `t` (`c`)" becomes "REFERENCES `sog`.`t` (``c``)".
		Pattern r5 = Pattern.compile(pattern5);
		Matcher match5 = r5.matcher(constraint);
		while (match5.find()) {
			constraint = match5.replaceFirst("REFERENCES `" + DATABASE_NAME + "`.`" + match5.group(1) + "` (`" + match5.group(2) + "`)");
		}

		String pattern = "REFERENCES `(.+)`.`(.+)` \\(([^)]+)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(constraint);
		// When several references match, the last one wins. No match leaves ref unset.
		while (m.find()) {
			ref.setDatabaseName(m.group(1));
			ref.setTableName(m.group(2));
			ref.setKeys(getReferenceKeys(m.group(3)));
		}
		return ref;
	}

	private static List<String> getReferenceKeys(String schema) {
		List<String> referenceKeys = new ArrayList<String>();
		String pattern = "`([^,]+)`";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(schema);
		while (m.find()) {
			// This strips the doubled backticks that the rewrite in getReference leaves. "``c``"
			// matches as "`c`" and becomes c.
			referenceKeys.add(m.group(1).replaceAll("`", ""));
		}
		return referenceKeys;

	}

	// gets indices related to INDEX: key/index name and the columns that are a part of it
	private static List<Index> getIndex(String schema) {
		// The INDEX and KEY spellings both go into one list, so a table written either way yields
		// entries that can be compared.
		List<Index> indices = new ArrayList<Index>();
		String indexPattern = "[^UNIQUE|SPATIAL] INDEX `([^(]+)` \\((.+)\\)";

		Pattern pattern = Pattern.compile(indexPattern);
		Matcher matcher = pattern.matcher(schema);
		while (matcher.find()) {
			// Each backticked name is one column, so "`a` ASC, `b`" gives a and b and drops the
			// sort words.
			String colPattern = "`([^,\\s]+)`";
			Pattern pattern3 = Pattern.compile(colPattern);
			Matcher matcher3 = pattern3.matcher(matcher.group(2));

			List<String> cols = new ArrayList<String>();
			while (matcher3.find()) {
				cols.add(matcher3.group(1));
			}
			Index index = new Index(matcher.group(1), cols);
			indices.add(index);
		}

		// indices have to have ` so don't need to exclude 'KEY PRIMARY'
		String keyPattern = "[^UNIQUE|SPATIAL|PRIMARY] KEY `([^(]+)` \\((.+)\\)";
		Pattern pattern2 = Pattern.compile(keyPattern);
		Matcher matcher2 = pattern2.matcher(schema);
		while (matcher2.find()) {
			String colPattern = "`([^,\\s]+)`";
			Pattern pattern3 = Pattern.compile(colPattern);
			Matcher matcher3 = pattern3.matcher(matcher2.group(2));

			List<String> cols = new ArrayList<String>();
			while (matcher3.find()) {
				cols.add(matcher3.group(1));
			}
			Index index = new Index(matcher2.group(1), cols);
			indices.add(index);
		}

		return indices;
	}

	// gets indices related to SPATIAL INDEX: key/index name and the columns that are a part of it
	private static List<Index> getSpatialIndex(String schema) {
		// Both the SPATIAL INDEX and SPATIAL KEY spellings are collected.
		List<Index> indices = new ArrayList<Index>();
		String indexPattern = "SPATIAL INDEX `([^(]+)` \\((.+)\\)";

		Pattern pattern = Pattern.compile(indexPattern);
		Matcher matcher = pattern.matcher(schema);
		while (matcher.find()) {
			String colPattern = "`([^,\\s]+)`";
			Pattern pattern3 = Pattern.compile(colPattern);
			Matcher matcher3 = pattern3.matcher(matcher.group(2));

			List<String> cols = new ArrayList<String>();
			while (matcher3.find()) {
				cols.add(matcher3.group(1));
			}
			Index index = new Index(matcher.group(1), cols);
			indices.add(index);
		}

		String keyPattern = "SPATIAL KEY `([^(]+)` \\((.+)\\)";
		Pattern pattern2 = Pattern.compile(keyPattern);
		Matcher matcher2 = pattern2.matcher(schema);
		while (matcher2.find()) {
			String colPattern = "`([^,\\s]+)`";
			Pattern pattern3 = Pattern.compile(colPattern);
			Matcher matcher3 = pattern3.matcher(matcher2.group(2));

			List<String> cols = new ArrayList<String>();
			while (matcher3.find()) {
				cols.add(matcher3.group(1));
			}
			Index index = new Index(matcher2.group(1), cols);
			indices.add(index);
		}

		return indices;
	}

	// gets indices related to UNIQUE INDEX: key/index name and the columns that are a part of it
	private static List<Index> getUniqueIndex(String schema) {
		// Both the UNIQUE INDEX and UNIQUE KEY spellings are collected.
		List<Index> indices = new ArrayList<Index>();
		String indexPattern = "UNIQUE INDEX `([^(]+)` \\((.+)\\)";

		Pattern pattern = Pattern.compile(indexPattern);
		Matcher matcher = pattern.matcher(schema);
		while (matcher.find()) {
			String colPattern = "`([^,\\s]+)`";
			Pattern pattern3 = Pattern.compile(colPattern);
			Matcher matcher3 = pattern3.matcher(matcher.group(2));

			List<String> cols = new ArrayList<String>();
			while (matcher3.find()) {
				cols.add(matcher3.group(1));
			}
			Index index = new Index(matcher.group(1), cols);
			indices.add(index);
		}

		String keyPattern = "UNIQUE KEY `([^(]+)` \\((.+)\\)";
		Pattern pattern2 = Pattern.compile(keyPattern);
		Matcher matcher2 = pattern2.matcher(schema);
		while (matcher2.find()) {
			String colPattern = "`([^,\\s]+)`";
			Pattern pattern3 = Pattern.compile(colPattern);
			Matcher matcher3 = pattern3.matcher(matcher2.group(2));

			List<String> cols = new ArrayList<String>();
			while (matcher3.find()) {
				cols.add(matcher3.group(1));
			}
			Index index = new Index(matcher2.group(1), cols);
			indices.add(index);
		}

		return indices;
	}

	// get engine i.e. INNODB, MyISAM
	private static String getEngine(String schema) {
		String engine = "";
		// Only the spaced form written by MySqlConnector.alterQuery is read. The last match wins,
		// and a missing engine gives an empty string.
		String pattern = "ENGINE = ([^\\s]+)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(schema);
		while (m.find()) {
			engine = m.group(1);
		}
		return engine;
	}

	// get auto increment value
	private static String getIncrement(String schema) {
		String increment = "";
		// "AUTO_INCREMENT = 42" gives 42. A column's bare AUTO_INCREMENT flag has no " = " and is
		// ignored.
		String pattern = "AUTO_INCREMENT = ([^\\s]+)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(schema);
		while (m.find()) {
			increment = m.group(1);
		}
		return increment;
	}

	// get default character set i.e. latin
	private static String getDefaultCharacterSet(String schema) {
		String defCharSet = "";
		// Only the spaced form is read, so charsets that alterQuery did not rewrite give an empty
		// string.
		String pattern = "DEFAULT CHARACTER SET = ([^\\s]+)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(schema);
		while (m.find()) {
			defCharSet = m.group(1);
		}
		return defCharSet;
	}

}
