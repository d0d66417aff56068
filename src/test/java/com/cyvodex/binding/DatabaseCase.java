package com.cyvodex.binding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.sql.SQLException;

/** Opens a Database on the stand-in's test namespace before each test and closes it after. */
abstract class DatabaseCase {
    /**
     * Opened fresh before each test and closed after, so objects are not carried from one test to
     * the next.
     */
    Database db;

    @BeforeEach
    void openDatabase() throws SQLException {
        db = IRISDatabase.getDatabase(DatabaseTest.URL);
    }

    @AfterEach
    void closeDatabase() throws SQLException {
        db.close();
    }
}
