package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;

/**
 * %ListOfObjects collection class.
 *
 */
public class ListOfObjects extends AbstractIRISList {

	public static String IRIS_CLASS_NAME = "%Library.ListOfObjects";
	
	//default value of collection
	private String mElementType = "%RegisteredObject";
	
	 static {
		ClassnameMap map = ClassnameMap.getInstance();
		map.putJavaClass(IRIS_CLASS_NAME, ListOfObjects.class);
    }

    /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that wraps an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     */
    public ListOfObjects(IRISObject irisObject) {
    	this.irisObject = irisObject;
    	// Every constructor that wraps an existing object reads the element type from the server,
    	// so a type given to a later constructor is not stored.
    	mElementType = irisObject.getString("ElementType");
    }
    
    /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that will be use the database connection
     * 
     * @param db <br>
     *            A database
     */
    public ListOfObjects(Database db) throws SQLException {
        this((IRISConnection)db.getConnection());
        this.setDatabase(db);
        
    }

    /**
     * Construct a %Library.ListOfObjects <br>
     * that will be use the database connection
     * 
     * @param connection <br>
     *            An database connection
     */
    public ListOfObjects(IRISConnection connection) throws SQLException {
        // A new list is created on the server with %New; the element type stays at the default.
        super();
        IRIS iris = IRIS.createIRIS(connection);
		this.irisObject = (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME,"%New");
		this.connection = connection;
    }
  
  /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that will be use an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param db <br>
     *            A database
     */
    public ListOfObjects(IRISObject irisObject, Database db) {
        this(irisObject);
        this.setDatabase(db);
    }
    
     /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that will be use an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param connection <br>
     *            An IRISConnection
     */
    public ListOfObjects(IRISObject irisObject, IRISConnection connection) {
        this(irisObject);
		this.connection = connection;  
    }
    
    /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that will be use an existing IRISObject and a database
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param db <br>
     *            A database
     * @param elementType <br>
     *            The element class name
     */
    public ListOfObjects(IRISObject irisObject, Database db, String elementType) {
    	this(irisObject, elementType);
    	this.setDatabase(db);
	}
    
    /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that will be use an existing IRISObject and a database connection
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param connection <br>
     *            An IRISConnection
     * @param elementType <br>
     *            The element class name
     */
    public ListOfObjects(IRISObject irisObject, IRISConnection connection, String elementType) {
    	this(irisObject, elementType);
	    this.connection = connection;
	}
    
    /**
     * Construct a IRIS %Library.ListOfObjects <br>
     * that will be use an existing IRISObject
     * 
     * @param irisObject <br>
     *            An IRISObject
     * @param elementType <br>
     *            The element class name, loaded if it is present
     */
    public ListOfObjects(IRISObject irisObject, String elementType) {
    	this(irisObject);
		try {
			// The class is only loaded if present, and a missing class is ignored; mElementType
			// still holds the server value.
			Class.forName(elementType);
		} catch (ClassNotFoundException e) {
		}
		
	}
    
  /**
     * Get the name of the IRIS class
     * 
     * @return The package qualified name of the IRIS class
     */
    public static String getIRISClassName() {
        return IRIS_CLASS_NAME;
    }
    
    public String getElementType() {
    	return mElementType;
    }
    
    /**
     * Package-private setter that overrides the element type.
     */
    void setElementType(String elementType) {
    	mElementType = elementType;
    }

    /**
     * @param key:
     *            refers to an element in the list. The first element is 1.
     */
    @Override
	public Object _getAt(Integer key) {
        // A null from GetAt is treated as an out-of-range key rather than as a stored null.
        IRISObject o = (IRISObject) this.irisObject.invokeObject("GetAt", new Object[] { key});
        if(o == null ) {
        	// _count() makes one more server call, used only to build the message.
        	throw new ArrayIndexOutOfBoundsException("Invalid index " + key + " of List of size " + _count());
    	}
        ClassnameMap cMap = ClassnameMap.getInstance();
        // The IRIS object is wrapped in the Java class registered for its IRIS class name.
        Object proxyObject =  cMap.constructJavaInstance(o); 
        if(proxyObject instanceof ObjectHandle) {
        	((ObjectHandle)proxyObject).setDatabase(db);
		}
        return proxyObject;
	}
    
    @Override
	public void _insert(Object element) {
    	// The element must be a RegisteredObject; any other type fails with a ClassCastException
    	// before IRIS is called.
    	this.irisObject.invokeStatusCode("Insert", new Object[]{((RegisteredObject)element).irisObject });
	}
    
    @Override
	public void _insertAt(Integer key, Object element) {
    	this.irisObject.invokeStatusCode("InsertAt", new Object[]{((RegisteredObject)element).irisObject, key});
    }
    
    /**
     * 
     * @param key: refers to an element in the list. The first element is 1.
     * @param element: placed at key position
     */
    @Override
	public void _setAt(Integer key, Object element) {
        this.irisObject.invokeStatusCode("SetAt", new Object[] { ((RegisteredObject)element).irisObject, key });
	}
    
    @Override
	public Integer _find(Object element, Integer key) {
    	Oid oid = null;
    	// Only a Persistent or an Oid can be searched, because the lookup compares the OID data.
    	if (element instanceof Persistent) {
    		oid = ((Persistent)element)._oid();
    	} else if (element instanceof Oid) {
    		oid = (Oid)element;
    	} else {
    		throw new RuntimeException("Incorrect type of element in _find. Expected Persistent or Oid.");
    	}
		// An unsaved object has no OID, so it cannot be in the list; null is returned without a
		// server call.
		if (oid == null || oid.undefined()) {
			return null;
		} else {
    		// The raw OID list is passed to Find, together with the start key.
    		String ret = this.irisObject.invokeString("Find", new Object[] { oid.getData(), key });
    		if(ret == null ) {
            	return null;
            } else {
        		return Integer.parseInt(ret);
            }
		}
	}
    
    @Override
	public Object _removeAt(Integer key) {
        // The element is fetched first because it is no longer reachable once RemoveAt runs; an
        // invalid key throws here before anything is removed.
        Object  ret = this._getAt(key);
    	// The status returned by RemoveAt is ignored.
    	this.irisObject.invoke("RemoveAt", new Object[]{key});
    	return ret;
    }
    
}
