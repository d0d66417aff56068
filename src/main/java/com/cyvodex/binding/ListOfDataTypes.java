package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * %ListOfDataTypes collection class.
 *
 */
public class ListOfDataTypes extends AbstractIRISList {

	public static String IRIS_CLASS_NAME = "%Library.ListOfDataTypes";
	
	private String mElementType = "";
	
	 static {
		ClassnameMap map = ClassnameMap.getInstance();
		map.putJavaClass(IRIS_CLASS_NAME, ListOfDataTypes.class);
    }

    /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that wraps an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     */
    public ListOfDataTypes(IRISObject irisObject) {
    	super();
    	this.irisObject = irisObject;
    }
    
    /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use the database connection
     * 
     * @param db <br>
     *            A database
     */
    public ListOfDataTypes(Database db) throws SQLException {
        this((IRISConnection)db.getConnection());
        this.setDatabase(db);
        
    }

    /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use the database connection
     * 
     * @param connection <br>
     *            An database connection
     */
    public ListOfDataTypes(IRISConnection connection) throws SQLException {
        super();
        IRIS iris = IRIS.createIRIS(connection);
		this.irisObject = (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME,"%New");
		this.connection = connection;
    }
  
  /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param db <br>
     *            A database
     */
    public ListOfDataTypes(IRISObject irisObject, Database db) {
        this(irisObject);
        this.setDatabase(db);
    }
    
     /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param connection <br>
     *            An IRISConnection
     */
    public ListOfDataTypes(IRISObject irisObject, IRISConnection connection) {
        this(irisObject);
		this.connection = connection;    }
    
    /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use an existing IRISObject and a database
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param db <br>
     *            A database
     * @param elementType <br>
     *            The Java class name of the elements
     */
    public ListOfDataTypes(IRISObject irisObject, Database db, String elementType) {
    	this(irisObject, elementType);
    	this.setDatabase(db);
	}
    
    /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use an existing IRISObject and a database connection
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param connection <br>
     *            An IRISConnection
     * @param elementType <br>
     *            The Java class name of the elements
     */
    public ListOfDataTypes(IRISObject irisObject, IRISConnection connection, String elementType) {
    	this(irisObject, elementType);
	    this.connection = connection;
	}
    
    /**
     * Construct a IRIS %Library.ListOfDataTypes <br>
     * that will be use an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param elementType <br>
     *            The Java class name of the elements
     */
    public ListOfDataTypes(IRISObject irisObject, String elementType) {
    	this(irisObject);
    	mElementType = elementType;
	}
    
    public String getElementType() {
    	return mElementType;
    }
    
    public void setElementType(String elementType) {
    	mElementType = elementType;
    }
    
    /**
     * Get the name of the IRIS class
     * 
     * @return The package qualified name of the IRIS class
     */
    public static String getIRISClassName() {
        return IRIS_CLASS_NAME;
    }

    /**
     * 
     * @param key:
     *            refers to an element in the list. The first element is 1.
     * @param element: 
     * 			  element placed at the key position
     */
    @Override
	public void _setAt(Integer key,Object element) {
    	// The element's runtime class becomes the list's element type, so later reads convert
    	// every element as this class; mixing types in one list changes how earlier elements are
    	// read back.
    	mElementType = element.getClass().getName();
    	// Date, Time and Timestamp values are converted to the IRIS format before the call; every
    	// other value is passed unchanged.
    	Object irisElement = javaToIris(element);
    	// IRIS takes the element first and the key second, the reverse of this method's parameter
    	// order.
    	this.irisObject.invokeStatusCode("SetAt", new Object[]{irisElement, key});
    }
    
    @Override
	public Object _getAt(Integer key) {
        // GetAt returns null for a missing key, and irisToJava passes the null through unchanged.
        Object obj = this.irisObject.invokeObject("GetAt", new Object[] { key});
        return irisToJava(obj);
	}
    
    @Override
	public void _insert(Object element) {
    	// Inserting also resets the element type to this element's class, as in _setAt.
    	mElementType = element.getClass().getName();
    	Object irisElement = javaToIris(element);
    	this.irisObject.invokeStatusCode("Insert", new Object[]{irisElement});
    }
    
    @Override
	public void _insertAt(Integer key, Object element) {
    	mElementType = element.getClass().getName();
    	Object irisElement = javaToIris(element);
    	this.irisObject.invokeStatusCode("InsertAt", new Object[]{irisElement, key});

    }
    
    @Override
	public Object _removeAt(Integer key) {
        // The removed value is converted with the current element type, which is the class of the
        // last element written.
        Object obj = this.irisObject.invokeObject("RemoveAt", new Object[]{key});
        return irisToJava(obj);
	}
    
    @Override
	public Integer _find(Object element, Integer key) {
    	// Find converts the search value the same way as writes so that dates compare in IRIS
    	// format; this also overwrites the element type.
    	mElementType = element.getClass().getName();
    	Object irisElement = javaToIris(element);
		String ret = this.irisObject.invokeString("Find", new Object[] { irisElement, key });
        // A null result means the value was not found, and the method then returns null rather
        // than an index.
        if(ret == null ) {
        	return null;
        } else {
    		return Integer.parseInt(ret);
        }
	}
    
    /**
     * Conversion depends on mElementType, so the caller must set it from the element before
     * calling.
     */
    private Object javaToIris(Object element) { 	
    	Object irisElement = null;
		// A null mElementType makes this switch throw a NullPointerException; the empty default
		// falls through to passing the element unchanged.
		switch (mElementType) {
		case "java.sql.Date":
			irisElement = Util.DateIRISFormat((Date) element);
			break;
		case "java.sql.Timestamp":
			irisElement = Util.TimestampIRISFormat((Timestamp) element);
			break;
		case "java.sql.Time":
			irisElement = Util.TimeIRISFormat((Time) element);
			break;
		default:
			irisElement = element;
		}
		return irisElement;
    }
    
    /**
     * Reverses javaToIris using the current element type; a null value stays null.
     */
    private Object irisToJava(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
			// Any cast or conversion failure inside this switch is caught below, and the raw IRIS
			// value is returned instead.
			switch (mElementType) {
			case "java.lang.Integer":
				Long l = (Long) obj;
				return Util.IntegerJavaFormat(l);
			case "java.math.BigDecimal":
				// A BigDecimal element can come back as a Double or a Long; any other type is
				// returned as is.
				if (obj instanceof Double) {
					Double d = (Double) obj;
					return Util.BigDecimalJavaFormat(d);
				} else if (obj instanceof Long) {
					l = (Long) obj;
					return Util.BigDecimalJavaFormat(l);
				}
				return obj;
			case "java.sql.Date":
				l = (Long) obj;
				return Util.DateJavaFormat(l);
			case "java.sql.Timestamp":
				// A Timestamp can come back either as a numeric value or as a string, and each has
				// its own converter.
				if (obj instanceof Long) {
					l = (Long) obj;
					return Util.TimestampJavaFormat(l);
				} else {
					return Util.TimestampJavaFormat(obj.toString());
				}
			case "java.sql.Time":
				l = (Long) obj;
				return Util.TimeJavaFormat(l);
			default:
				return obj;
			}
        } catch (Exception e) {
        	return obj;
        }
    }
}
