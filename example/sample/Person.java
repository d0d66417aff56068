/*
 * Projects the server class Sample.Person. The static block registers it in ClassnameMap so server
 * objects of that class come back as Person; one constructor wraps an existing proxy, the other
 * asks the server's %New for a fresh object. The accessors read and write named properties on the
 * inherited irisObject.
 */
package sample;

import com.cyvodex.binding.Database;
import com.cyvodex.binding.ClassnameMap;
import com.cyvodex.binding.IRISQuery;
import com.cyvodex.binding.Persistent;
import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;

/** The projection of the server class Sample.Person, as generated code would be. */
public class Person extends Persistent {
    public static String IRIS_CLASS_NAME = "Sample.Person";

    static {
        ClassnameMap.getInstance().putJavaClass(IRIS_CLASS_NAME, Person.class);
    }

    public Person(IRISObject irisObject) {
        super(irisObject);
    }

    public Person(Database db) throws SQLException {
        super((IRISObject) IRIS.createIRIS((IRISConnection) db.getConnection()).classMethodObject(IRIS_CLASS_NAME, "%New"), db);
    }

    public String getName() {
        return irisObject.getString("Name");
    }

    public void setName(String name) {
        irisObject.set("Name", name);
    }

    public Integer getAge() {
        // The cast expects Age as a Long; a missing age stays null.
        Long age = (Long) irisObject.getObject("Age");
        return age == null ? null : age.intValue();
    }

    public void setAge(Integer age) {
        irisObject.set("Age", age);
    }

    /**
     * checkAllFieldsValid uses these names to find each check<Name>Valid method.
     */
    public static String[] getFieldList() {
        return new String[] {"Name", "Age"};
    }

    public static void checkNameValid(IRISConnection conn) {
    }

    public static void checkAgeValid(IRISConnection conn) {
    }

    /** The class query ByName: people whose name starts with the argument. */
    public static IRISQuery query_ByName(IRISConnection conn) throws SQLException {
        // CONCAT adds the wildcard, so A becomes A%; a % or _ inside the argument also acts as a
        // wildcard.
        return new IRISQuery(conn, "SELECT Name, Age FROM People WHERE Name LIKE CONCAT(?, '%') ORDER BY Name");
    }
}
