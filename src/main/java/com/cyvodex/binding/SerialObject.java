package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISList;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Defines an object of the Java class <CODE>SerialObject</CODE>,
 * which corresponds to an IRIS object of the Java Binding class
 * <CODE>%Library.SerialObject</CODE>.
 * @see Oid
 */
public class SerialObject extends RegisteredObject implements Serializable {
   /**
    * Hides RegisteredObject.IRIS_CLASS_NAME; methods in this class use this value, but inherited
    * static methods that are not redeclared, such as _isA, still target %Library.RegisteredObject.
    */
   static String IRIS_CLASS_NAME = "%Library.SerialObject";

   /*
    * internal constructor
    */
    public SerialObject(IRISObject irisObject) {
        super(irisObject);
    }

    /**
     * Create an object of class  <CODE>SerialObject</CODE> attached to specified database, and
     * calls <CODE>%New()</CODE> on the Java
     * Binding class <CODE>%Library.SerialObject</CODE>
     * @param db the <CODE>Database</CODE>
     * @exception SQLException if %New() fails
     */
    public SerialObject(Database db) throws SQLException {
	this((IRISConnection) db.getConnection());
	setDatabase(db);
    }


    /**
     * Create an object of class  <CODE>SerialObject</CODE> attached to specified connection, and
     * calls <CODE>%New()</CODE> on the Java
     * Binding class <CODE>%Library.SerialObject</CODE>
     * @param conn the <CODE>IRISConnection</CODE>
     * @exception SQLException if %New() fails
     */
    public SerialObject(IRISConnection conn) throws SQLException {
	  // %New is called inline because the superclass call must come first; the connection is
	  // stored only after it returns.
	  super((IRISObject) IRIS.createIRIS(conn).classMethodObject(IRIS_CLASS_NAME, "%New", new Object[0]));
	 connection = conn;
    }


    /**
     * Create an object of class  <CODE>SerialObject</CODE> attached to specified database, and
     * calls <CODE>%New(String)</CODE> on the Java
     * Binding class <CODE>%Library.SerialObject</CODE>
     * @param db the <CODE>Database</CODE>
     * @param initstr the argument passed to %New()
     * @exception SQLException if %New() fails
     */
    public SerialObject(Database db, String initstr) throws SQLException {
	this((IRISConnection) db.getConnection(), initstr);
	setDatabase(db);
    }


    /**
     * Create an object of class  <CODE>SerialObject</CODE> attached to specified connection, and
     * calls <CODE>%New(String)</CODE> on the Java
     * Binding class <CODE>%Library.SerialObject</CODE>
     * @param conn the <CODE>IRISConnection</CODE>
     * @param initstr the argument passed to %New()
     * @exception SQLException if %New() fails
     */
    public SerialObject(IRISConnection conn, String initstr) throws SQLException {
	// Unlike RegisteredObject, a null initstr is passed to %New as an argument instead of
	// selecting the no-argument form.
	super((IRISObject) IRIS.createIRIS(conn).classMethodObject(IRIS_CLASS_NAME, "%New", new Object[]{initstr}));
	 connection = conn;
    }


    /**
     * Intended for internal use. Wraps an IRIS object corresponding to this instance
     * and a database into this instance.
     * @param irisObject the object to wrap
     * @param db the database to connect this object to
     */
    public SerialObject(IRISObject irisObject, Database db) {
	this(irisObject);
	setDatabase(db);
    }


    /**
     * Intended for internal use. Wraps an IRIS object corresponding to this instance
     * and a connection into this instance.
     * @param irisObject the object to wrap
     * @param connection the connection to attach this object to
     */
    public SerialObject(IRISObject irisObject, IRISConnection connection) {
	this(irisObject);
	this.connection = connection;
    }

   public static RegisteredObject _open(Database db, Oid oid) throws SQLException {
	RegisteredObject ro = _open((IRISConnection)db.getConnection(), oid);
	// The opened object is registered with the database only after it is built.
	ro.setDatabase(db);
	return ro;
   }

