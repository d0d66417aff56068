/*
 * Concrete array of simple values that converts between Java types and the server's stored forms
 * according to mValueType, which holds a Java class name. The static initializer registers this
 * class under IRIS_CLASS_NAME in ClassnameMap. _setAt and _find set mValueType from the element
 * they are given, and later reads through _getAt, _getNext, _getPrevious and _removeAt decode with
 * that remembered type. Reads therefore follow the last value written or searched, or the type
 * passed to a constructor. Dates, times and timestamps are encoded through Util on write; other
 * values pass through unchanged.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class ArrayOfDataTypes extends AbstractIRISArray {

    public static String IRIS_CLASS_NAME="%Library.ArrayOfDataTypes";
    /**
     * Class name of the last key passed to _setAt; setKeyType turns null into the empty string.
     */
    private String mKeyType = "";
    /**
     * Empty means no conversion, since neither switch has a case for it.
     */
    private String mValueType = "";

    static{
        // Runs once when the class is loaded and maps the server class name to this Java class.
        ClassnameMap map = ClassnameMap.getInstance();
        map.putJavaClass(IRIS_CLASS_NAME, ArrayOfDataTypes.class);
    }

    public ArrayOfDataTypes(IRISObject irisObject) {
        this.irisObject = irisObject;
    }

    public ArrayOfDataTypes(Database db) throws SQLException {
        this((IRISConnection)db.getConnection());
        // The server object is created first, then this wrapper is registered with db.
        setDatabase(db);
    }

    public ArrayOfDataTypes(IRISConnection connection) throws SQLException {
        IRIS iris = IRIS.createIRIS(connection);
        // Creates a new server object through the %New class method.
        this.irisObject = (IRISObject)iris.classMethodObject(IRIS_CLASS_NAME, "%New");
        this.connection = connection;
    }

    public ArrayOfDataTypes(IRISObject irisObject, Database db) {
        this(irisObject);
        setDatabase(db);
    }

    public ArrayOfDataTypes(IRISObject irisObject, IRISConnection connection) {
        this(irisObject);
        this.connection = connection;
    }

    public ArrayOfDataTypes(IRISObject irisObject, Database db, String valueType) {
        this(irisObject, valueType);
        setDatabase(db);
    }

    public ArrayOfDataTypes(IRISObject irisObject, IRISConnection connection, String valueType) {
        this(irisObject, valueType);
        this.connection = connection;
    }

   public ArrayOfDataTypes(IRISObject irisObject, String valueType) {
        this(irisObject);
        mValueType = valueType;
    }

    public String getKeyType() {
        return mKeyType;
    }

    public void setKeyType(String keyType) {
        mKeyType = null == keyType ? "" : keyType;
    }

    public String getValueType() {
        return mValueType;
    }

    public void setValueType(String elementType) {
        // A null here makes the switch in javaToIris throw NullPointerException, while irisToJava
        // catches it and returns the raw value.
        mValueType = elementType;
    }

    static public String getIRISClassName() {
        return IRIS_CLASS_NAME;
    }

    public Object _find(Object element)
    {
        // Searching overwrites the remembered type; for example, _find on a java.sql.Date makes
        // later reads decode values as dates. A null element throws NullPointerException.
        mValueType = element.getClass().getName();
        Object irisElement = javaToIris(element);

        return irisObject.invokeObject("Find", irisElement, null);
    }

    public Object _getNext(IRISReference keyHolder)
    {
        if (keyHolder.getValue() != null  && keyHolder.getValue().equals("")) keyHolder.setValue(null);
        Object obj = irisObject.invokeObject("GetNext", keyHolder);
        // Decoded with the current mValueType, so the result depends on the last type written or
        // searched.
        return irisToJava(obj);
    }

    public Object _getPrevious(IRISReference keyHolder)
    {
        if (keyHolder.getValue() != null && keyHolder.getValue().equals("")) keyHolder.setValue(null);
        Object obj = irisObject.invokeObject("GetPrevious", keyHolder);
        return irisToJava(obj);
    }

    public void _setAt(Object key, Object element)
    {
        // Both types are recorded before encoding, so the element is encoded by its own class; a
        // null key or element throws NullPointerException.
        mKeyType = key.getClass().getName();
        mValueType = element.getClass().getName();
        Object irisElement = javaToIris(element);
        irisObject.invokeStatusCode("SetAt", irisElement, key);
    }

    public Object _getAt(String key)
    {
        Object obj = irisObject.invokeObject("GetAt", key);
        return irisToJava(obj);
    }

    public Object _removeAt(Object key)
    {
        Object obj = irisObject.invokeObject("RemoveAt", key);
        return irisToJava(obj);
    }

    private Object javaToIris(Object element) {
        Object irisElement = null;

        // Only the three java.sql date and time types are encoded; an Integer, for example, is
        // sent unchanged.
        switch (mValueType) {
            case "java.sql.Date":
                irisElement = Util.DateIRISFormat((Date)element);
                break;
            case "java.sql.Timestamp":
                irisElement = Util.TimestampIRISFormat((Timestamp)element);
                break;
            case "java.sql.Time":
                irisElement = Util.TimeIRISFormat((Time)element);
                break;
            default:
                irisElement = element;
                break;
        }

        return irisElement;
    }

    private Object irisToJava(Object obj) {
        
        // Null is returned before the switch, so a missing entry stays null.
        if (obj == null) { return null; }

        try {
            switch (mValueType) {
                case "java.lang.Integer":
                {
                    // Integers come back from the server as Long and are narrowed by Util.
                    Long l = (Long)obj;
                    return Util.IntegerJavaFormat(l);
                }
                case "java.math.BigDecimal":
                {
                    // A decimal may come back as Double or Long; any other form is returned
                    // unchanged.
                    if (obj instanceof Double) {
                        Double d = (Double)obj;
                        return Util.BigDecimalJavaFormat(d);
                    }
                    if (obj instanceof Long) {
                        Long l = (Long)obj;
                        return Util.BigDecimalJavaFormat(l);
                    }
                    return obj;
                }               
                case "java.sql.Date":
                {
                    Long l = (Long)obj;
                    return Util.DateJavaFormat(l);
                }
                case "java.sql.Timestamp":
                {
                    // A timestamp may come back as a Long or as text, and Util converts either
                    // form.
                    if (obj instanceof Long) {
                        Long l = (Long)obj;
                        return Util.TimestampJavaFormat(l);
                    }
                    return Util.TimestampJavaFormat(obj.toString());
                }
                case "java.sql.Time":
                {
                    Long l = (Long)obj;
                    return Util.TimeJavaFormat(l);
                }
            }
        }
        catch (Exception e) {
            // Any conversion failure, such as a non-Long reply for a Date, returns the raw server
            // value instead of throwing.
            return obj;
        }

        // Types with no case, such as String, are returned as the server sent them.
        return obj;
    }
}
