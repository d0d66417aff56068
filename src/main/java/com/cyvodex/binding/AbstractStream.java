/*
 * Wraps a server stream object and exposes its AtEnd property and its stream methods as Java calls
 * on the irisObject proxy inherited from RegisteredObject. Construction and field checks are
 * handled by RegisteredObject; the constructors that take a Database or a connection pass it an
 * empty class name. Each getter and underscore method makes one server call, and Util converts
 * timestamps and sizes into Java types.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;

public class AbstractStream extends RegisteredObject implements Serializable {

    /**
     * Server class name used by getIRISClassName and by the field check in checkAllFieldsValid.
     */
    static private String IRIS_CLASS_NAME = "%Library.AbstractStream";

    public AbstractStream(IRISObject ref)
    {
        super(ref);
    }

    public AbstractStream(Database db) throws SQLException
    {
        super(db, "");
    }

    public AbstractStream(com.cyvodex.jdbc.IRISConnection conn) throws SQLException
    {
        super(conn, "");
    }

    public AbstractStream(IRISObject ref, com.cyvodex.binding.Database db)
    {
        super(ref, db);
    }
    
    public AbstractStream(IRISObject ref, com.cyvodex.jdbc.IRISConnection conn)
    {
        super(ref, conn);
    }

    static public String getIRISClassName() {
        return IRIS_CLASS_NAME;
    }

    static public void checkAllFieldsValid(com.cyvodex.binding.Database db)
    {
        // Casts the database's connection to IRISConnection, then checks fields against
        // IRIS_CLASS_NAME and this Java class.
        checkAllFieldsValid((com.cyvodex.jdbc.IRISConnection) db.getConnection());
    }

    static public void checkAllFieldsValid(com.cyvodex.jdbc.IRISConnection conn)
    {
        checkAllFieldsValid(conn, IRIS_CLASS_NAME, AbstractStream.class);
    }


    public Boolean get_atEnd() {
        return irisObject.getBoolean("AtEnd");
    }

    public void set_atEnd(Boolean value) {
        irisObject.set("AtEnd", value);
    }

    public Timestamp get_lastModified() {
        // Computed by a server method rather than read as a property, so each call is a round
        // trip.
        return _lastModifiedGet();
    }

    public Integer get_size() {
        return _sizeGet();
    }

    public void _clear()
    {
        irisObject.invokeStatusCode("Clear");
    }

    public void _copyFrom(AbstractStream source)
    {
        // Passes the source's own proxy, so source must be non-null.
        irisObject.invokeStatusCode("CopyFrom", source.irisObject);
    }

    public Boolean _deleteAttribute(String name)
    {
        return irisObject.invokeBoolean("DeleteAttribute", name);
    }

    public void _flush()
    {
        irisObject.invokeStatusCode("Flush");
    }

    public String _getAttribute(String name)
    {
        return irisObject.invokeString("GetAttribute", name);
    }

    public String _getAttribute(String name, String _default)
    {
        return irisObject.invokeString("GetAttribute", name, _default);
    }

    public void _inputFromDevice()
    {
        irisObject.invokeStatusCode("InputFromDevice");
    }

    public void _inputFromDevice(IRISReference len)
    {
        irisObject.invokeStatusCode("InputFromDevice", len);
    }

    public void _inputFromDevice(IRISReference len, Integer timeout)
    {
        irisObject.invokeStatusCode("InputFromDevice", len, timeout);
    }

    public Boolean _isDefinedAttribute(String name)
    {
        return irisObject.invokeBoolean("IsDefinedAttribute", name);
    }

    public Timestamp _lastModifiedGet()
    {
        // The server returns the time as a string, which Util converts to a Timestamp.
        return com.cyvodex.binding.Util.TimestampJavaFormat(irisObject.invokeString("LastModifiedGet"));
    }

    public void _moveToEnd()
    {
        irisObject.invokeStatusCode("MoveToEnd");
    }

    public String _nextAttribute(String name)
    {
        return irisObject.invokeString("NextAttribute", name);
    }

    public void _outputToDevice()
    {
        irisObject.invokeStatusCode("OutputToDevice");
    }

    public void _outputToDevice(IRISReference len)
    {
        irisObject.invokeStatusCode("OutputToDevice", len);
    }

    public String _read(IRISReference len)
    {
        return irisObject.invokeString("Read", len);
    }

    public void _rewind()
    {
        irisObject.invokeStatusCode("Rewind");
    }

    public void _setAttribute(String name, String value)
    {
        irisObject.invokeStatusCode("SetAttribute", name, value);
    }

    public Integer _sizeGet()
    {
        // SizeGet answers with a Long, which Util converts to an Integer.
        return com.cyvodex.binding.Util.IntegerJavaFormat(irisObject.invokeLong("SizeGet"));
    }

    public void _write(String data)
    {
        // Reports the server's status for the Write call.
        irisObject.invokeStatusCode("Write", data);
    }
}
