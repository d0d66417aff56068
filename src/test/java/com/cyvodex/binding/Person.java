/*
 * Maps the server class Sample.Person to a Java wrapper. The static initializer registers the
 * class in ClassnameMap when Person is first initialized. The constructors either wrap an existing
 * IRISObject or create a new one by calling %New over the Database's connection, and Name is read
 * and written on that proxy. The static check methods record field names in checked, and
 * query_ByName builds a LIKE query over Q_PEOPLE.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A projected application class, written as generated code would be. */
public class Person extends Persistent {
    public static String IRIS_CLASS_NAME = "Sample.Person";
    /**
     * Field names for which a check...Valid method was called, in call order; it is never cleared,
     * so repeated calls add repeated entries.
     */
    static final List<String> checked = new ArrayList<>();

    static {
        // Runs once, at class initialization, so Sample.Person is mapped to Person only after this
        // class has been touched.
        ClassnameMap.getInstance().putJavaClass(IRIS_CLASS_NAME, Person.class);
    }

    public Person(IRISObject irisObject) {
        super(irisObject);
    }

    public Person(Database db) throws SQLException {
        // Creates a new server object with the class method %New through an IRIS entry point over
        // the database's connection; the casts assume an IRISConnection and an IRISObject result.
        super((IRISObject) IRIS.createIRIS((IRISConnection) db.getConnection()).classMethodObject(IRIS_CLASS_NAME, "%New"), db);
    }

    public Person(Database db, String name) throws SQLException {
        this(db);
        setName(name);
    }

    public String getName() {
        return getString("Name");
    }

    public void setName(String name) {
        irisObject.set("Name", name);
    }

    public static String[] getFieldList() {
        return new String[] {"Name", "%Concurrency"};
    }

    public static void checkNameValid(IRISConnection conn) {
        checked.add("Name");
    }

    public static void check_ConcurrencyValid(IRISConnection conn) {
        checked.add("%Concurrency");
    }

    public static IRISQuery query_ByName(IRISConnection conn) throws SQLException {
        // The one marker takes a LIKE pattern; with "A%" over the test rows this yields Ada, then
        // Al, in ID order.
        return new IRISQuery(conn, "SELECT NAME FROM Q_PEOPLE WHERE NAME LIKE ? ORDER BY ID");
    }
}
