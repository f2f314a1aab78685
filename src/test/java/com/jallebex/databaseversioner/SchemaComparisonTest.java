/*
 * Tests that a table printed by SHOW CREATE TABLE, once MySqlConnector.alterQuery rewrites it,
 * compares equal to its full-script definition and unequal once a key, foreign key, table name or
 * column differs. A second test pins the exact text alterQuery produces.
 */
package com.jallebex.databaseversioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class SchemaComparisonTest {

    // as MariaDB's SHOW CREATE TABLE prints it
    private static final String SHOWN = "CREATE TABLE `orders` (\n"
            + "  `id` int(11) NOT NULL,\n"
            + "  `customer_id` int(11) NOT NULL,\n"
            + "  `email` varchar(45) DEFAULT NULL,\n"
            + "  PRIMARY KEY (`id`),\n"
            + "  UNIQUE KEY `email_UNIQUE` (`email`),\n"
            + "  KEY `fk_customer_idx` (`customer_id`),\n"
            + "  CONSTRAINT `fk_customer` FOREIGN KEY (`customer_id`) REFERENCES `customer` (`id`)\n"
            + ") ENGINE=InnoDB AUTO_INCREMENT=5 DEFAULT CHARSET=latin1 COLLATE=latin1_swedish_ci";

    /**
     * The same table as a full script writes it: uppercase types, INDEX with ASC, NULL without
     * DEFAULT, a multi-line constraint and spaced options, all of which the first assertion needs
     * to count as equal.
     */
    private static final String FULL = "CREATE TABLE IF NOT EXISTS `shop`.`orders` (\n"
            + "  `id` INT(11) NOT NULL,\n"
            + "  `customer_id` INT(11) NOT NULL,\n"
            + "  `email` VARCHAR(45) NULL,\n"
            + "  PRIMARY KEY (`id`),\n"
            + "  UNIQUE INDEX `email_UNIQUE` (`email` ASC),\n"
            + "  INDEX `fk_customer_idx` (`customer_id` ASC),\n"
            + "  CONSTRAINT `fk_customer`\n"
            + "    FOREIGN KEY (`customer_id`)\n"
            + "    REFERENCES `shop`.`customer` (`id`))\n"
            + "ENGINE = InnoDB\n"
            + "DEFAULT CHARACTER SET = latin1;";

    private final MySqlConnector connector = new MySqlConnector("localhost", "", "", "shop");

    /**
     * Maps the orders table to the rewritten shown text, builds table mappings from that and from
     * comparisonMap's map for database shop, and returns Compare's verdict on the two.
     */
    private boolean databaseMatches(String shown, String fullScript) {
        HashMap<String, String> database = new HashMap<>();
        database.put("orders", connector.alterQuery(shown, "orders"));
        Schema_Comparison sc = new Schema_Comparison();
        return sc.Compare(SqlParser.getTableMapping(database), SqlParser.getTableMapping(sc.comparisonMap("shop", fullScript)));
    }

    @Test
    public void shownTableMatchesItsFullScriptButNotOtherTablesColumnsOrKeys() {
        assertTrue(databaseMatches(SHOWN, FULL));
        // Widening the primary key breaks the match on either side; the next line writes it
        // without a space after the comma.
        assertFalse(databaseMatches(SHOWN, FULL.replace("PRIMARY KEY (`id`)", "PRIMARY KEY (`id`, `email`)")));
        assertFalse(databaseMatches(SHOWN.replace("PRIMARY KEY (`id`)", "PRIMARY KEY (`id`,`email`)"), FULL));
        assertFalse(databaseMatches(SHOWN, FULL.replace("FOREIGN KEY (`customer_id`)", "FOREIGN KEY (`email`)")));
        assertFalse(databaseMatches(SHOWN, FULL.replace("`shop`.`orders`", "`shop`.`client`")));
        assertFalse(databaseMatches(SHOWN, FULL.replace("  PRIMARY", "  `address2` VARCHAR(45) NULL,\n  PRIMARY")));
    }

    @Test
    public void alterQueryRewritesShowCreateTableIntoFullScriptForm() {
        // Expects IF NOT EXISTS and the shop prefix added, the space before the parenthesis
        // dropped, each option's = spaced out and CHARSET turned into CHARACTER SET.
        assertEquals("CREATE TABLE IF NOT EXISTS `shop`.`t`(\n  `id` int(11) NOT NULL\n)"
                        + " ENGINE = InnoDB AUTO_INCREMENT = 5 DEFAULT CHARACTER SET = latin1",
                connector.alterQuery("CREATE TABLE `t` (\n  `id` int(11) NOT NULL\n)"
                        + " ENGINE=InnoDB AUTO_INCREMENT=5 DEFAULT CHARSET=latin1", "t"));
    }
}
