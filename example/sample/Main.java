/*
 * Connects to a namespace, checks Person's fields against the server class, then uses each kind of
 * binding in turn: saved Person objects, a list, a keyed array of objects, a character stream read
 * back line by line, and a class query over rows written through plain JDBC. Every binding is
 * built on the one Database, whose connection the SQL statements also use, so db.close() has to
 * come last.
 */
package sample;

import com.cyvodex.binding.ArrayOfObjects;
import com.cyvodex.binding.Database;
import com.cyvodex.binding.GlobalCharacterStream;
import com.cyvodex.binding.IRISDatabase;
import com.cyvodex.binding.IRISQuery;
import com.cyvodex.binding.IRISReference;
import com.cyvodex.binding.ListOfDataTypes;
import com.cyvodex.binding.Oid;
import com.cyvodex.binding.Persistent;
import com.cyvodex.binding.RegisteredObject;

import java.sql.ResultSet;
import java.sql.Statement;

/** A few lines of an application that uses the library. */
public class Main {
    public static void main(String[] args) throws Exception {
        Database db = IRISDatabase.getDatabase("jdbc:IRIS://localhost:1972/USER", "_SYSTEM", "SYS");
        // Calls the check method of each field that Person.getFieldList names and throws when one
        // is missing, so a mismatch stops the run before anything is saved.
        RegisteredObject.checkAllFieldsValid(db, Person.IRIS_CLASS_NAME, Person.class);

        Person ada = new Person(db);
        ada.setName("Ada");
        ada.setAge(36);
        ada.save();
        Person bob = new Person(db);
        bob.setName("Bob");
        bob.setAge(41);
        bob.save();
        Oid oid = ada.getOid();
        System.out.println("Saved " + oid.getClassName() + " " + oid.getId() + " and " + bob.getId());
        System.out.println("Opened again: " + Persistent._open(db, oid).getString("Name"));

        ListOfDataTypes tags = new ListOfDataTypes(db);
        tags.add("math");
        tags.add("engines");
        System.out.println("List: " + tags);

        ArrayOfObjects team = new ArrayOfObjects(db);
        team.put("lead", ada);
        team.put("dev", bob);
        // Elements come back as their registered Java class, so the cast holds; keys come out
        // sorted, [dev, lead].
        System.out.println("Array: lead is " + ((Person) team.get("lead")).getName() + ", keys " + team.keySet());

        GlobalCharacterStream notes = new GlobalCharacterStream(db);
        notes._writeLine("First note.");
        notes._write("Second note.");
        notes._rewind();
        // _writeLine ends the first note with the default CRLF terminator, so the first read stops
        // there, and the unterminated second note comes back whole.
        System.out.println("Stream: " + notes._readLine(new IRISReference(100)) + " / " + notes._readLine(new IRISReference(100)));

        try (Statement sql = db.getConnection().createStatement()) {
            // The table is created only once but the rows are inserted on every run, so later runs
            // print each match more than once.
            sql.execute("CREATE TABLE IF NOT EXISTS People (Name VARCHAR(40), Age INT)");
            sql.execute("INSERT INTO People VALUES ('Ada', 36), ('Bob', 41), ('Alan', 41)");
        }
        IRISQuery query = new IRISQuery(db, Person.IRIS_CLASS_NAME, "ByName");
        // Person's ByName statement appends % to the argument, so A matches Ada and Alan, in name
        // order.
        ResultSet rows = query.execute("A");
        while (rows.next()) System.out.println("Query: " + rows.getString(1) + ", " + rows.getInt(2));
        query.close();

        db.close();
    }
}