    public static RegisteredObject _open(IRISConnection conn, Oid oid) throws SQLException {
   	IRIS iris = IRIS.createIRIS(conn);
	IRISReference ref = new IRISReference(null);
	// ref receives the %Open status, which is read only when no object comes back.
	IRISObject irisObjectNew = (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME, "%Open", new Object[]{oid.getData(), 0, ref});
	if (irisObjectNew == null){
	    // A failed open becomes a RuntimeException that carries the server's error text.
	    throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[]{ref.getValue()}));
	}
	// The result has neither a database nor a connection set; the Database overload adds the
	// database afterwards.
	return new SerialObject(irisObjectNew);
    }

    /**
     * Return the name of the corresponding class for this object, <code>%Library.SerialObject</code>
     * @return '%Library.SerialObject'
     */
    public static String getIRISClassName() {
	return IRIS_CLASS_NAME;
    }

    public static void checkAllFieldsValid(Database db) {
	checkAllFieldsValid( (IRISConnection)db.getConnection());
    }

    public static void checkAllFieldsValid(IRISConnection conn) {
	checkAllFieldsValid(conn, IRIS_CLASS_NAME, SerialObject.class);
    }

    /**
     * Call the CyvoDex IRIS <CODE>%GetSwizzleObject()</CODE> method on this object.
     */
    public void _getSwizzleObject(){
      irisObject.invokeStatusCode("%GetSwizzleObject", new Object[0]);
    }


    /**
     * Call the CyvoDex IRIS <CODE>%GetSwizzleObject()</CODE> method on this object
     * with the argument <CODE>lock</CODE>.
     */
    public void _getSwizzleObject(Integer lock){
      irisObject.invokeStatusCode("%GetSwizzleObject", new Object[] {lock});
    }

    /**
     * Call the CyvoDex IRIS <CODE>%GetSwizzleObject()</CODE> method on this object with
     * the arguments <CODE>lock</CODE> and <CODE>oid</CODE>.
     */
    public void _getSwizzleObject(Integer lock, IRISReference oid){
      irisObject.invokeStatusCode("%GetSwizzleObject", new Object[] {lock, oid});
    }

    /**
     * Call the class method <CODE>LogicalToOdbc</CODE> of
     * <code>%Library.SerialObject</code> without arguments.
     */
    public static String _logicalToOdbc(Database db) throws SQLException {
	return _logicalToOdbc((IRISConnection)db.getConnection());
    }

    /**
     * Call the class method <CODE>LogicalToOdbc</CODE> of
     * <code>%Library.SerialObject</code> without arguments.
     */
    public static String _logicalToOdbc(IRISConnection conn) throws SQLException {
	IRIS iris = IRIS.createIRIS(conn);
	return iris.classMethodString(IRIS_CLASS_NAME, "LogicalToOdbc", new Object[0]);
    }

    /**
     * Convert <code>val</code> to the equivalent ODBC type string representation.
     */
    public static String _logicalToOdbc(Database db, String val) throws SQLException {
	return _logicalToOdbc((IRISConnection) db.getConnection(), val);
    }

    /**
     * Convert <code>val</code> to the equivalent ODBC type string representation.
     */
    public static String _logicalToOdbc(IRISConnection conn, String val) throws SQLException {
	IRIS iris = IRIS.createIRIS(conn);
	return iris.classMethodString(IRIS_CLASS_NAME, "LogicalToOdbc", new Object[]{val});
    }

    /**
     * Call the class method <CODE>OdbcToLogical</CODE> of
     * <code>%Library.SerialObject</code> without arguments.
     */
    public static String _odbcToLogical(Database db) throws SQLException {
	return _odbcToLogical((IRISConnection) db.getConnection());
    }

    /**
     * Call the class method <CODE>OdbcToLogical</CODE> of
     * <code>%Library.SerialObject</code> without arguments.
     */
    public static String _odbcToLogical(IRISConnection conn) throws SQLException {
	IRIS iris = IRIS.createIRIS(conn);
	return iris.classMethodString(IRIS_CLASS_NAME, "OdbcToLogical", new Object[0]);
    }

    /**
     * Convert the ODBC representation <code>val</code> to its logical value.
     */
    public static String _odbcToLogical(Database db, String val) throws SQLException {
	return _odbcToLogical((IRISConnection)db.getConnection(), val);
    }

    /**
     * Convert the ODBC representation <code>val</code> to its logical value.
     */
    public static String _odbcToLogical(IRISConnection conn, String val) throws SQLException {
	IRIS iris = IRIS.createIRIS(conn);
	return iris.classMethodString(IRIS_CLASS_NAME,
					"OdbcToLogical", new Object[]{val});
    }

    /**
     * Return an <CODE>Oid</CODE> built from the serialized form of this object.
     */
    public Oid getOid() {
	// Serializes on the server on every call; nothing is cached.
	return new Oid(serverSerialize());
    }

    private IRISList serverSerialize()  {
	// The holder starts as an empty IRISList; the server replaces it with the serialized value as
	// a String.
	IRISReference ref = new IRISReference(new IRISList());
	irisObject.invokeStatusCode("%SerializeObject", new Object[]{ref});
	Object val = ref.getValue();
	// No value gives an empty list, so getOid() then wraps an empty IRISList.
	if (val == null)
	    return new IRISList();
        // Each character of the serialized text stands for one byte of the list.
        byte[] bytes = ((String)val).getBytes(StandardCharsets.ISO_8859_1);

    	return new IRISList(bytes, bytes.length);
    }

    /**
     * Serialize SerialObject so that it can be embedded into parent object that it refers to.
     */
    public Object serialize() {
	return serverSerialize();
    }

    /**
     * Serialize SerialObject so that it can be embedded into parent object that it refers to.
     */
    public Object serialize2() {
	// Adds one level of nesting: the serialized list becomes the single element of a new list.
	IRISList lst = new IRISList();
	lst.add(serverSerialize());
	return lst;
    }

    /**
     * Wrap around the serializer
     * @returns the bytes of the serialized object
     */
    public byte[] serialize(byte[] where, int[] len) {
	IRISReference ref = new IRISReference(new IRISList());
	irisObject.invokeStatusCode("%SerializeObject", new Object[]{ref});
        return ((String)ref.getValue()).getBytes(StandardCharsets.ISO_8859_1);
    }
}
