package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Java proxy for the server class %Library.SerialStream. Each instance method forwards one call to
 * the wrapped server object, mostly through invokeStatusCode. Each static helper builds an IRIS
 * from a connection and calls the class method of the same name.
 */
public class SerialStream
    extends SerialObject
    implements Serializable
{

    /**
     * Server class targeted by %New, _open, the static class-method calls and checkAllFieldsValid.
     */
    private static String IRIS_CLASS_NAME = "%Library.SerialStream";

    public SerialStream(IRISObject ref)
    {
        super(ref);
    }


    /**
     * The Database form opens over the database's connection and records the database afterwards.
     * The cast assumes getConnection returns an IRISConnection.
     */
    public SerialStream(Database db) throws SQLException
    {
        this((IRISConnection) db.getConnection());
        setDatabase(db);
    }

    public SerialStream(IRISConnection conn) throws SQLException
    {
        // %New is called on this class, so the server object is a stream.
        super((IRISObject) IRIS.createIRIS(conn).classMethodObject(IRIS_CLASS_NAME, "%New", new Object[]{""}));
        connection = conn;
    }

    public SerialStream(IRISObject ref, Database db)
    {
        this(ref);
        setDatabase(db);
    }

    /**
     * Stores the connection directly and leaves the database unset.
     */
    public SerialStream(IRISObject ref, IRISConnection conn)
    {
        this(ref);
        connection = conn;
    }

    /**
     * Opens an instance of a class <br/>
     * <ul>
     *     <li>db - database to open instance on</li>
     *     <li>oid - the oid</li>
     * </ul>
     * @return Instance of a class with oid oid<br/>
     */
    public static RegisteredObject _open(Database db, Oid oid) throws SQLException
    {
        // The connection overload returns an object with neither database nor connection set, so
        // the database is attached here.
        RegisteredObject ro = _open((IRISConnection) db.getConnection(), oid);
        ro.setDatabase(db);
        return ro;
    }

    /**
     * Opens an instance of a class <br/>
     * <ul>
     *     <li>conn - connection to open instance on</li>
     *     <li>oid - the oid</li>
     * </ul>
     * @return Instance of a class with oid oid<br/>
     */
    public static RegisteredObject _open(IRISConnection conn, Oid oid) throws SQLException
    {
        IRISObject irisObjectNew = null;
        IRIS iris = IRIS.createIRIS(conn);
        // Output argument: when %Open fails, the server places the failure status in it, and that
        // status feeds the error text below.
        IRISReference ref = new IRISReference(null);

        // Sends the oid's raw data rather than the Oid object. The second argument is passed
        // unchanged as 0.
        irisObjectNew = (IRISObject)iris.classMethodObject(IRIS_CLASS_NAME, "%Open", new Object[] { oid.getData(), Integer.valueOf(0), ref });

        // A null result means the open failed. It is reported as an unchecked RuntimeException
        // carrying the server's error text, not as an SQLException.
        if (irisObjectNew == null) {
            throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[] { ref.getValue() }));
        }

        // Always wrapped as SerialStream, whatever server object came back.
        return new SerialStream(irisObjectNew);
    }

    public static String getIRISClassName(){
        return IRIS_CLASS_NAME;
    }

    public static void checkAllFieldsValid(Database db)
    {
        checkAllFieldsValid((IRISConnection) db.getConnection());
    }

    public static void checkAllFieldsValid(IRISConnection conn)
    {
        // Checks the server class's fields against the Java class SerialStream.
        checkAllFieldsValid(conn, IRIS_CLASS_NAME, SerialStream.class);
    }

    public void _copyFromAndSave(AbstractStream source)
    {
        // Copies from the proxy behind source, so source must already wrap a server stream.
        irisObject.invokeStatusCode("CopyFromAndSave", new Object[] { source.getProxy() });
    }

    /**
     * Deletes the stream identified by <var>oid</var>.
     * @throws SQLException
     */
    public static void _deleteStream(Database db, Oid oid) throws SQLException {
        _deleteStream((IRISConnection) db.getConnection(), oid);
    }

    /**
     * Deletes the stream identified by <var>oid</var>.
     * @throws SQLException
     */
    public static void _deleteStream(IRISConnection conn, Oid oid) throws SQLException {
        IRIS iris = IRIS.createIRIS(conn);
        // Passes the oid's raw data, as _open does.
        iris.classMethodStatusCode(IRIS_CLASS_NAME, "DeleteStream", new Object[] { oid.getData() });
    }

    /**
     * Writes the buffer to the stream object if there is data that needs to be
     * written.
     */
    public void _flush()
    {
        irisObject.invokeStatusCode("Flush", new Object[0]);
    }

    public String _getStreamId()
    {
        return irisObject.invokeString("GetStreamId", new Object[0]);
    }

    public Boolean _isNull()
    {
        return irisObject.invokeBoolean("IsNull", new Object[0]);
    }

    /**
     * This method converts the data to ODBC format and returns the data in a
     * string.
     * @throws SQLException
     */
    public static String _logicalToOdbc(Database db) throws SQLException {
        // The variant without a value calls the server method with no arguments.
        return _logicalToOdbc((IRISConnection) db.getConnection());
    }

    /**
     * This method converts the data to ODBC format and returns the data in a
     * string.
     * @throws SQLException
     */
    public static String _logicalToOdbc(IRISConnection conn) throws SQLException {
        IRIS iris = IRIS.createIRIS(conn);
        return iris.classMethodString(IRIS_CLASS_NAME, "LogicalToOdbc", new Object[0]);
    }

    /**
     * This method converts the data to ODBC format and returns the data in a
     * string.
     *
     * @param _val
     * The logical representation of the data in a stream.
     * @return
     * ODBC representation of the data in a stream.
     * @throws SQLException
     */
    public static String _logicalToOdbc(Database db, String _val) throws SQLException {
        return _logicalToOdbc((IRISConnection) db.getConnection(), _val);
    }

    /**
     * This method converts the data to ODBC format and returns the data in a
     * string.
     *
     * @param _val
     * The logical representation of the data in a stream.
     * @return
     * ODBC representation of the data in a stream.
     * @throws SQLException
     */
    public static String _logicalToOdbc(IRISConnection conn, String _val) throws SQLException {
        IRIS iris = IRIS.createIRIS(conn);
        return iris.classMethodString(IRIS_CLASS_NAME, "LogicalToOdbc", new Object[] { _val });
    }

    /**
     * This method converts the data to logical format and returns the data in
     * a string.
     * @throws SQLException
     */
    public static String _odbcToLogical(Database db) throws SQLException {
        // The variant without a value calls the server method with no arguments.
        return _odbcToLogical((IRISConnection) db.getConnection());
    }

    /**
     * This method converts the data to logical format and returns the data in
     * a string.
     * @throws SQLException
     */
    public static String _odbcToLogical(IRISConnection conn) throws SQLException {
        IRIS iris = IRIS.createIRIS(conn);
        return iris.classMethodString(IRIS_CLASS_NAME, "OdbcToLogical", new Object[0]);
    }

    /**
     * This method converts the data to logical format and returns the data in
     * a string.
     *
     * @param _val
     * The ODBC representation of the data in a stream.
     * @return Logical representation of the data in a stream.
     * @throws SQLException
     */
    public static String _odbcToLogical(Database db, String _val) throws SQLException {
        return _odbcToLogical((IRISConnection) db.getConnection(), _val);
    }

    /**
     * This method converts the data to logical format and returns the data in
     * a string.
     *
     * @param _val
     * The ODBC representation of the data in a stream.
     * @return Logical representation of the data in a stream.
     * @throws SQLException
     */
    public static String _odbcToLogical(IRISConnection conn, String _val) throws SQLException {
        IRIS iris = IRIS.createIRIS(conn);
        return iris.classMethodString(IRIS_CLASS_NAME, "OdbcToLogical", new Object[] { _val });
    }

    public void _openStream(String sid)
    {
        // sid is passed through unchanged as the stream id to open.
        irisObject.invokeStatusCode("OpenStream", new Object[] { sid });
    }

    public void _rewind()
    {
        irisObject.invokeStatusCode("Rewind", new Object[0]);
    }

    public void _saveStream()
    {
        irisObject.invokeStatusCode("SaveStream", new Object[0]);
    }

    public Integer _sizeGet()
    {
        // The server returns the size as a Long. A null stays null, and sizes above
        // Integer.MAX_VALUE are truncated by intValue.
        Long size = irisObject.invokeLong("SizeGet", new Object[0]);
        return Util.IntegerJavaFormat(size);
    }

    /**
     * This method clears all content from the stream.
     */
    public void _clear()
    {
        irisObject.invokeStatusCode("Clear", new Object[0]);
    }

    /**
     * This method can be used to copy the content from another stream into the
     * current stream.
     *
     * @param source
     * A stream containing character or binary data to be copied from.
     */
    public void _copyFrom(AbstractStream source)
    {
        irisObject.invokeStatusCode("CopyFrom", new Object[] { source.getProxy() });
    }

    /**
     * This method deletes the specified <var>name</var> from the current table
     * of contents
     *
     * @param name
     * The name of the attribute.
     * @return <code>True</code> if the attribute is deleted and
     * <code>False</code> if it does not exist.
     */
    public Boolean _deleteAttribute(String name)
    {
        return irisObject.invokeBoolean("DeleteAttribute", new Object[] { name });
    }

    /**
     * This method returns the attribute <var>name</var> from the character
     * stream table of contents or the empty string if the value has not been
     * set.
     *
     * @param name
     * The name of the attribute.
     * @return The value of the attribute.
     */
    public String _getAttribute(String name)
    {
        return irisObject.invokeString("GetAttribute", new Object[] { name });
    }

    /**
     * This method returns the attribute <var>name</var> from the character
     * stream table of content or the default value if the attribute has not
     * been set.
     *
     * @param name
     * The name of the attribute.
     * @param _default
     * The default value in case <var>name</var> is not found.
     * @return The attribute.
     */
    public String _getAttribute(String name, String _default)
    {
        return irisObject.invokeString("GetAttribute", new Object[] { name, _default });
    }

    /**
     * This method reads data from the current device into the stream.
     */
    public void _inputFromDevice()
    {
        irisObject.invokeStatusCode("InputFromDevice", new Object[0]);
    }

    /**
     * This method reads data from the current device into the stream.
     *
     * @param len
     * Reference passed to the server method for the length.
     */

    public void _inputFromDevice(IRISReference len)
    {
        // The reference lets the server write the length back to the caller.
        irisObject.invokeStatusCode("InputFromDevice", new Object[]{len});
    }


    public void _inputFromDevice(IRISReference len, Integer timeout)
    {
        // timeout is passed unchanged next to the length reference.
        irisObject.invokeStatusCode("InputFromDevice", new Object[]{len, timeout});
    }

    /**
     * This method determines if the attribute is defined.
     *
     * @param name
     * The name of the attribute.
     *
     * @return <code>True</code> if the attribute is defined, otherwise
     * <code>False</code>.
     */
    public Boolean _isDefinedAttribute(String name)
    {
        return irisObject.invokeBoolean("IsDefinedAttribute", new Object[] { name });
    }

    /**
     * Returns the date and time that the stream was last modified.
     */
    public Timestamp _lastModifiedGet()
    {
        String lastModified = irisObject.invokeString("LastModifiedGet", new Object[0]);
        // An all-digit string is read as a %Posix number. Any other string must parse with
        // Timestamp.valueOf.
        return Util.TimestampJavaFormat(lastModified);
    }

    /**
     * This method moves the stream pointer to the end of the stream.
     */
    public void _moveToEnd()
    {
        irisObject.invokeStatusCode("MoveToEnd", new Object[0]);
    }

    /**
     * This method returns the name of the next attribute.
     *
     * @param name
     * The name of the attribute, returns the following
     * attribute using the string as position.
     *
     * @return
     * The attribute name or an empty string if at the end of the linked
     * list.
     */
    public String _nextAttribute(String name)
    {
        // Passing the name returned by the previous call walks the attribute list in order.
        return irisObject.invokeString("NextAttribute", new Object[] { name });
    }

    /**
     * This method outputs data from the stream to the current device.
     */
    public void _outputToDevice()
    {
        irisObject.invokeStatusCode("OutputToDevice", new Object[0]);
    }

    /**
     * This method outputs data from the stream to the current device.
     *
     * @param len Reference passed to the server method for the length.
     */
    public void _outputToDevice(IRISReference len)
    {
        irisObject.invokeStatusCode("OutputToDevice", new Object[]{len});
    }

    /**
     * This method stores the value <var>value</var> for
     * the specified <var>name</var>.
     *
     * @param name
     * The name of the attribute.
     * @param value
     * The value of the attribute.
     */
    public void _setAttribute(String name, String value)
    {
        irisObject.invokeStatusCode("SetAttribute", new Object[] { name, value });
    }

}
