/*
 * Exercises IRISQuery in three forms: SQL text run with bound arguments, a stored procedure named
 * with an argument count, and a query named by class and query name. open builds table Q_PEOPLE
 * with four rows and creates aliases SAMPLE.ANSWER and SAMPLE.ADD that point at the static methods
 * answer and add, so procedure calls land back in this class. All tests share one database and
 * connection, and they only read the rows; close shuts the database after the last test.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class QueryTest {
    static Database db;
    static IRISConnection conn;

    /**
     * Target of the SAMPLE.ANSWER alias; callsStoredProcedures expects 42 from Sample.Answer.
     */
    public static int answer() {
        return 42;
    }

    /**
     * Target of SAMPLE.ADD; Sample.Add called with 2 and 3 must give 5.
     */
    public static int add(int a, int b) {
        return a + b;
    }

    @BeforeAll
    static void open() throws SQLException {
        db = IRISDatabase.getDatabase(DatabaseTest.URL);
        conn = (IRISConnection) db.getConnection();
        try (Statement s = conn.createStatement()) {
            // Dropping the table first lets the insert of fixed primary keys 1 to 4 succeed even
            // when an earlier run left the table behind.
            s.execute("DROP TABLE IF EXISTS Q_PEOPLE");
            s.execute("CREATE TABLE Q_PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(40), AGE INT)");
            s.execute("INSERT INTO Q_PEOPLE VALUES (1, 'Ada', 36), (2, 'Bea', 25), (3, 'Cy', 52), (4, 'Al', 18)");
            // The aliases live in schema SAMPLE, so it must exist first; IF NOT EXISTS keeps
            // reruns from failing.
            s.execute("CREATE SCHEMA IF NOT EXISTS SAMPLE");
            s.execute("CREATE ALIAS IF NOT EXISTS SAMPLE.ANSWER FOR \"com.cyvodex.binding.QueryTest.answer\"");
            s.execute("CREATE ALIAS IF NOT EXISTS SAMPLE.ADD FOR \"com.cyvodex.binding.QueryTest.add\"");
        }
    }

    @AfterAll
    static void close() throws SQLException {
        db.close();
    }

    /**
     * Collects column 1 of every remaining row in order, which consumes the result set.
     */
    static List<String> names(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<>();
        while (rs.next()) names.add(rs.getString(1));
        return names;
    }

    @Test
    void runsSqlWithBoundArguments() throws SQLException {
        IRISQuery all = new IRISQuery(db, "SELECT NAME FROM Q_PEOPLE ORDER BY ID");
        // Rows come back in ID order: Ada, Bea, Cy, Al.
        assertEquals(List.of("Ada", "Bea", "Cy", "Al"), names(all.execute()));
        assertEquals("NAME", all.getMetaData().getColumnName(1));
        assertFalse(all.isClosed());
        all.close();
        assertTrue(all.isClosed());

        IRISQuery older = new IRISQuery(conn, "SELECT NAME FROM Q_PEOPLE WHERE AGE > ? ORDER BY ID");
        // Only Ada (36) and Cy (52) are older than 30.
        assertEquals(List.of("Ada", "Cy"), names(older.execute(30)));
        // Ages 20 to 40 match Bea (25) and Ada (36); ORDER BY AGE puts Bea first.
        assertEquals(List.of("Bea", "Ada"), names(new IRISQuery(db,
                "SELECT NAME FROM Q_PEOPLE WHERE AGE BETWEEN ? AND ? ORDER BY AGE").execute(20, 40)));
        // The order of the IN arguments does not matter; ORDER BY ID gives Ada, Cy, Al.
        assertEquals(List.of("Ada", "Cy", "Al"), names(new IRISQuery(db,
                "SELECT NAME FROM Q_PEOPLE WHERE NAME IN (?, ?, ?) ORDER BY ID").execute("Al", "Cy", "Ada")));
        // An Object array passed directly fills the varargs, binding 25 and "Bea" to the two
        // markers in order.
        assertEquals(List.of("Bea"), names(new IRISQuery(db,
                "SELECT NAME FROM Q_PEOPLE WHERE AGE = ? AND NAME = ?").execute(new Object[] {25, "Bea"})));

        // An empty string is bound as SQL NULL; other strings as they are.
        ResultSet nulls = new IRISQuery(db, "SELECT CAST(? AS VARCHAR) IS NULL, CAST(? AS VARCHAR) IS NULL")
                .execute(new Object[] {"", " "});
        assertTrue(nulls.next());
        assertTrue(nulls.getBoolean(1));
        assertFalse(nulls.getBoolean(2));
        // Malformed SQL is expected to fail when the query is constructed, before any execute.
        assertThrows(SQLException.class, () -> new IRISQuery(db, "SELECT FROM WHERE"));
    }

    @Test
    void callsStoredProcedures() throws SQLException {
        // A procedure name with an argument count selects the stored-procedure form; the count 2
        // matches the two values given to execute.
        ResultSet sum = new IRISQuery(db, "Sample.Add", 2).execute(2, 3);
        assertTrue(sum.next());
        assertEquals(5, sum.getInt(1));
        ResultSet answer = new IRISQuery(conn, "Sample.Answer", 0).execute();
        assertTrue(answer.next());
        assertEquals(42, answer.getInt(1));
    }

    @Test
    void classQueriesGoToTheProjectedClass() throws SQLException {
        // A class name plus a query name; the rows match the SQL in Person.query_ByName with the
        // pattern "A%".
        IRISQuery byName = new IRISQuery(db, Person.IRIS_CLASS_NAME, "ByName");
        assertEquals(List.of("Ada", "Al"), names(byName.execute("A%")));
        assertEquals("NAME", byName.getMetaData().getColumnName(1));
        byName.close();
        assertTrue(byName.isClosed());

        // An unknown class must fail with a RuntimeException carrying exactly this message, not
        // with an SQLException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new IRISQuery(db, "Sample.Nobody", "ByName"));
        assertEquals("Sample.Nobody class not found", e.getMessage());
        assertThrows(RuntimeException.class, () -> new IRISQuery(conn, Person.IRIS_CLASS_NAME, "NoSuchQuery"));
    }
}
