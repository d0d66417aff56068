/*
 * Wraps a server-side persistent object and reaches the %Library.Persistent class methods through
 * it. Each static operation builds an IRIS handle from the connection, passes the Oid's raw list
 * from getData() to %Open, %Exists or %Delete, and wraps or returns the result. The Database
 * overloads cast db.getConnection() to IRISConnection and delegate; the open variants also attach
 * the db to the returned object. Instance methods invoke methods directly on the wrapped
 * irisObject.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISList;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;

public class Persistent extends RegisteredObject {


	static String IRIS_CLASS_NAME = "%Library.Persistent";

	/**
	 * @param irisObject
	 */
	public Persistent(IRISObject irisObject) {
		super(irisObject);
	}

	/**
	 * @param irisObject
	 * @param db
	 */
	public Persistent(IRISObject irisObject, Database db) {
		super(irisObject, db);
	}

	/**
	 * @param irisObject
	 * @param connection
	 */
	public Persistent(IRISObject irisObject, IRISConnection connection) {
		super(irisObject, connection);
	}

	/**
	 * Delegates to the connection overload, then sets the database on the result so later calls on
	 * the returned object carry the db.
	 */
	public static RegisteredObject _open(Database db, Oid oid) throws SQLException {
		RegisteredObject ro = _open((IRISConnection)db.getConnection(), oid);
		ro.setDatabase(db);
		return ro;
	}

	public static RegisteredObject _open(IRISConnection connection, Oid oid) throws SQLException {
		IRIS iris = IRIS.createIRIS(connection);
		// The reference is an output argument that receives the status from %Open; it is read only
		// when no object comes back.
		IRISReference ref = new IRISReference(null);
		// Concurrency is fixed at 0 here; open() passes the caller's value in the same position.
		IRISObject irisObjectNew = (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME, "%Open",oid.getData(),0,ref); 
		if(irisObjectNew==null) {
			// A failed open becomes a RuntimeException holding the text that
			// %SYSTEM.Status.GetErrorText gives for the returned status.
			throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", ref.getValue()));
		}
		// The result is always a plain Persistent wrapper, whatever the class of the opened
		// object.
		return new Persistent(irisObjectNew);
	}
	
	public static RegisteredObject open(Database db, Oid oid, int concurrency) throws SQLException {
		RegisteredObject ro = open((IRISConnection)db.getConnection(), oid, concurrency);
		ro.setDatabase(db);
		return ro;
	}
	
	public static RegisteredObject open(IRISConnection connection, Oid oid, int concurrency) throws SQLException {
		IRIS iris = IRIS.createIRIS(connection);
		IRISReference ref = new IRISReference(null);
		IRISObject irisObjectNew = (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME, "%Open",oid.getData(),concurrency,ref); 
		if(irisObjectNew==null) {
			throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", ref.getValue()));
		}
		return new Persistent(irisObjectNew);
	}
	
	public Oid getOid() {
		return _oid();
	}
	
	public Oid _oid() {
		IRISList oid = irisObject.invokeIRISList("%Oid");
		// A null or empty %Oid list yields a null Oid, which ListOfObjects._find turns into a null
		// index.
		if (oid == null || oid.size() == 0) {
			return null;
		} else {
			return new Oid(oid);
		}
	}
	
	public Id getId() {
		return _id();
	}
	
	public Id _id() {
		String id = this.irisObject.invokeString("%Id");
		// A null %Id reply is mapped to an Id over the empty string, so callers never receive
		// null.
		return new Id(id == null ? "" : id);
	}
	
	public int save() {
		return save(true);
	}
	
	public int save(boolean deep) {
		// Returns the %Save result as an int through Util.IntegerJavaFormat, while _save below
		// sends %Save through invokeStatusCode and returns nothing.
		return Util.IntegerJavaFormat(irisObject.invokeLong("%Save",deep));
	}

	public void _save() {
		this.irisObject.invokeStatusCode("%Save");
	}
		
	public String get_Concurrency() {
		return this.irisObject.getString("%Concurrency");
	}
	
	public static boolean _exists(Database db, Oid oid) throws SQLException {
		return _exists((IRISConnection)db.getConnection(), oid);
	}
	public static boolean _exists(IRISConnection connection, Oid oid) throws SQLException {
		return exists(connection, oid);
	}
	public static boolean exists(Database db, Oid oid) throws SQLException {
		return exists((IRISConnection)db.getConnection(), oid);
	}
	
	public static boolean exists(IRISConnection connection, Oid oid) throws SQLException {
		IRIS iris = IRIS.createIRIS(connection);
		// A null oid is sent as a null argument, so the server rather than Java decides the
		// answer.
		return iris.classMethodBoolean(IRIS_CLASS_NAME, "%Exists", new Object[] {oid == null ? null : oid.getData()});
	}

	protected static boolean exists(Database db, Oid oid, String className) throws SQLException {
		return exists((IRISConnection)db.getConnection(), oid, className);		
	}
			
	protected static boolean exists(IRISConnection connection, Oid oid, String className) throws SQLException {
		// When the Oid carries no class name it is rebuilt from its id and the given className;
		// for example Oid("5") has class name "", so the lookup uses an Oid with id 5 and
		// className.
		String classNameFromOid = oid.getClassName();
		if (classNameFromOid == null || classNameFromOid.equals("")) {
			oid = new Oid(oid.getId(), className);
		}
		return exists(connection, oid);
	}

	public static void _delete(Database db, Oid oid) throws SQLException {
		_delete((IRISConnection)db.getConnection(), oid);
	}

	public static void _delete(IRISConnection conn, Oid oid) throws SQLException {
		delete(conn, oid);
	}

	public static void delete(Database db, Oid oid) throws SQLException {
		delete((IRISConnection)db.getConnection(), oid);
	}

	public static void delete(IRISConnection conn, Oid oid) throws SQLException {
		IRIS iris = IRIS.createIRIS(conn);
		iris.classMethodStatusCode(IRIS_CLASS_NAME, "%Delete", new Object[] {oid == null ? null : oid.getData()});
	}
	
	public void delete() throws SQLException {
		// Uses the wrapped object's own connection and its current Oid; for an object whose %Oid
		// is empty, getOid is null and a null argument is sent.
		delete(irisObject.getConnection(), this.getOid());
	}
	
	public static void _delete(Database db, Oid oid, Integer concurrency) throws SQLException {
		_delete((IRISConnection)db.getConnection(), oid, concurrency);
	}

	public static void _delete(IRISConnection conn, Oid oid, Integer concurrency) throws SQLException {
		IRIS iris = IRIS.createIRIS(conn);
		// Concurrency goes as the second argument after the Oid data; the two-argument overloads
		// send only the Oid.
		iris.classMethodStatusCode(IRIS_CLASS_NAME, "%Delete", new Object[] {oid == null ? null : oid.getData(), concurrency});
	}
	
	public void _downgradeConcurrency(Integer concurrency) {
		this.irisObject.invokeStatusCode("%DowngradeConcurrency", new Object[] {concurrency});
	}
	
	public void _downgradeConcurrency(int concurrency) {
		// Same call as the Integer overload; the int is boxed into the argument array.
		this.irisObject.invokeStatusCode("%DowngradeConcurrency", new Object[] {concurrency});
	}
	
	public void _upgradeConcurrency(Integer concurrency) {
		this.irisObject.invokeStatusCode("%UpgradeConcurrency", new Object[] {concurrency});
	}

	public void _upgradeConcurrency(int concurrency) {
		this.irisObject.invokeStatusCode("%UpgradeConcurrency", new Object[] {concurrency});
	}
	
	public void _reload() {
		this.irisObject.invokeStatusCode("%Reload");
	}

	public static void _buildIndices(Database db) throws SQLException {
		_buildIndices((IRISConnection)db.getConnection());
	}
	
	public static void _buildIndices(IRISConnection conn) throws SQLException {
		IRIS iris = IRIS.createIRIS(conn);
		iris.classMethodStatusCode(IRIS_CLASS_NAME, "%BuildIndices");
	}
	
	public static void _buildIndices(Database db, IRISList idxlist) throws SQLException {
		_buildIndices((IRISConnection)db.getConnection(), idxlist);
	}
	
	public static void _buildIndices(IRISConnection conn, IRISList idxlist) throws SQLException {
		IRIS iris = IRIS.createIRIS(conn);
		// The index list is passed as the single argument to %BuildIndices, whereas the
		// one-argument overload sends none.
		iris.classMethodStatusCode(IRIS_CLASS_NAME, "%BuildIndices", new Object[] {idxlist});
	}
	
    public static String getIRISClassName() {
        return IRIS_CLASS_NAME;
    }
}
